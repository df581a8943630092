// Stand-in for Umeng analytics: the real SDK sends usage statistics to Umeng's servers, which can't be
// reached here (and the pom does not bring it). Nothing is measured, so both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
