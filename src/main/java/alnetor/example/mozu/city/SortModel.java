/*
 * Pairs a city name with its sort letter; both start null. PinyinComparator and SortAdapter call
 * methods on sortLetters directly, so it must be set before sorting or display.
 */
package alnetor.example.mozu.city;

/**
 * 城市名和它的拼音首字母（A-Z 或 "#"）。
 */
public class SortModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
