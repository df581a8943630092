/*
 * Shows a paged, filterable list of people from a search endpoint, laid out as one full-width card
 * followed by rows of two half-width cards. onCreateViewRequestData loads page 1 into mDatas, and
 * onPaddingListData creates an adapter that is given this fragment as its listener, which supplies
 * getCount, OnInitViewHolder and OnPaddingItemData. Pull-down and the top-bar sex and tag filters
 * all go through refresh, which resets page and replaces mDatas. Reaching the last item goes
 * through more, which appends the next page into the same data array. Every request is built by
 * requestList from the shared page, letType and sex fields, so these must be set before it is
 * called.
 */
package alnetor.example.mozu.fragment.home.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tab列表fragment
 */
public class PeopleListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    /**
     * 1-based page number sent as the request's start value; refresh resets it to 1 and more
     * increments it, stepping back when the request fails.
     */
    private int page = 1;
    private JsonListAdapter adapter;

    /**
     * Current list response. more appends later pages into its data array and refresh replaces it;
     * getCount and OnPaddingItemData read it directly, so it must be non-null before rows are
     * asked for.
     */
    private JsonBaseBean mDatas;
    View root;

    String city;
    /**
     * Tag filter, first taken from the host activity's id extra and later from the tag picker's
     * result; it is sent only when not empty.
     */
    String letType;
    /**
     * Sex filter: 2 means no filter and is left out of the request, while 0 and 1 are sent as the
     * sex parameter.
     */
    int sex = 2;


    public PeopleListFragment() {
        super(false);
    }

    /**
     * Adds two top-bar actions before the base class builds the view: a sex filter sheet and a tag
     * picker, each ending in a reload from page 1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView2(R.mipmap.let_s1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sheet item sets the sex filter and reloads.
                new ActionSheetDialog(getActivity())
                        .builder()
                        .addSheetItem("不限", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // No-filter choice, so requestList then omits sex from the
                                        // request body.
                                        sex = 2;
                                        refresh();
                                    }
                                })
                        .addSheetItem("只看女", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sex = 0;
                                        refresh();
                                    }
                                })
                        .addSheetItem("只看男", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        sex = 1;
                                        refresh();

                                    }
                                }).show();
            }
        });


        ((BaseActivity) getActivity()).getTopBar().getOperationRightView1(R.mipmap.let_s2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "标签");///标题
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FB2);
                intent.putExtra("type", 1);
                // Request code 1 is the one onActivityResult checks to pick up the chosen tag.
                startActivityForResult(intent, 1);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The tag must be read before the first request, because requestList adds it only when
        // non-empty.
        letType = getActivity().getIntent().getStringExtra("id");
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // ret 0 marks success. Anything else shows the server message and leaves the list
                // unbuilt, so a later refresh builds it instead.
                if (data.getRet() == 0) {
                    // The response is stored before paddingListData so that the adapter created in
                    // onPaddingListData is built over this data.
                    mDatas = data;
                    //是否加载内容
                    if (loadingContent()) paddingListData();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the tag picker started from the top bar counts, and the
        // new tag also becomes the page title.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            letType = data.getStringExtra("letType");
            ((BaseActivity) getActivity()).getTopBar().setTopBarTitle(letType);
            // Reloading from page 1 keeps results from the old tag from staying in the list.
            refresh();
        }
    }

    @Override
    protected View paddingEmptyView() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.mipmap.home_error);
        // MATCH_PARENT on both axes, so the error image fills the empty area.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        // FIT_XY stretches the image to the full area, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(fl);
        return imageView;
    }


    /**
     * Builds the search body from the shared filter fields and posts it. The callback receives the
     * parsed response in datas.datas, which every caller here casts to JsonBaseBean.
     */
    private void requestList(HttpUtil.GetTaskCallBack back) {
        JSONObject params = new JSONObject();
        try {
            // The page number itself, not an item offset, goes into start, with a fixed length of
            // 8.
            params.put("start", page);
            params.put("length", 8);
            // An empty or null tag leaves the letType key out of the body.
            if (!StringUtil.isEmpty(letType))
                params.put("letType", letType);
            if (sex != 2) {
                params.put("sex", sex);
            }
        } catch (JSONException e) {
            // A put failure is only logged, and the request is still sent with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        // The JSON object travels as a string in a single form field named json.
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/search/searchLetInfo", param);
        //请求
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);

    }


    /**
     * Loads the next page and appends it to the data already shown.
     */
    private void more() {
        page++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // The loading indicator is ended before ret is checked, so it also stops on
                // failure.
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    JSONArray array = data.getJsonData().optJSONArray("data");
                    // Appends into the existing data array inside mDatas rather than replacing it,
                    // so rows already shown keep their positions and the adapter only needs to be
                    // notified.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure page steps back, so the next scroll to the end asks for the same
                    // page again. For example, if page 2 fails, page returns to 1 and the retry
                    // requests 2 again.
                    page--;
                }
            }
        });
    }

    /**
     * Reloads from page 1 with the current filters, replacing the whole list.
     */
    private void refresh() {
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // No list yet (the first answer failed or found no view): a good answer builds it as
                // the first answer would.
                if (adapter == null) {
                    if (data.getRet() == 0) {
                        mDatas = data;
                        if (loadingContent()) paddingListData();
                    }
                    return;
                }
                // Only reached once the list exists, so a refresh that builds the list for the
                // first time does not call refreshOver.
                refreshOver();
                if (data.getRet() == 0) {
                    // getCount and OnPaddingItemData read this field, so assigning it before
                    // notifying is what the redrawn rows depend on.
                    mDatas = data;
                    adapter.notifyDataSetChanged();
                    // The new item count goes to the base class, for example 0 after a filter with
                    // no matches.
                    choiceSwitch(mDatas.getJsonData().optJSONArray("data").length());
                }
            }
        });
    }

    @Override
    protected void onListPullDownToRefresh(ListView mTaskListView) {
        super.onListPullDownToRefresh(mTaskListView);
        // Pull-down discards paged data and reloads page 1.
        refresh();
    }

    @Override
    protected void onListLastItemVisible(ListView mTaskListView) {
        super.onListLastItemVisible(mTaskListView);
        // Reaching the last row requests the next page.
        more();
    }


    //***************  重写JsonListView******************************************

    @Override
    protected void onPaddingListData(ListView mTaskListView) {
        super.onPaddingListData(mTaskListView);
        //设置listView属性
        mTaskListView.setBackgroundResource(R.color.bg);
        // Padding is in pixels, 10 on each side of the list.
        mTaskListView.setPadding(10, 10, 10, 10);
        mTaskListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The adapter must exist before refresh or more notify it; until then refresh takes its
        // first-load branch instead.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        mTaskListView.setAdapter(adapter);

    }

    @Override
    public void OnPaddingItemData(final JsonBeanAdapter.ViewHolder viewHolder, JsonBaseBean jsonBean, int position, View view, boolean isObtainView) {
        // One row layout holds three card slots, and which ones show depends on the row.
        // Visibility is set on every bind because a reused view may still carry the other row
        // kind's state.
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // Row 0 shows only item 0 as a full-width card, and later rows show the remaining items in
        // pairs.
        if (position == 0) {
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);
            final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(position);
            // Row 0 takes clicks on the whole row view, while pair rows set listeners on the
            // per-card views instead.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(getActivity(), DetailActivity.class);
                    intent1.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                    intent1.putExtra("title", "个人主页");
                    intent1.putExtra("id", object.optString("memberId"));
                    startActivity(intent1);
                }
            });

            // Square image of screen width minus 14 pixels; for example, a 1080-pixel-wide screen
            // gives 1066 by 1066.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MyGlobal.screenWidth - 14, MyGlobal.screenWidth - 14);
            holder.icon1.setLayoutParams(params);
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"),
                    holder.icon1, R.mipmap.loading);
            // This local holds the person's sex from the item and shadows the filter field of the
            // same name.
            int sex = object.optInt("sex");
            // Made visible first because the else branch below hides it and the view may be
            // reused.
            holder.sex1.setVisibility(View.VISIBLE);
            // A missing sex reads as 0 through optInt and gets the second style, while values
            // other than 0 and 1 hide the icon.
            if (sex == 1) {
                holder.sexLayout1.setBackgroundResource(R.drawable.sex_man_layout);
                holder.sex1.setImageResource(R.mipmap.sex_man1);
            } else if (sex == 0) {
                holder.sexLayout1.setBackgroundResource(R.drawable.sex_men_layout);
                holder.sex1.setImageResource(R.mipmap.sex_men1);
            } else {
                holder.sex1.setVisibility(View.GONE);
            }

            holder.age1.setText(object.optString("age"));
            holder.name1.setText(object.optString("nickName"));
            holder.letType1.setText(object.optString("residentialNeighborhood"));

            holder.money1.setText(object.optString("letPrice") + "元/" + object.optString("unit"));
            holder.orders1.setText("接单" + object.optString("orders"));

        } else {

            holder.layout1.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.VISIBLE);

            // Row p shows items 2p-1 and 2p after the single item 0; for example, row 1 shows
            // items 1 and 2, and row 2 shows items 3 and 4.
            int leftIndex = (position * 2) - 1;
            final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(leftIndex);
            holder.layoutf2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(getActivity(), DetailActivity.class);
                    intent1.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                    intent1.putExtra("title", "个人主页");
                    intent1.putExtra("id", object.optString("memberId"));
                    startActivity(intent1);
                }
            });

            // Each half-width image is the screen width minus 8, halved; for example, 1080 gives
            // 536 by 536.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((MyGlobal.screenWidth - 8) / 2, (MyGlobal.screenWidth - 8) / 2);
            holder.icon2.setLayoutParams(params);
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"),
                    holder.icon2, R.mipmap.loading);
            // Unlike row 0, every value other than 1, including a missing one, gets the second
            // style, and the icon is never hidden.
            if (object.optInt("sex") == 1) {
                holder.sexLayout2.setBackgroundResource(R.drawable.sex_man_layout);
                holder.sex2.setImageResource(R.mipmap.sex_man1);
            } else {
                holder.sexLayout2.setBackgroundResource(R.drawable.sex_men_layout);
                holder.sex2.setImageResource(R.mipmap.sex_men1);
            }
            holder.age2.setText(object.optString("age"));
            holder.name2.setText(object.optString("nickName"));
            holder.letType2.setText(object.optString("residentialNeighborhood"));

            holder.money2.setText(object.optString("letPrice") + "元/" + object.optString("unit"));
            holder.orders2.setText("接单" + object.optString("orders"));

            int count = mDatas.getJsonData().optJSONArray("data").length();
            // The right card exists only when leftIndex is not the last item, i.e. rightIndex <
            // count. For example, with 4 items, row 2 has left item 3 and no right card.
            if (leftIndex < count - 1) {

                holder.layout3.setVisibility(View.VISIBLE);
                int rightIndex = (position * 2);
                final JSONObject object2 = mDatas.getJsonData().optJSONArray("data").optJSONObject(rightIndex);
                holder.layout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(getActivity(), DetailActivity.class);
                        intent2.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                        intent2.putExtra("title", "个人主页");
                        intent2.putExtra("id", object2.optString("memberId"));
                        startActivity(intent2);
                    }
                });

                ImageLoader.createImageLoader(getActivity()).displayImage(object2.optString("headImg"),
                        holder.icon3, R.mipmap.loading);
                if (object2.optInt("sex") == 1) {
                    holder.sexLayout3.setBackgroundResource(R.drawable.sex_man_layout);
                    holder.sex3.setImageResource(R.mipmap.sex_man1);
                } else {
                    holder.sexLayout3.setBackgroundResource(R.drawable.sex_men_layout);
                    holder.sex3.setImageResource(R.mipmap.sex_men1);
                }
                holder.age3.setText(object2.optString("age"));
                holder.name3.setText(object2.optString("nickName"));
                holder.letType3.setText(object2.optString("residentialNeighborhood"));

                holder.money3.setText(object2.optString("letPrice") + "元/" + object2.optString("unit"));
                holder.orders3.setText("接单" + object2.optString("orders"));

            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                holder.layout3.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View view) {
        // Looks up every view of the three card slots into the holder, so binding never searches
        // the layout itself.
        MyViewHolder holder1 = (MyViewHolder) holder;
        holder1.icon1 = (ImageView) view.findViewById(R.id.home_icon1);
        holder1.sex1 = (ImageView) view.findViewById(R.id.sex_image);
        holder1.sexLayout1 = view.findViewById(R.id.sex_layout);
        holder1.age1 = (TextView) view.findViewById(R.id.sex_age);
        holder1.name1 = (TextView) view.findViewById(R.id.home_name1);
        holder1.letType1 = (TextView) view.findViewById(R.id.home_tag1);
        holder1.money1 = (TextView) view.findViewById(R.id.home_money1);
        holder1.orders1 = (TextView) view.findViewById(R.id.people_num1);


        holder1.icon2 = (ImageView) view.findViewById(R.id.home_icon2);
        holder1.sex2 = (ImageView) view.findViewById(R.id.sex_image2);
        holder1.sexLayout2 = view.findViewById(R.id.sex_layout2);
        holder1.age2 = (TextView) view.findViewById(R.id.sex_age2);
        holder1.name2 = (TextView) view.findViewById(R.id.home_name2);
        holder1.letType2 = (TextView) view.findViewById(R.id.home_tag2);
        holder1.money2 = (TextView) view.findViewById(R.id.home_money2);
        holder1.orders2 = (TextView) view.findViewById(R.id.people_num2);


        holder1.icon3 = (ImageView) view.findViewById(R.id.home_icon3);
        holder1.sex3 = (ImageView) view.findViewById(R.id.sex_image3);
        holder1.sexLayout3 = view.findViewById(R.id.sex_layout3);
        holder1.age3 = (TextView) view.findViewById(R.id.sex_age3);
        holder1.name3 = (TextView) view.findViewById(R.id.home_name3);
        holder1.letType3 = (TextView) view.findViewById(R.id.home_tag3);
        holder1.money3 = (TextView) view.findViewById(R.id.home_money3);
        holder1.orders3 = (TextView) view.findViewById(R.id.people_num3);

        holder1.layout1 = view.findViewById(R.id.home_layout1);
        holder1.layout2 = view.findViewById(R.id.home_layout2);
        holder1.layout3 = view.findViewById(R.id.home_layout3);

        // Click target for the left card of a pair row, separate from layout2, whose visibility is
        // all the binding switches.
        holder1.layoutf2 = view.findViewById(R.id.people_layout2);
    }

    @Override
    public MyViewHolder obtainViewHolder() {
        return new MyViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.people_item;
    }

    //返回 item 的个数
    @Override
    public int getCount() {
        // There is one row for item 0 plus one per pair of the rest, so n items give n/2+1 rows
        // once n is at least 2. For example, 4 or 5 items give 3 rows, while 0 or 1 items give 0
        // or 1 row.
        int size = mDatas.getJsonData().
                optJSONArray("data").length();
        if (size >= 2)
            size = size / 2 + 1;
        return size;
    }

    /**
     * Slot 1 is the full-width card of row 0, and slots 2 and 3 are the left and right cards of
     * pair rows. layout1 to layout3 are the containers whose visibility the binding switches.
     */
    public class MyViewHolder extends JsonBeanAdapter.ViewHolder {
        public ImageView icon1;
        public ImageView sex1;
        public View sexLayout1;
        public TextView age1;
        public TextView name1;
        public TextView money1;
        public TextView letType1;
        public TextView orders1;

        public ImageView icon2;
        public ImageView sex2;
        public View sexLayout2;
        public TextView age2;
        public TextView name2;
        public TextView money2;
        public TextView letType2;
        public TextView orders2;

        public ImageView icon3;
        public ImageView sex3;
        public View sexLayout3;
        public TextView age3;
        public TextView name3;
        public TextView money3;
        public TextView letType3;
        public TextView orders3;

        public View layout1;
        public View layout2;
        public View layout3;

        public View layoutf2;

    }
}
