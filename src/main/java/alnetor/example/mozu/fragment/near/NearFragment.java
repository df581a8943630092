/*
 * Lists nearby members in a three-column grid and lets the user filter them by sex from a button
 * in the host activity's top bar. Loading starts in onCreateViewRequestData: it checks
 * permissions, then getdata locates the device and posts a search. The first good reply is stored
 * in mDatas, and onPaddingGridData builds the adapter with this fragment as its item listener.
 * Pulling down calls refresh, which goes back to page 1 and replaces the rows. Reaching the last
 * item calls more, which appends the next page. The fields sex, page, city, lat and lng are shared
 * state that requestList reads on every call, so each one must be set before the request goes out.
 */
package alnetor.example.mozu.fragment.near;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabGridFragment;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;
import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.tool.LocationTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearFragment extends TabGridFragment implements JsonListAdapter.AdapterListener {
    /**
     * Null until onPaddingGridData runs; refresh uses this to tell whether a grid exists yet.
     */
    private JsonListAdapter adapter;
    /**
     * Whole reply of the latest first-page search; more appends later pages into its "data" array,
     * and every item callback reads rows from it.
     */
    private JsonBaseBean mDatas;
    /**
     * Filter button taken from the activity's top bar, not from this fragment's layout.
     */
    TextView sextxt;
    /**
     * Filter sent as "sex": 2 means no filter and is left out of the request; 0 and 1 are sent as
     * they are. 0 goes with the only-women label and 1 with the only-men label.
     */
    int sex = 2;
    /**
     * Side length in pixels of each square avatar, computed in onPaddingGridData before any item
     * is filled.
     */
    int w;

    public NearFragment() {
        super(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The button belongs to the activity, so when this fragment is shown again its label is
        // rewritten from the current sex and the same filter sheet is installed again.
        if (!hidden) {
            if (sex == 2)
                sextxt.setText("筛选");
            else if (sex == 0)
                sextxt.setText("只看女");
            else if (sex == 1)
                sextxt.setText("只看男");

            sextxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ActionSheetDialog(getActivity())
                            .builder()
                            .addSheetItem("不限", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Each choice sets sex before calling refresh, because
                                            // requestList reads the field when it builds the
                                            // request.
                                            sex = 2;
                                            sextxt.setText("筛选");
                                            refresh();
                                        }
                                    })
                            .addSheetItem("只看女", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            sex = 0;
                                            sextxt.setText("只看女");
                                            refresh();
                                        }
                                    })
                            .addSheetItem("只看男", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            sextxt.setText("只看男");
                                            sex = 1;
                                            refresh();
                                        }
                                    }).show();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates the top-bar filter button before the base view is built; the sheet's three
        // choices set sex to 2, 0 or 1, update the label and reload from page 1.
        sextxt = ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("筛选", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ActionSheetDialog(getActivity())
                        .builder()
                        .addSheetItem("不限", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sex = 2;
                                        sextxt.setText("筛选");
                                        refresh();
                                    }
                                })
                        .addSheetItem("只看女", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sex = 0;
                                        sextxt.setText("只看女");
                                        refresh();
                                    }
                                })
                        .addSheetItem("只看男", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sextxt.setText("只看男");
                                        sex = 1;
                                        refresh();
                                    }
                                }).show();

            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Reset so a search that runs after failed locating sends an empty address rather than an
        // older city.
        city = "";
        int permissioncheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.INTERNET);
        int permissioncheck2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both checked permissions must be granted to load at once; otherwise the permission
        // request is made and loading waits for onRequestPermissionsResult.
        if (permissioncheck == PackageManager.PERMISSION_GRANTED && permissioncheck2 == PackageManager.PERMISSION_GRANTED) {
            getdata();
        } else {
            String[] PERMISSIONS_WRITE_SETTINGS = new String[]{Manifest.permission.WAKE_LOCK, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(PERMISSIONS_WRITE_SETTINGS, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getdata runs for any request code and whatever was granted. If locating then fails, the
        // callback still sends the search, only without coordinates.
        getdata();
    }

    String city;
    // the located position, sent with the search; null when locating failed
    Double lat, lng;

    /**
     * Location arrives asynchronously, so the search is sent from inside the location callback,
     * after city, lat and lng are set. On success the reply replaces mDatas and the grid is
     * filled; on a non-zero ret only the server message is shown.
     */
    private void getdata() {
        LocationTool tool = new LocationTool(getActivity());
        tool.setBackCall(new LocationTool.locationBackCall() {
            @Override
            public void locationBackCall(AMapLocation aMapLocation) {
                if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    Log.e("AmapErr", aMapLocation.getCity());
                    // lat and lng are set together here and cleared together below, so requestList
                    // checks only lat before sending both.
                    city = aMapLocation.getCity();
                    lat = aMapLocation.getLatitude();
                    lng = aMapLocation.getLongitude();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "定位失败");
                    if (aMapLocation != null) {
                        String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                        Log.e("AmapErr", errText);
                    }
                    city = "";
                    lat = null;
                    lng = null;
                }
                requestList(new HttpUtil.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(TransmitData datas) {
                        JsonBaseBean data = (JsonBaseBean) datas.datas;
                        if (data.getRet() == 0) {
                            mDatas = data;
                            // The grid is filled only when loadingContent returns true.
                            if (loadingContent()) {
                                paddingGridData();
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected View paddingEmptyView() {
        // Shown when the grid has nothing to display: one image stretched with FIT_XY to fill the
        // whole area.
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.mipmap.home_error);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setLayoutParams(fl);

        return imageView;
    }

    private void requestList(HttpUtil.GetTaskCallBack back) {
        // The request starts from the member-id map and adds paging, location, filter and a fixed
        // flag of "2". If a put throws, the exception is only printed and the request still goes
        // out with the keys added so far.
        JSONObject map = RequestObject.getJsonMapMemberId(getActivity());
        try {
            // "start" is the page number, not a row offset: page 1 sends start 1, the next call to
            // more sends start 2, each asking for 15 rows.
            map.put("start", page);
            map.put("length", 15);
            map.put("address", city);
            if (lat != null) {
                map.put("lat", lat);
                map.put("lng", lng);
            }
            // No "sex" key is sent when the filter is 2, so the server receives no sex
            // restriction.
            if (sex != 2)
                map.put("sex", sex);
            map.put("flag", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        // The whole JSON object travels as the text of one form field named "json".
        param.put("json", map.toString());
        RequestObject req = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/search/searchLetInfo", param);
        HttpUtil.getInstance(getActivity()).doPost(req, "", false, back);
    }

    /**
     * Page number of the last requested page: refresh sets it to 1, more raises it and puts it
     * back if the request fails.
     */
    private int page = 1;

    private void more() {
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // refreshOver runs before the result is checked, so it runs on success and on
                // failure alike.
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    JSONArray array = data.getJsonData().optJSONArray("data");
                    // The new rows are appended into the array already held in mDatas, so the
                    // adapter, which reads that same array, shows them after notify.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment so the next scroll asks for the same page again. For
                    // example, if page 3 fails the field goes back to 2, and the next call to more
                    // requests 3.
                    page--;
                }
            }
        });
    }

    private void refresh() {
        page = 1;
        // With no adapter yet, the full load in getdata is run, locating again, instead of a
        // refresh that would call notify on null.
        if (adapter == null) {
            // the first load built no grid: load as it does
            getdata();
            return;
        }
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                refreshOver();
                if (data.getRet() == 0) {
                    // The new reply replaces mDatas. On a non-zero ret nothing is replaced and no
                    // message is shown, so the old rows stay.
                    mDatas = data;
                    adapter.notifyDataSetChanged();
                    // choiceSwitch gets the new row count, which can be 0 when the filter matches
                    // no one.
                    choiceSwitch(mDatas.getJsonData().optJSONArray("data").length());
                }
            }
        });
    }

    @Override
    protected void onGridPullDownToRefresh(GridView gridView) {
        super.onGridPullDownToRefresh(gridView);
        refresh();
    }

    @Override
    protected void onGridLastItemVisible(GridView gridView) {
        super.onGridLastItemVisible(gridView);
        more();
    }

    @Override
    protected void onPaddingGridData(GridView gridView) {
        super.onPaddingGridData(gridView);
        // Example: with a screen width of 1080, (1080 - 20) / 3 = 353 after integer division. If
        // dip2px(8) gives 24, w becomes 329.
        int width = MyGlobal.screenWidth;
        w = (width - 20) / 3;
        w = w - DensityUtil.dip2px(getActivity(), 8);
        gridView.setBackgroundResource(R.color.white);
        gridView.setNumColumns(3);
        gridView.setPadding(10, 10, 10, 10);
        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        // The adapter is built only after w is set, because OnPaddingItemData uses w for every
        // avatar.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, final JsonBaseBean jsonBean, final int pos, View root, boolean isInitRoot) {
        // The row is read from the fragment's current mDatas by position, not from the jsonBean
        // argument, so the rows always follow whatever refresh or more last stored.
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        final int isvisit = object.optInt("isVisit");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row with isVisit 1 opens the profile only for VIP users; others get a dialog
                // whose positive button opens the VIP page instead. Any other isVisit value opens
                // the profile directly with the row's memberId.
                if (isvisit == 1) {
                    if (!MyGlobal.isVIP) {
                        new AlertDialog(getActivity())
                                .builder()
                                .setTitle("提示")
                                .setMsg("该会员已申请保护，需开通会员后才能查看！")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("立即开通", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_VIP);
                                        intent.putExtra("title", "会员中心");
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                        intent.putExtra("title", "个人主页");
                        intent.putExtra("id", object.optString("memberId"));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                    intent.putExtra("title", "个人主页");
                    intent.putExtra("id", object.optString("memberId"));
                    startActivity(intent);
                }
            }
        });
        // Makes the avatar a w by w square so the three columns line up.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        holder.icon.setLayoutParams(params);
        ImageLoader.createImageLoader(getActivity())
                .displayImage(object.optString("headImg"), holder.icon,
                        R.mipmap.loading, new ImageLoader.onloadListener() {
                            @Override
                            public boolean onloaded(
                                    ImageView imageView,
                                    Bitmap bitmap) {
                                // The load listener sets the bitmap itself and returns true.
                                imageView.setImageBitmap(bitmap);
                                return true;
                            }
                        });
        // This local sex is the row's own value and hides the filter field inside this method.
        // Values 1 and 0 pick the two badge styles; any other value, or a missing key (optInt
        // gives 0), hides the badge.
        int sex = object.optInt("sex");
        holder.sex.setVisibility(View.VISIBLE);
        if (sex == 1) {
            holder.sexLayout.setBackgroundResource(R.drawable.sex_man_layout);
            holder.sex.setImageResource(R.mipmap.sex_man1);
        } else if (sex == 0) {
            holder.sexLayout.setBackgroundResource(R.drawable.sex_men_layout);
            holder.sex.setImageResource(R.mipmap.sex_men1);
        } else {
            holder.sex.setVisibility(View.GONE);
        }
        holder.age.setText(object.optString("age"));
        holder.name.setText(object.optString("nickName"));
        // The online label is chosen at random on each bind, not from row data: r runs from 0 to
        // 9, and values 0 to 6 show it, about 70% of the time.
        int r = (int) (Math.random() * 10);
        if (r < 7)
            holder.dis.setText("当前在线");
        else
            holder.dis.setText("");
        // The distance goes into the content view with "km" appended; a missing key gives just
        // "km".
        holder.content.setText(object.optString("distance") + "km");
        String icon = object.optString("icon");
        // optString returns the text "null" for a JSON null, so that text is treated like an empty
        // value and hides the badge image.
        if (icon == null || icon.equals("") || icon.equals("null")) {
            holder.sivp.setVisibility(View.GONE);
        } else {

            holder.sivp.setVisibility(View.VISIBLE);
            ImageLoader.createImageLoader(getActivity())
                    .displayImage(object.optString("icon"), holder.sivp,
                            R.mipmap.loading, true);

        }

    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // Binds the item_near views to the holder fields that OnPaddingItemData fills; each id
        // must exist in that layout or the later calls on the field will fail.
        holder.icon = (ImageView) root.findViewById(R.id.home_icon);
        holder.sex = (ImageView) root.findViewById(R.id.sex_image);
        holder.sexLayout = root.findViewById(R.id.sex_layout);
        holder.age = (TextView) root.findViewById(R.id.sex_age);
        holder.name = (TextView) root.findViewById(R.id.home_name);
        holder.content = (TextView) root.findViewById(R.id.home_tag);
        holder.sivp = (ImageView) root.findViewById(R.id.item_topic_sivp);
        holder.dis = (TextView) root.findViewById(R.id.home_tag_online);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        // Layout inflated for each grid item; it must contain every id looked up in
        // OnInitViewHolder.
        return R.layout.item_near;
    }

    @Override
    public int getCount() {
        // Row count comes from the "data" array in mDatas, so this must not be called before the
        // first successful search has stored mDatas.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
