/*
 * Shows a pull-to-refresh list of posts fetched five at a time. Each row shows the poster's
 * avatar, sex badge, age, verification mark, time, type, text and up to three pictures.
 * onCreateViewRequestData loads page 1 into mDatas. Pulling down reloads page 1 and replaces
 * mDatas, while reaching the last row fetches the next page and merges it in. The fields page and
 * mDatas are shared by every request path, and getCount and OnPaddingItemData read mDatas
 * directly, so rows reflect whichever bean mDatas currently holds.
 */
package alnetor.example.mozu.fragment.found;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.DensityUtil;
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
import alnetor.example.mozu.global.MyGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Found2Fragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    /**
     * Response of the last first-page load. Rows are drawn from its "data" array, and later pages
     * are merged into that array. It is null until the first successful response.
     */
    private JsonBaseBean mDatas;
    /**
     * 1-based page number sent as "start". more() advances it and refresh() resets it. It is
     * rolled back when a next-page request fails, so the same page is asked for again.
     */
    private int page = 1;
    private JsonListAdapter adapter;

    public Found2Fragment() {
        super(false);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // A ret of 0 marks success. Any other value shows the server's message and leaves
                // mDatas unset.
                if (data.getRet() == 0) {
                    mDatas = data;
                    // The list is only filled when loadingContent() returns true.
                    if (loadingContent()) {
                        paddingListData();
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }

    /**
     * Posts the paging query as a single "json" form field whose value is the JSON text, e.g.
     * {"start":2,"length":5,"flag":"1"} for the second page. The caller's callback receives the
     * result.
     */
    private void requestList(HttpUtil.GetTaskCallBack back) {
        JSONObject params = new JSONObject();
        try {
            params.put("start", page);
            params.put("length", 5);
            params.put("flag","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/search/searchLetInfo", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a request code of -1 reloads the list from page 1. Other codes are ignored
            // here.
            case -1:
                refresh();
                break;
        }
    }

    private void more() {
        // Incremented before the request so requestList sends the next page number.
        ++page;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // Called before the result is checked, so it runs on both success and failure.
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    JSONArray array = data.getJsonData().optJSONArray("data");
                    // Hands the held "data" array and the new page's array to
                    // JsonBaseBean.addListJSONArray. mDatas itself stays the same object, so the
                    // adapter only needs notifying.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment so the next scroll to the end asks for the same page
                    // again.
                    --page;
                }

            }
        });
    }

    private void refresh() {
        // A refresh always restarts from page 1, dropping any pages merged in by more().
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                refreshOver();
                if (data.getRet() == 0) {
                    // Replaces rather than merges. A failed response keeps the current rows
                    // untouched.
                    mDatas = data;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onListPullDownToRefresh(ListView listView) {
        super.onListPullDownToRefresh(listView);
        refresh();
    }

    @Override
    protected void onListLastItemVisible(ListView listView) {
        super.onListLastItemVisible(listView);
        more();
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The adapter gets this fragment as its listener, which supplies the row layout, view
        // holder, count and per-row binding below.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setBackgroundResource(R.color.bg);
        listView.setAdapter(adapter);
    }

    @Override
    public void OnPaddingItemData(final JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // Reads row pos straight from mDatas' "data" array.
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        // Tapping the row opens DetailActivity on its homepage fragment for the row's memberId.
        // The listener is set anew on every bind, so the target always matches the current
        // position.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                intent.putExtra("title", "个人主页");
                intent.putExtra("id", object.optString("memberId"));
                startActivity(intent);
            }
        });
        // The listener sets the bitmap on the view itself and returns true.
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), holder.icon, false, true, new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        });
        int sexs = object.optInt("sex");

        // Sex 1 and 0 each get their own badge background and icon, and a missing field also reads
        // as 0 through optInt. Any other number hides the icon. Every branch sets visibility, so
        // no state from an earlier bind of the same views survives.
        if (sexs == 1) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sexLayout.setBackgroundResource(R.drawable.sex_man_layout);
            holder.sex.setImageResource(R.mipmap.sex_man1);
        } else if (sexs == 0) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sexLayout.setBackgroundResource(R.drawable.sex_men_layout);
            holder.sex.setImageResource(R.mipmap.sex_men1);
        } else {
            holder.sex.setVisibility(View.GONE);
        }
        holder.name.setText(object.optString("nickName"));
        holder.age.setText(object.optString("age"));
        String icon = object.optString("icon");
        // optString yields "" for a missing key and "null" for an explicit JSON null, so both hide
        // the image.
        if (icon == null || icon.equals("") || icon.equals("null")) {
            holder.sivp.setVisibility(View.GONE);
        } else {
            holder.sivp.setVisibility(View.VISIBLE);
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("icon"), holder.sivp, R.mipmap.loading, true);
        }
        // INVISIBLE rather than GONE keeps the space the mark takes.
        if (object.optInt("isAttestation") == 1) {
            holder.isa.setVisibility(View.VISIBLE);
        } else {
            holder.isa.setVisibility(View.INVISIBLE);
        }
        // createTime is read as a long, 0 when absent, and formatted by DateUtil.getDateStr.
        holder.time.setText(DateUtil.getDateStr(object.optLong("createTime")));
        holder.dis.setText(object.optString("letType"));

        holder.content.setText(object.optString("sign"));
        // Three equal squares: the 40dp covers four 10dp gaps, three of them being the leftMargin
        // set below. If dip2px(40) gives 120 on a 1080-pixel-wide screen, w = (1080 - 120) / 3 =
        // 320 pixels.
        int w = (MyGlobal.screenWidth - DensityUtil.dip2px(getActivity(), 10 * 4)) / 3;
        // One LayoutParams object is shared by all three image views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        params.leftMargin = DensityUtil.dip2px(getActivity(), 10);

        holder.imageView1.setLayoutParams(params);
        holder.imageView2.setLayoutParams(params);
        holder.imageView3.setLayoutParams(params);

        JSONArray pic = object.optJSONArray("listPic");
        // A missing or empty picture list hides the whole strip.
        if (pic == null || pic.length() == 0) {
            holder.picLayout.setVisibility(View.GONE);
        } else {
            holder.picLayout.setVisibility(View.VISIBLE);
            int size = pic.length();
            // Only the first three entries are shown. With two pictures, slot 3 goes INVISIBLE, so
            // slots 1 and 2 keep their size and position.
            if (size > 2) {
                ImageLoader.createImageLoader(getActivity()).displayImage(pic.optString(2), holder.imageView3, R.mipmap.loading, true);
                holder.imageView3.setVisibility(View.VISIBLE);
            } else {
                holder.imageView3.setVisibility(View.INVISIBLE);
            }
            if (size > 1) {
                ImageLoader.createImageLoader(getActivity()).displayImage(pic.optString(1), holder.imageView2, R.mipmap.loading, true);
                holder.imageView2.setVisibility(View.VISIBLE);
            } else {
                holder.imageView2.setVisibility(View.INVISIBLE);
            }
            if (size > 0) {
                ImageLoader.createImageLoader(getActivity()).displayImage(pic.optString(0), holder.imageView1, R.mipmap.loading, true);
                holder.imageView1.setVisibility(View.VISIBLE);
            } else {
                holder.imageView1.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        // Looks up each row view once per inflated row. OnPaddingItemData fills these holder
        // fields.
        holder.icon = (ImageView) root.findViewById(R.id.icon_image);
        holder.name = (TextView) root.findViewById(R.id.item_name);
        holder.sexLayout = root.findViewById(R.id.sex_layout);
        holder.sex = (ImageView) root.findViewById(R.id.sex_image);
        holder.age = (TextView) root.findViewById(R.id.sex_age);


        holder.time = (TextView) root.findViewById(R.id.item_time);
        holder.content = (TextView) root.findViewById(R.id.item_msg);

        holder.imageView1 = (ImageView) root.findViewById(R.id.item_image1);
        holder.imageView2 = (ImageView) root.findViewById(R.id.item_image2);
        holder.imageView3 = (ImageView) root.findViewById(R.id.item_image3);
        holder.sivp = (ImageView) root.findViewById(R.id.item_topic_sivp);
        holder.isa = root.findViewById(R.id.item_topic_isa);
        holder.dis = (TextView) root.findViewById(R.id.found_let);
        holder.picLayout = (LinearLayout) root.findViewById(R.id.found_pic_laout);

    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        // Row layout whose ids are looked up in OnInitViewHolder.
        return R.layout.item_found;
    }

    @Override
    public int getCount() {
        // Counts rows from mDatas, so it requires the first load to have succeeded.
        return mDatas.getJsonData().optJSONArray("data").length();
    }


}
