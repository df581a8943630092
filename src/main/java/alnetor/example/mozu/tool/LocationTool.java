/*
 * Requests a single location fix: setBackCall installs a listener and starts the client, and that
 * listener stops the client on the first result before passing it on.
 */
package alnetor.example.mozu.tool;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位：setBackCall 后开始定位，只回调一次（主线程）
 */
public class LocationTool {
    private final AMapLocationClient client;

    public LocationTool(Context context) {
        // The application context keeps the client from holding on to the context that was passed
        // in.
        client = new AMapLocationClient(context.getApplicationContext());
    }

    public void setBackCall(final locationBackCall backCall) {
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                client.stopLocation();
                backCall.locationBackCall(aMapLocation);
            }
        });
        client.startLocation();
    }

    public interface locationBackCall {
        void locationBackCall(AMapLocation aMapLocation);
    }
}
