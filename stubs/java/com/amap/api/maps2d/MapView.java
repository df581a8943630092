// Stand-in for the AMap 2D map SDK (the map view): the real view draws tiles from AMap's servers, which
// can't be reached here. This plain view draws the markers on a blank ground around the camera target
// (256-pixel tiles, Mercator scale) and pans the camera when dragged.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private float lastX, lastY;
    private boolean moved;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEDEAE2);
    }

    public AMap getMap() {
        return map;
    }

    // no tiles to load, cache or free: the lifecycle calls have nothing to do
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    // pixels per degree of longitude at the camera's zoom
    private double scale() {
        return 256 * Math.pow(2, map.camera.zoom) / 360 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map.camera == null) {
            return;
        }
        double s = scale();
        double cos = Math.cos(Math.toRadians(map.camera.target.latitude));
        for (MarkerOptions m : map.markers) {
            if (m.position == null || m.icon == null || m.icon.bitmap == null) {
                continue;
            }
            Bitmap b = m.icon.bitmap;
            float x = (float) (getWidth() / 2 + (m.position.longitude - map.camera.target.longitude) * s);
            float y = (float) (getHeight() / 2 - (m.position.latitude - map.camera.target.latitude) * s / cos);
            canvas.drawBitmap(b, x - b.getWidth() / 2f, y - b.getHeight(), null);// 图标底边中点对准位置
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.camera == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                double s = scale();
                LatLng t = map.camera.target;
                double cos = Math.cos(Math.toRadians(t.latitude));
                map.move(new CameraPosition(new LatLng(t.latitude + (event.getY() - lastY) * cos / s,
                        t.longitude - (event.getX() - lastX) / s), map.camera.zoom));
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    map.finish();
                }
                break;
            default:
                return false;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
