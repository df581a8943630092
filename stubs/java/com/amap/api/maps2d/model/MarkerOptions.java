// Stand-in for the AMap 2D map SDK (marker options): the real map needs AMap's tile servers and an API key.
package com.amap.api.maps2d.model;

public class MarkerOptions {
    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    // markers of this stand-in are never dragged
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
