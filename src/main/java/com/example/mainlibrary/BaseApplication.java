/*
 * Runs once when the application process starts and fills the shared GlobalVar fields: screen
 * height and width in pixels, the package's version name, and a device string of brand and OS
 * release joined by a comma.
 */
package com.example.mainlibrary;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * basic Application
 */
public class BaseApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalVar.screenHeight = getResources().getDisplayMetrics().heightPixels;
        GlobalVar.screenWidth = getResources().getDisplayMetrics().widthPixels;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            GlobalVar.version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only prints the trace, so version keeps its earlier value, null
            // unless set elsewhere; the device string is still set.
            e.printStackTrace();
        }
        GlobalVar.device = Build.BRAND + "," + Build.VERSION.RELEASE;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
