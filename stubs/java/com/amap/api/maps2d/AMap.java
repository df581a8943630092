// Stand-in for the AMap 2D map SDK (the map controller): the real map needs AMap's tile servers and an API
// key. Keeps the camera, the markers and the camera listener, and tells the listener when the camera moves.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    final MapView view;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    CameraPosition camera;
    OnCameraChangeListener listener;

    AMap(MapView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        move(update.position);
        finish();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    void move(CameraPosition position) {
        camera = position;
        view.invalidate();
        if (listener != null) {
            listener.onCameraChange(position);
        }
    }

    void finish() {
        if (listener != null) {
            listener.onCameraChangeFinish(camera);
        }
    }
}
