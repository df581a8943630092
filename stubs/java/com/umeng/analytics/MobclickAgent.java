// Stand-in for Umeng analytics: the real SDK (com.umeng.umsdk:common 9.8.9) fails under Robolectric with a
// VerifyError in its own bytecode, and it reports to Umeng's servers. Nothing is measured: both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
