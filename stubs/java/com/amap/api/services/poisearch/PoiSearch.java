// Stand-in for the AMap search SDK (place search): the real search asks AMap's web service, which can't be
// reached here. This one searches the small place list below by keyword (in name or address) and by
// distance from the bound's centre, answering on the main thread. The query's city is not used: every
// caller searches within a bound.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {
    // 名称, 地址, 城市, 纬度, 经度
    private static final String[][] PLACES = {
            {"天安门广场", "东城区东长安街", "北京市", "39.903182", "116.397755"},
            {"故宫博物院", "东城区景山前街4号", "北京市", "39.916345", "116.397155"},
            {"中国国家博物馆", "东城区东长安街16号", "北京市", "39.903569", "116.401503"},
            {"人民大会堂", "西城区西长安街", "北京市", "39.903296", "116.391936"},
            {"王府井步行街", "东城区王府井大街", "北京市", "39.914160", "116.410886"},
            {"景山公园", "西城区景山西街44号", "北京市", "39.924091", "116.396476"},
            {"北海公园", "西城区文津街1号", "北京市", "39.925330", "116.389630"},
            {"前门大街", "东城区前门大街", "北京市", "39.896650", "116.398040"},
            {"天坛公园", "东城区天坛东里甲1号", "北京市", "39.882240", "116.406568"},
            {"南锣鼓巷", "东城区南锣鼓巷", "北京市", "39.937420", "116.403230"},
            {"西单大悦城", "西城区西单北大街131号", "北京市", "39.910880", "116.373560"},
            {"北京站", "东城区毛家湾胡同甲13号", "北京市", "39.902780", "116.427060"},
            {"颐和园", "海淀区新建宫门路19号", "北京市", "39.999700", "116.275480"},
            {"外滩", "黄浦区中山东一路", "上海市", "31.240580", "121.490370"},
            {"东方明珠", "浦东新区世纪大道1号", "上海市", "31.239690", "121.499740"},
            {"南京路步行街", "黄浦区南京东路", "上海市", "31.235880", "121.479450"},
            {"人民广场", "黄浦区人民大道", "上海市", "31.232200", "121.475300"},
            {"豫园", "黄浦区福佑路168号", "上海市", "31.227200", "121.492000"},
    };

    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The result code here is always 1000, even when nothing matches; the real search
                // can answer with other error codes, such as when the network fails.
                listener.onPoiSearched(new PoiResult(search()), 1000);// 1000 = 成功
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (String[] p : PLACES) {
            PoiItem item = new PoiItem(p[0], p[1], p[2],
                    new LatLonPoint(Double.parseDouble(p[3]), Double.parseDouble(p[4])));
            // An empty keyword matches every place, because String.contains("") is true.
            if (!p[0].contains(query.keyword) && !p[1].contains(query.keyword)) {
                continue;
            }
            // Without a bound, every keyword match from either city is kept, since the query's
            // city is not used.
            if (bound != null && distance(bound.center, item.getLatLonPoint()) > bound.radius) {
                continue;
            }
            found.add(item);
        }
        if (bound != null && bound.sortByDistance) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(bound.center, a.getLatLonPoint()),
                            distance(bound.center, b.getLatLonPoint()));
                }
            });
        }
        // Paging slices the filtered list: with pageSize 20, page 1 starts at item 20; a page past
        // the end clamps to the list size and comes back empty rather than failing.
        int from = Math.min(query.pageNum * query.pageSize, found.size());
        return new ArrayList<PoiItem>(found.subList(from, Math.min(from + query.pageSize, found.size())));
    }

    // 球面距离（米）
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum;

        // 类型和城市不参与此处的检索
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        // 页码从0开始
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean sortByDistance;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean sortByDistance) {
            this.center = center;
            this.radius = radiusInMeters;
            this.sortByDistance = sortByDistance;
        }
    }
}
