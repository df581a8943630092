// Stand-in for the AMap location SDK (a located place): the real SDK needs a device's radios and AMap's
// servers. See AMapLocationClient for where the place comes from.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;// 0 = 定位成功
    String errorInfo = "success";
    String city;

    AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }
}
