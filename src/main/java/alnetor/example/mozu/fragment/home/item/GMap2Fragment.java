/*
 * Lets the user pick an address near the device, or near wherever the map is moved to. After a
 * successful location fix, mark places a fixed marker, centres the map and calls startPoi, which
 * runs an asynchronous 5000 m POI search. Each time a camera move finishes, a new search runs
 * around the new map centre. onPoiSearched swaps the results into mlist and, for every result
 * after the first, drops the current selection, so locationStr never points at a row of an older
 * list. Tapping a row stores the city name plus the snippet in locationStr, and the top-bar action
 * returns it only when it is not empty.
 */
package alnetor.example.mozu.fragment.home.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;

import java.util.List;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.tool.LocationTool;

public class GMap2Fragment extends LoadingFragment implements PoiSearch.OnPoiSearchListener {
    MapView mapView;
    /**
     * Selected address. It is null until a row is tapped, and it is set back to null whenever a
     * newer search result replaces the list.
     */
    String locationStr;
    ListView listView;

    public GMap2Fragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gmap2, container, false);

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses to finish while no row is selected and shows a prompt instead; a chosen
                // address goes back as the "data" extra with RESULT_OK.
                if (StringUtil.isEmpty(locationStr)) {
                    ToastUtil.toast2_bottom(getActivity(), "请选择地址");
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("data", locationStr);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        });

        mapView = (MapView) root.findViewById(R.id.location_map);
        // The saved state must reach the MapView's onCreate before getMap is called; the lifecycle
        // overrides keep the map in step afterwards.
        mapView.onCreate(savedInstanceState);
        listView = (ListView) root.findViewById(R.id.location_listview);

        initLocation();

        return root;
    }

    /**
     * city is final because the camera listener captures it, so every later search keeps the city
     * of the first fix even when the map is dragged elsewhere.
     */
    private void mark(double lat, double lont, final String city) {
        AMap mAmap = mapView.getMap();
        LatLng point = new LatLng(lat, lont);
        // The marker stays at the device position; moving the camera changes only the search
        // centre, not the marker.
        mAmap.addMarker(new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mylocation2)))
                .draggable(false));
        mAmap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 19));
        // Registered after moveCamera. Each finished pan or zoom starts a fresh search around the
        // new camera target, and its result replaces the list.
        mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                startPoi(cameraPosition.target, city);
            }
        });
        // The first search runs around the fix itself, so the list fills without the user touching
        // the map.
        startPoi(point, city);
    }

    private void startPoi(LatLng point, String city) {
        // Any POI type in the city, narrowed to a 5000 m circle sorted by distance. It asks for 40
        // items per page and only the first page, so at most 40 rows appear.
        PoiSearch.Query query = new PoiSearch.Query("", "", city);
        query.setPageSize(40);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        LatLonPoint p = new LatLonPoint(point.latitude, point.longitude);
        PoiSearch mPoiSearch = new PoiSearch(getActivity(), query);
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.setBound(new PoiSearch.SearchBound(p, 5000, true));
        // Asynchronous; the answer comes back in onPoiSearched.
        mPoiSearch.searchPOIAsyn();
    }

    private void initLocation() {
        LocationTool tool = new LocationTool(getActivity());
        tool.setBackCall(new LocationTool.locationBackCall() {

            @Override
            public void locationBackCall(AMapLocation aMapLocation) {
                // A null location is ignored. Error code 0 is success; otherwise a toast is shown
                // and the code and info are logged.
                if (null != aMapLocation) {
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        mark(aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getCity());
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), "定位失败");
                        String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                        Log.e("AmapErr", errText);
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the MapView follows the fragment lifecycle.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    List<PoiItem> mlist;

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // A failed search leaves the current list and selection as they were.
        if (resultCode != AMapException.CODE_AMAP_SUCCESS) {// 检索失败时没有结果
            return;
        }
        mlist = poiResult.getPois();
        if (poiAdapter == null) {
            poiAdapter = new PoiAdapter();
            listView.setAdapter(poiAdapter);
        } else {
            // Only later results reset the selection. Without clearing both pos and locationStr,
            // the highlight and the returned address could belong to a row of the previous list.
            poiAdapter.pos = -1;// 新的列表，之前选中的地址作废
            locationStr = null;
            poiAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    PoiAdapter poiAdapter;

    private class PoiAdapter extends BaseAdapter {

        /**
         * Index of the highlighted row; -1 when nothing is selected.
         */
        int pos = -1;

        @Override
        public int getCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_location_txt, null);
                holder.textView = (TextView) convertView.findViewById(R.id.list_item_txt);
                holder.textView1 = (TextView) convertView.findViewById(R.id.list_item_txt2);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final PoiItem poi = mlist.get(position);
            // Both lines of the selected row use the theme colour; other rows get the normal title
            // colour and a grey snippet.
            if (pos == position) {
                holder.textView.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
                holder.textView1.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
            } else {
                holder.textView.setTextColor(getActivity().getResources().getColor(R.color.txt_top));
                holder.textView1.setTextColor(getActivity().getResources().getColor(R.color.gray3));
            }
            holder.textView.setText(poi.getTitle());
            holder.textView1.setText(poi.getSnippet());
            // Rebound on every getView, so a recycled view acts on the row it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The returned text is the city name followed directly by the snippet, with no
                    // separator; for example, city "X" and snippet "Y 1" give "XY 1".
                    locationStr = poi.getCityName() + poi.getSnippet();
                    pos = position;
                    // The redraw moves the highlight, since only the row equal to pos is coloured.
                    poiAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class Holder {
            public TextView textView;
            public TextView textView1;
        }
    }

}
