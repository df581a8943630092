/*
 * Shows a feed of posts below a header of three category tiles, loaded by two chained POST
 * requests. requestTopDatas stores the categories in mTopDatas and, only if that succeeds,
 * requests the first page of posts into mDatas. After that the list is built: onPaddingListData
 * inflates the header through initTopView and attaches a JsonListAdapter that calls back into this
 * fragment for the row count, the view holders and the row binding. A pull-down calls refresh,
 * which resets page to 1 and replaces mDatas. Reaching the last row calls more, which fetches the
 * next page and appends its rows to mDatas's "data" array. getCount and OnPaddingItemData both
 * read mDatas, so it must hold a "data" array before the adapter is attached.
 */
package alnetor.example.mozu.fragment.home.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's listener itself, so the adapter gets every per-row answer (count, layout,
 * holder, binding) from the methods below.
 */
public class DynamicsFragment extends TabListFragment implements
        JsonListAdapter.AdapterListener {

    public DynamicsFragment() {
        super(false);
    }

    /**
     * mTopDatas holds the category response that feeds the header, and mDatas holds the post-list
     * response whose "data" array backs every row. Both are null until their request returns ret
     * 0.
     */
    private JsonBaseBean mDatas, mTopDatas;

    @Override
    protected void onCreateViewRequestData() {
        // The base setup runs first, then the chained category and list requests start.
        super.onCreateViewRequestData();
        requestTopDatas();
    }

    /**
     * The categories are fetched first and the list second, so the header data is stored before
     * mDatas. A non-zero ret at either stage shows the server's msg as a toast and leaves the list
     * unbuilt.
     */
    private void requestTopDatas() {
        RequestObject object = new RequestObject(getActivity(),
                "http://203.0.113.10:8080/mz/dynamic/type/getDynamicType", null
        );
        HttpUtil.getInstance(getActivity()).doPost(object, "", false,
                new HttpUtil.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(TransmitData datas) {
                        JsonBaseBean data = (JsonBaseBean) datas.datas;
                        // Only ret 0 counts as success. Any other value stops the chain here, so
                        // the list request is never sent.
                        if (data.getRet() == 0) {
                            mTopDatas = data;
                            requestList(new HttpUtil.GetTaskCallBack() {
                                @Override
                                public void onTaskPostExecute(
                                        TransmitData datas) {
                                    JsonBaseBean data = (JsonBaseBean) datas.datas;
                                    if (data.getRet() == 0) {
                                        mDatas = data;
                                        // mDatas is assigned before this check because the adapter
                                        // created in onPaddingListData and getCount both read it.
                                        if (loadingContent()){
                                            paddingListData();
                                        }
                                    } else {
                                        ToastUtil.toast2_bottom(getActivity(),
                                                data.getMsg());
                                    }
                                }
                            });
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                        }
                    }
                });
    }

    /**
     * The query fields are serialized into one JSON string and sent as the single form field
     * "json". "start" carries the page number, not a row offset; "length" asks for 5 rows and
     * "typeId" is fixed at 0. For example, after two scrolls to the end page is 3, so the body
     * holds start 3, length 5, typeId 0.
     */
    private void requestList(HttpUtil.GetTaskCallBack back) {
        JSONObject params = new JSONObject();
        try {
            params.put("start", page);
            params.put("length", 5);
            params.put("typeId", 0);
        } catch (JSONException e) {
            // The exception is only logged, and the request is still sent with whatever fields
            // were put.
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(),
                "http://203.0.113.10:8080/mz/dynamic/getDynamic", param);
        // The callback comes from the caller, so the first load, refresh and more share this
        // request but handle the response differently.
        HttpUtil.getInstance(getActivity()).doPost(object, "",
                false, back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first, before any reload happens.
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded from page 1 whenever a result arrives with RESULT_OK.
        if (resultCode == Activity.RESULT_OK){
            refresh();
        }
    }

    /**
     * The page number sent as "start". It starts at 1, refresh sets it back to 1, and more
     * increments it and rolls it back when that page fails.
     */
    private int page = 1;

    /**
     * page is incremented before the request so requestList sends the next page. On success the
     * new rows are appended in place to mDatas's array and the adapter is notified. On failure
     * page is decremented, so the next attempt asks for the same page again; for example, if page
     * 2 fails, page returns to 1 and the next scroll requests 2 again.
     */
    private void more() {
        page += 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // refreshOver runs before ret is checked, so the loading indicator ends whether
                // the page succeeds or fails.
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0){
                    JSONArray array = data.getJsonData().optJSONArray("data");
                    // The rows are added to the array the adapter already reads through mDatas, so
                    // no new adapter or bean is needed.
                    JsonBaseBean.addListJSONArray(
                            mDatas.getJsonData().optJSONArray("data"),
                            array
                    );
                    adapter.notifyDataSetChanged();
                } else {
                    page -= 1;
                }
            }
        });
    }

    /**
     * Resets page to 1 and, on ret 0, swaps in the new response. Unlike the first load, a failure
     * shows no toast and keeps the old list on screen.
     */
    private void refresh(){
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                refreshOver();
                if (data.getRet() == 0){
                    // getCount and OnPaddingItemData read this field directly, so after
                    // notifyDataSetChanged the rows come from the new response, not from the bean
                    // the adapter was built with.
                    mDatas = data;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        // A pull-down always restarts from page 1.
        refresh();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        // Each time the last row shows, one more page is requested.
        more();
    }

    /**
     * Fills three fixed header slots from the first three categories. It only does so when there
     * are more than two, so with 0 to 2 categories the header keeps its layout defaults and gets
     * no click listeners, and any category past the third is ignored. Each slot opens
     * DetailActivity. A category with a non-empty childTypeList opens FRAGMENT_DZH, passing that
     * list as a JSON string under "list" (the key DzhListFragment reads). Otherwise it opens
     * FRAGMENT_DQ with the id, msg and typePic.
     */
    private void initTopView(View toproot) {
        int size = mTopDatas.getJsonData().optJSONArray("data").length();
        if (size > 2) {
            final JSONObject object1 = mTopDatas.getJsonData().optJSONArray("data").optJSONObject(0);
            ((TextView) toproot.findViewById(R.id.top_title1)).setText(object1.optString("typeSubject"));
            ((TextView) toproot.findViewById(R.id.top_txt1)).setText(object1.optString("typeDesc"));
            ImageView imageView1 = (ImageView) toproot.findViewById(R.id.top_icon1);
            // The first icon uses a listener that sets the bitmap itself and returns true; the
            // second and third icons use shorter overloads.
            ImageLoader.createImageLoader(getActivity()).displayImage(
                    object1.optString("typePic"),
                    imageView1, R.mipmap.loading, false, true,
                    new ImageLoader.onloadListener() {
                        @Override
                        public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            return true;
                        }
                    });
            // The choice of target screen is made once, when the header is built. The click
            // handler reads childTypeList again from the same object.
            final JSONArray array1 = object1.optJSONArray("childTypeList");
            if (array1 != null && array1.length() > 0){
                toproot.findViewById(R.id.dynamics_item1).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DZH);
                                intent.putExtra("title", object1.optString("typeSubject"));
                                intent.putExtra("list", object1.optJSONArray("childTypeList").toString());
                                startActivity(intent);
                            }
                        });
            } else {
                toproot.findViewById(R.id.dynamics_item1).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DQ);
                                intent.putExtra("title", object1.optString("typeSubject"));
                                intent.putExtra("id", object1.optString("id"));
                                intent.putExtra("msg", object1.optString("typeDesc"));
                                intent.putExtra("typePic", object1.optString("typePic"));
                                startActivity(intent);
                            }
                        });
            }
            // Second slot, following the same rules as the first.
            final JSONObject object2 = mTopDatas.getJsonData().optJSONArray("data").optJSONObject(1);
            ((TextView) toproot.findViewById(R.id.top_title2)).setText(object2.optString("typeSubject"));
            ((TextView) toproot.findViewById(R.id.top_txt2)).setText(object2.optString("typeDesc"));
            ImageView imageView2 = (ImageView) toproot.findViewById(R.id.top_icon2);
            ImageLoader.createImageLoader(getActivity()).displayImage(
                    object2.optString("typePic"),
                    imageView2, R.mipmap.loading, true);
            final JSONArray array2 = object2.optJSONArray("childTypeList");
            if (array2 != null && array2.length() > 0){
                toproot.findViewById(R.id.dynamics_item2).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DZH);
                                intent.putExtra("title", object2.optString("typeSubject"));
                                intent.putExtra("list", object2.optJSONArray("childTypeList").toString());
                                startActivity(intent);
                            }
                        });
            } else {
                toproot.findViewById(R.id.dynamics_item2).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DQ);
                                intent.putExtra("title", object2.optString("typeSubject"));
                                intent.putExtra("id", object2.optString("id"));
                                intent.putExtra("msg", object2.optString("typeDesc"));
                                intent.putExtra("typePic", object2.optString("typePic"));
                                startActivity(intent);
                            }
                        });
            }
            // Third slot, following the same rules. Its index 2 is why the size check above
            // requires more than two entries.
            final JSONObject object3 = mTopDatas.getJsonData().optJSONArray("data").optJSONObject(2);
            ((TextView) toproot.findViewById(R.id.top_title3)).setText(object3.optString("typeSubject"));
            ((TextView) toproot.findViewById(R.id.top_txt3)).setText(object3.optString("typeDesc"));
            ImageView imageView3 = (ImageView) toproot.findViewById(R.id.top_icon3);
            ImageLoader.createImageLoader(getActivity()).displayImage(
                    object3.optString("typePic"),
                    imageView3, R.mipmap.loading);
            final JSONArray array = object3.optJSONArray("childTypeList");
            if (array != null && array.length() > 0){
                toproot.findViewById(R.id.dynamics_item3).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DZH);
                                intent.putExtra("title", object3.optString("typeSubject"));
                                intent.putExtra("list",
                                        object3.optJSONArray("childTypeList").toString());
                                startActivity(intent);
                            }
                        });
            } else {
                toproot.findViewById(R.id.dynamics_item3).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(),
                                        DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DQ);
                                intent.putExtra("title", object3.optString("typeSubject"));
                                intent.putExtra("id", object3.optString("id"));
                                intent.putExtra("msg", object3.optString("typeDesc"));
                                intent.putExtra("typePic", object3.optString("typePic"));
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Created in onPaddingListData; more and refresh notify it after changing mDatas.
     */
    private JsonListAdapter adapter;

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The header is inflated with a null parent because the ListView, not a container, takes
        // it as a header view.
        View topLayout = LayoutInflater.from(getActivity()).inflate(R.layout
                .dynamics_top, null);
        initTopView(topLayout);
        // The header is added before setAdapter, the order that older platform versions of
        // ListView require for header views.
        listView.addHeaderView(topLayout);
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setBackgroundResource(R.color.bg);
        listView.setAdapter(adapter);
    }

    /**
     * Binds the row at pos from mDatas's "data" array rather than from the jsonBean argument. Each
     * visibility is set on every path because holders are reused from row to row.
     */
    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, final JsonBaseBean
            jsonBean, int pos, View root, boolean isInitRoot) {
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        root.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(),
                                DetailActivity.class);
                        // Opens the post detail with a fixed title string and the post id.
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DYNAMICS_DETAIL);
                        intent.putExtra("title", "动态详情");
                        intent.putExtra("id", object.optString("id"));
                        startActivity(intent);
                    }
                });
        ImageLoader.createImageLoader(getActivity())
                .displayImage(object.optString
                                ("headImg"),
                        holder.icon, false, true,
                        new ImageLoader.onloadListener() {
                            @Override
                            public boolean onloaded(ImageView imageView,
                                                    Bitmap bitmap) {
                                imageView.setImageBitmap(
                                        bitmap);
                                return true;

                            }
                        });
        // optInt returns 0 when "sex" is missing, so a missing value gets the styling for 0. Only
        // other numbers hide the icon.
        int sexs = object.optInt("sex");
        holder.sex.setVisibility(View.VISIBLE);
        if (sexs == 1) {
            holder.sexLayout.setBackgroundResource(R.drawable
                    .sex_man_layout);
            holder.sex.setImageResource(R.mipmap.sex_man1);
        } else if (sexs == 0) {
            holder.sexLayout.setBackgroundResource(R.drawable
                    .sex_men_layout);
            holder.sex.setImageResource(R.mipmap.sex_men1);
        } else {
            holder.sex.setVisibility(View.GONE);
        }
        holder.name.setText(object.optString("nickName"));
        holder.age.setText(object.optString("age"));
        String icon = object.optString("icon");
        // A missing, empty or JSON null ("null") "icon" hides sivp. Otherwise sivp is made visible
        // again, since a recycled row may have hidden it.
        if (icon == null || icon.equals("") || icon.equals("null")) {
            holder.sivp.setVisibility(View.GONE);
        } else {
            holder.sivp.setVisibility(View.VISIBLE);
            ImageLoader.createImageLoader(getActivity()).
                    displayImage(object.optString("icon"),
                            holder.sivp, R.mipmap.loading, true);
        }

        // optLong gives 0 when createTime is missing, and DateUtil formats whatever value results.
        holder.time.setText(DateUtil.getDateTimeStr(object
                .optLong("createTime")));

        holder.content.setText(object.optString("content"));

        holder.txt1.setText(object.optString("views"));

        holder.txt2.setText(object.optString("praiseNum"));
        holder.txt3.setText(object.optString("commentNum"));

        // Shows up to three pictures from listPic. Slots beyond the list size are set INVISIBLE so
        // they keep their space, while a missing or empty list hides all three with GONE. For
        // example, two pictures show imageView1 and imageView2 and leave imageView3 INVISIBLE.
        JSONArray pic = object.optJSONArray("listPic");
        if (pic != null && pic.length() != 0) {
            int size = pic.length();
            if (size > 2) {
                JSONObject object1 = pic.optJSONObject(2);
                ImageLoader.createImageLoader(getActivity()).displayImage(
                        object1.optString("releasePic"),
                        holder.imageView3, R.mipmap.loading, true);
                holder.imageView3.setVisibility(View.VISIBLE);
            } else {
                holder.imageView3.setVisibility(View.INVISIBLE);
            }
            if (size > 1) {
                JSONObject object1 = pic.optJSONObject(1);
                ImageLoader.createImageLoader(getActivity()).displayImage
                        (object1.optString("releasePic"),
                                holder.imageView2, R.mipmap.loading, true);
                holder.imageView2.setVisibility(View.VISIBLE);
            } else {
                holder.imageView2.setVisibility(View.INVISIBLE);
            }
            if (size > 0) {
                JSONObject object1 = pic.optJSONObject(0);
                ImageLoader.createImageLoader(getActivity()).displayImage
                        (object1.optString("releasePic"),
                                holder.imageView1, R.mipmap.loading, true);
                holder.imageView1.setVisibility(View.VISIBLE);
            } else {
                holder.imageView1.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.imageView1.setVisibility(View.GONE);
            holder.imageView2.setVisibility(View.GONE);
            holder.imageView3.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the views of the item_topic layout once per holder, and OnPaddingItemData fills
     * them for each row.
     */
    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.icon = (ImageView) root.findViewById(R.id.icon_image);
        holder.name = (TextView) root.findViewById(R.id.item_name);
        holder.sexLayout = root.findViewById(R.id.sex_layout);
        holder.sex = (ImageView) root.findViewById(R.id.sex_image);
        holder.age = (TextView) root.findViewById(R.id.sex_age);
        holder.time = (TextView) root.findViewById(R.id.item_time);
        holder.content = (TextView) root.findViewById(R.id.item_msg);
        holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
        holder.txt2 = (TextView) root.findViewById(R.id.item_txt2);
        holder.txt3 = (TextView) root.findViewById(R.id.item_txt3);

        holder.imageView1 = (ImageView) root.findViewById(R.id.item_image1);
        holder.imageView2 = (ImageView) root.findViewById(R.id.item_image2);
        holder.imageView3 = (ImageView) root.findViewById(R.id.item_image3);

        // sivp holds the post's "icon" image, which OnPaddingItemData shows or hides.
        holder.sivp = (ImageView) root.findViewById(R.id.item_topic_sivp);

    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_topic;
    }

    @Override
    public int getCount() {
        // The row count comes from mDatas, so it reflects pages appended by more and the list
        // replaced by refresh.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
