/*
 * Keeps string values, the member id among them, in one private SharedPreferences file; every read
 * and write reopens that file by name through prefs.
 */
package com.example.mainlibrary.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息，保存在 SharedPreferences 里
 */
public class SessionUtils {
    private static final String PREFS = "session";
    private static final String KEY_MEMBER_ID = "memberId";

    /**
     * The logged-in member id, "" when nobody is logged in.
     */
    public static String extractMemberId(Context context) {
        return extractData(context, KEY_MEMBER_ID);
    }

    /**
     * "" logs out.
     */
    public static void storeMemberId(Context context, String memberId) {
        storeData(context, KEY_MEMBER_ID, memberId);
    }

    public static void storeData(Context context, String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to extractData at
        // once.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String extractData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
