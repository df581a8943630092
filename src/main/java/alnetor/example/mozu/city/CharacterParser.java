/*
 * Turns Chinese text into toneless lowercase pinyin, one character at a time, through a single
 * shared instance whose output format is set up once in the constructor.
 */
package alnetor.example.mozu.city;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），例如 "北京" -> "beijing"。非汉字原样保留。
 */
public class CharacterParser {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first callers still end up
     * sharing one instance.
     */
    private static CharacterParser instance;
    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the ü vowel as the letter v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null)
            instance = new CharacterParser();
        return instance;
    }

    /**
     * 整个词的拼音。多音字取第一个读音。
     */
    public String getSpelling(String chinese) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String[] pinyins = null;
            try {
                // pinyin4j returns null for characters with no pinyin, such as Latin letters and
                // digits; those fall through to the else branch and are kept unchanged, so "北京2"
                // gives "beijing2".
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // A polyphonic character contributes only its first reading, and syllables are joined
            // with no separator.
            if (pinyins != null && pinyins.length > 0)
                sb.append(pinyins[0]);
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
