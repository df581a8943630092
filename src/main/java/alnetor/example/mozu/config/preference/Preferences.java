/*
 * Saves and reads the IM account and token as strings in the private "mozu" preferences file,
 * opened through the context that DemoCache holds.
 */
package alnetor.example.mozu.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import alnetor.example.mozu.DemoCache;

/**
 * 云信账号和令牌，存在 SharedPreferences 里（context 来自 DemoCache.setContext）。
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        // Returns "" rather than null when no account has been saved.
        return getSharedPreferences().getString(KEY_USER_ACCOUNT, "");
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    private static void saveString(String key, String value) {
        // apply updates the in-memory copy at once, so a read right after sees the new value, and
        // writes to disk in the background.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    static SharedPreferences getSharedPreferences() {
        // Depends on DemoCache.setContext having run; before that, getContext returns null.
        return DemoCache.getContext().getSharedPreferences("mozu", Context.MODE_PRIVATE);
    }
}
