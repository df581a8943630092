// Stand-in for the AMap location SDK (the locating client): the real SDK needs a device's radios and
// AMap's servers. This one reports, once per start and on the main thread, the place given by the Java
// system properties mozu.lat, mozu.lng and mozu.city (default: Tiananmen, 北京市). If mozu.lat or mozu.lng
// is not a number (e.g. -Dmozu.lat=none), locating fails with error code 1.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        try {
            location.setLatitude(Double.parseDouble(System.getProperty("mozu.lat", "39.908823")));
            location.setLongitude(Double.parseDouble(System.getProperty("mozu.lng", "116.397470")));
            location.city = System.getProperty("mozu.city", "北京市");
        } catch (NumberFormatException e) {
            location.errorCode = 1;
            location.errorInfo = "no position: mozu.lat/mozu.lng is not a number";
        }
        return location;
    }
}
