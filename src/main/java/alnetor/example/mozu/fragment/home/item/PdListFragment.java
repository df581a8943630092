/*
 * Shows a pull-to-refresh list of posts for the type id passed in the hosting activity's intent,
 * loading five items per page by POSTing a JSON body. The first response is stored in mDatas and
 * then drawn once loadingContent allows it. onPaddingListData then adds a header, configures the
 * top bar and its fade-on-scroll behaviour, and attaches a JsonListAdapter that calls back into
 * this fragment for the layout, view holder, count and per-row binding. Pulling down reloads page
 * 1 and replaces mDatas, reaching the last row appends the next page into it, and a RESULT_OK
 * return from the add-post screen triggers a reload.
 */
package alnetor.example.mozu.fragment.home.item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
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
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
动态列表
 */
public class PdListFragment extends TabListFragment implements JsonListAdapter.AdapterListener {
    /**
     * Page number sent as "start", starting at 1; more() increments it before requesting and rolls
     * it back if the server reports failure, and refresh() resets it to 1.
     */
    int page = 1;
    /**
     * Last successful response; its "data" array is what getCount and OnPaddingItemData read, so
     * more() grows it in place and refresh() replaces it.
     */
    JsonBaseBean mDatas;
    JsonListAdapter adapter;
    /**
     * Type id from the intent extra "id", sent as typeId and forwarded to the add-post screen.
     */
    String id;

