// Stand-in for the AMap location SDK (location listener): the real SDK needs a device's radios and AMap's servers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
