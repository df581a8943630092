/*
 * Orders city entries: every "#" entry after all lettered ones, then by letter, then by the full
 * pinyin of the name.
 */
package alnetor.example.mozu.city;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后；同字母按拼音排。
 */
public class PinyinComparator implements Comparator<SortModel> {
    private CharacterParser parser = CharacterParser.getInstance();

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // Exactly one side is "#", and that side sorts last.
        if (other1 != other2)
            return other1 ? 1 : -1;
        int c = o1.getSortLetters().compareTo(o2.getSortLetters());
        if (c != 0)
            return c;
        // Ties on letter fall back to the pinyin spelling, which is recomputed on every
        // comparison.
        return parser.getSpelling(o1.getName()).compareTo(parser.getSpelling(o2.getName()));
    }
}
