package com.example.mainlibrary.utils.common;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null, "" or only blanks. The text "null" is not empty here; callers test it themselves.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null and the text "null" (what optString gives for a JSON null) become "".
     */
    public static String cleanNull(String str) {
        if (str == null || "null".equals(str)) {
            return "";
        }
        return str;
    }
}
