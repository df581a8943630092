// Stand-in for the AMap 2D map SDK (camera update): the real map needs AMap's tile servers and an API key.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