    public PdListFragment() {
        super(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).SettingTopHide(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();

        // Read before the first request so typeId is filled in.
        id = getActivity().getIntent().getStringExtra("id");

        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // A ret of 0 means success; any other value only shows the server's msg and leaves
                // the list unbuilt.
                if (data.getRet() == 0) {
                    mDatas = data;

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
     * Wraps start, length and typeId in one JSON object and sends its text as the single form
     * field "json". If the "id" extra is missing, org.json drops the null typeId key. The
     * callback's TransmitData carries the parsed JsonBaseBean.
     */
    private void requestList(HttpUtil.GetTaskCallBack back) {
        JSONObject params = new JSONObject();
        try {
            params.put("start", page);
            params.put("length", 5);
            params.put("typeId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());

        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/dynamic/getDynamic",
                param);

        HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child activity returning RESULT_OK reloads the list;
        // both add-post launches use request code 1.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /**
     * Loads the next page and appends its "data" items to the array already held in mDatas.
     * refreshOver runs before the result is checked, so the loading state ends on failure too.
     */
    private void more() {
        ++page;
        requestList(new HttpUtil.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(TransmitData datas) {
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    JSONArray array = data.getJsonData().optJSONArray("data");

                    choiceSwitch(1);

                    // The adapter reads from mDatas's own array, so merging into it and notifying
                    // is enough to show the new rows.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);

                    adapter.notifyDataSetChanged();
                } else {
                    // Undoing the increment makes the next last-item event request the same page
                    // again.
                    --page;
                }
            }
        });
    }

    /**
     * Reloads page 1 and swaps in the new response. On failure mDatas and page keep their current
     * values and no message is shown.
     */
    private void refresh() {
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {

            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                refreshOver();
                if (data.getRet() == 0) {
                    // getCount and OnPaddingItemData read this field rather than the bean given to
                    // the adapter's constructor, so the replacement shows after
                    // notifyDataSetChanged.
                    mDatas = data;

                    choiceSwitch(1);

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

    /**
     * Sizes the header to 4/5 of the screen width (1080 px wide gives 864 px tall) and loads the
     * "typePic" extra as its background. It also wires the header buttons and texts.
     */
    private void initTopView(View root) {
        View layout = root.findViewById(R.id.top_pd_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyGlobal.screenWidth,
                (MyGlobal.screenWidth * 4 / 5));
        layout.setLayoutParams(params);

        String image = getActivity().getIntent().getStringExtra("typePic");

        ImageView bg = (ImageView) root.findViewById(R.id.member_bg_icon);
        // The "" + prefix turns a missing extra into the text "null" instead of passing null.
        ImageLoader.createImageLoader(getActivity()).displayImage("" + image, bg, R.mipmap.loading);

        root.findViewById(R.id.topic_detail_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting needs both a logged-in user and a completed profile; each missing
                // condition has its own toast.
                if (MyGlobal.isLogin) {
                    if(MyGlobal.isPerfect) {
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ADD_DYNAMICS);
                        intent.putExtra("title", "发布话题");
                        intent.putExtra("id", id);
                        // Launched for a result so that a successful post refreshes the list
                        // through onActivityResult.
                        startActivityForResult(intent, 1);
                    }else{
                        ToastUtil.toast2_bottom(getActivity(), "完善资料后才能发布话题");
                    }
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "登录后才能发布话题");
                }
            }
        });
        root.findViewById(R.id.topic_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        ((TextView) root.findViewById(R.id.top_pd_title)).setText("");
        ((TextView) root.findViewById(R.id.top_pd_msg)).setText(getActivity().getIntent().getStringExtra("msg"));
    }

    /**
     * Estimates the list's scroll offset by assuming every row is as tall as the first visible
     * child. For example, position 2, child height 300 and top -50 give 50 + 600 = 650. The header
     * is position 0, so the value is only approximate when heights differ.
     */
    public int getScrollY() {
        View c = mListView.getChildAt(0);
        // With no children, such as an empty list, the offset is 0.
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);

        View topLayout = LayoutInflater.from(getActivity()).inflate(R.layout.top_pd, null);
        initTopView(topLayout);

        // Added before setAdapter below, which older platform versions require for header views.
        listView.addHeaderView(topLayout);

        final View top = getTopLayout();
        final TextView toptitle = (TextView) getTopTitleView();
        final ImageView topLeft = (ImageView) getTopLeftView();
        final ImageView topright = (ImageView) getTopRightView();

        setTopLayoutShow();

        // The top bar's title comes from the intent extra "title", shown in white over the header
        // image.
        String title = getActivity().getIntent().getStringExtra("title");
        toptitle.setTextColor(getResources().getColor(R.color.white));
        toptitle.setText(title);
        topright.setImageResource(R.mipmap.jia1);
        topright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ADD_DYNAMICS);
                intent.putExtra("title", "发表动态");
                intent.putExtra("id", id);
                startActivityForResult(intent, 1);
            }
        });

        topLeft.setImageResource(R.mipmap.left2);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Only scroll-state changes are handled because onScroll is empty, so the bar fades when
        // scrolling starts or stops rather than continuously. The threshold is 140 dp, which is
        // 420 px at density 3. Below it the bar fades out to transparent, and at or above it the
        // bar fades in and ends on the theme colour.
        setListScrollListener(new OnListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int showTop = DensityUtil.dip2px(getActivity(), 140);

                int y = getScrollY();
                if (y < showTop) {

                    // goHide and goShow are flipped when an animation starts, so each crossing of
                    // the threshold plays one animation rather than one per state change.
                    if (goHide == true) {
                        Animation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                goShow = true;
                                goHide = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                top.setBackgroundColor(android.graphics.Color.parseColor("#00000000"));
                            }
                        });
                        top.startAnimation(alphaAnimation);
                    }
                } else {
                    if (goShow) {
                        Animation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The background is cleared first because the view fades in from
                                // alpha 0 and only gets the theme colour once fully visible.
                                top.setBackgroundColor(android.graphics.Color.parseColor("#00000000"));
                                goShow = false;
                                goHide = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                top.setBackgroundColor(getResources().getColor(R.color.theme_color));
                            }
                        });
                        top.startAnimation(alphaAnimation);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Created only here, after the first successful response has set mDatas, because getCount
        // reads mDatas as soon as the adapter is attached.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setBackgroundResource(R.color.bg);

        listView.setAdapter(adapter);
    }

    /**
     * Start as "shown, not hidden" so the first scroll past the threshold plays the fade-in.
     */
    protected boolean goHide = false;
    protected boolean goShow = true;

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // The row is read from the fragment's mDatas at pos, not from the jsonBean argument. The
        // ListView offsets positions for the header, so pos indexes the "data" array directly.
        final JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DYNAMICS_DETAIL);
                intent.putExtra("title", "动态详情");
                // The detail screen gets this row's own "id", unlike the add screens, which get
                // the type id.
                intent.putExtra("id", object.optString("id"));
                startActivity(intent);
            }
        });

        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"),
                holder.icon, false, true, new ImageLoader.onloadListener() {
                    @Override
                    public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        return true;
                    }
                });

        String icon = object.optString("icon");
        // optString gives "" for a missing key and "null" for a JSON null, so both hide the badge.
        if (icon != null && !icon.equals("") && !icon.equals("null")) {
            holder.sivp.setVisibility(View.VISIBLE);
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("icon"), holder.sivp, R.mipmap.loading);
        } else {
            holder.sivp.setVisibility(View.GONE);
        }

        // optInt returns 0 for a missing or non-numeric "sex", so those rows take the 0 branch.
        // Only other numbers hide the icon.
        int sexs = object.optInt("sex");
        // Rows are recycled, so visibility is reset here in case an earlier row hid it.
        holder.sex.setVisibility(View.VISIBLE);
        if (sexs == 1) {
            holder.sexLayout.setBackgroundResource(R.drawable.sex_man_layout);
            holder.sex.setImageResource(R.mipmap.sex_man1);
        } else if (sexs == 0) {
            holder.sexLayout.setBackgroundResource(R.drawable.sex_men_layout);
            holder.sex.setImageResource(R.mipmap.sex_men1);
        } else {
            holder.sex.setVisibility(View.GONE);
        }
        holder.name.setText(object.optString("nickName"));
        holder.age.setText(object.optString("age"));

        holder.time.setText("");
        holder.content.setText(object.optString("content"));

        holder.txt1.setText(object.optString("views"));
        holder.txt2.setText(object.optString("praiseNum"));
        holder.txt3.setText(object.optString("commentNum"));

        JSONArray pic = object.optJSONArray("listPic");
        if (pic != null && pic.length() != 0) {
            holder.picLayout.setVisibility(View.VISIBLE);
            // Three square thumbnails, each with a 10 dp left margin. At 1080 px and density 3,
            // (1080 - 120) / 3 = 320 px each, plus 30 px margins, fills 1050 px. One params object
            // is shared by all three views.
            int w = (MyGlobal.screenWidth - DensityUtil.dip2px(getActivity(), 40)) / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            params.leftMargin = DensityUtil.dip2px(getActivity(), 10);
            holder.imageView1.setLayoutParams(params);
            holder.imageView2.setLayoutParams(params);
            holder.imageView3.setLayoutParams(params);

            // At most the first three pictures are shown. Empty slots become INVISIBLE so the
            // others keep their positions, and the whole row of images is GONE when there are
            // none.
            int size = pic.length();
            if (size > 2) {
                JSONObject object1 = pic.optJSONObject(2);
                ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("releasePic"),
                        holder.imageView3, R.mipmap.loading, true);
                holder.imageView3.setVisibility(View.VISIBLE);
            } else {
                holder.imageView3.setVisibility(View.INVISIBLE);
            }

            if (size > 1) {
                JSONObject object1 = pic.optJSONObject(1);
                ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("releasePic"),
                        holder.imageView2, R.mipmap.loading, true);
                holder.imageView2.setVisibility(View.VISIBLE);
            } else {
                holder.imageView2.setVisibility(View.INVISIBLE);
            }

            if (size > 0) {
                JSONObject object1 = pic.optJSONObject(0);
                ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("releasePic"),
                        holder.imageView1, R.mipmap.loading, true);
                holder.imageView1.setVisibility(View.VISIBLE);
            } else {
                holder.imageView1.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.picLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each row's child views once per inflated row so that OnPaddingItemData can bind to
     * them on every reuse.
     */
    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.icon = (ImageView) root.findViewById(R.id.icon_image);
        holder.sivp = (ImageView) root.findViewById(R.id.item_topic_sivp);
        holder.name = (TextView) root.findViewById(R.id.item_name);
        holder.sex = (ImageView) root.findViewById(R.id.sex_image);
        holder.sexLayout = root.findViewById(R.id.sex_layout);
        holder.age = (TextView) root.findViewById(R.id.sex_age);
        holder.time = (TextView) root.findViewById(R.id.item_time);
        holder.content = (TextView) root.findViewById(R.id.item_msg);
        holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
        holder.txt2 = (TextView) root.findViewById(R.id.item_txt2);
        holder.txt3 = (TextView) root.findViewById(R.id.item_txt3);
        holder.imageView1 = (ImageView) root.findViewById(R.id.item_image1);
        holder.imageView2 = (ImageView) root.findViewById(R.id.item_image2);
        holder.imageView3 = (ImageView) root.findViewById(R.id.item_image3);
        holder.picLayout = (LinearLayout) root.findViewById(R.id.item_topic_image_layout);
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
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
