/*
 * Shows one member's posted dynamics as a paged list below a square profile header, built on
 * TabListFragment's pull-to-refresh list. The first request, in onCreateViewRequestData, stores
 * the whole response in mDatas. onPaddingListData then builds the header, adapter and top bar from
 * it, so mDatas must be set before that method runs. Pull-down calls refresh, which resets page to
 * 1 and replaces mDatas; reaching the last row calls more, which appends the next page's
 * dynamicList into the array already held in mDatas. Delete icons and the add button appear only
 * when the intent's id matches the session member, and a delete or a post both end in a page-1
 * reload.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的动态列表
public class MyTopicListFragment extends TabListFragment implements JsonListAdapter.AdapterListener{

    public MyTopicListFragment() {
        super(false);
    }
    /**
     * Latest page-1 response; later pages are appended into its data.dynamicList array, so this
     * one object feeds the header counts, the row count and every row's content.
     */
    JsonBaseBean mDatas;
    JsonListAdapter adapter;
    /**
     * One-based page number sent as start. more() raises it before asking and lowers it again on a
     * nonzero ret, so a failed load is retried with the same page.
     */
    int page = 1;

    TextView dynamicNumTxt, viewsTxt;
    /**
     * True when the viewed member is the session member; it decides whether row delete icons and
     * the top-bar add button are shown.
     */
    boolean isMe;
    String id;
    /**
     * Keep the top-bar fade from restarting: goShow is true while the bar may fade in, goHide
     * while it may fade out, and each animation swaps both as it starts.
     */
    protected boolean goHide = false, goShow = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity)getActivity()).SettingTopHide(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The viewed member comes from the host intent's id extra and is compared with the session
        // member id to set isMe.
        id = getActivity().getIntent().getStringExtra("id");
        if(id.equals(SessionUtils.extractMemberId(getActivity())))
            isMe = true;
        else
            isMe = false;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // Only ret 0 is stored and allowed to go on to fill the list; any other ret just
                // shows the server's message.
                if(data.getRet() == 0){
                    mDatas = data;
                    if(loadingContent())
                        paddingListData();
                }else{
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }
    /**
     * Posts the query as a single form field named json; for page 3 that object is start 3, length
     * 5 and the memberId, so start carries the page number.
     */
    private void requestList( HttpUtil.GetTaskCallBack back){
        JSONObject params = new JSONObject();
        try {
            params.put("start", page);
            params.put("length", 5);
            params.put("memberId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String,String> param = new HashMap<String,String>();
        param.put("json",params.toString());

        RequestObject object = new RequestObject(getActivity(),
                "http://203.0.113.1:8080/mz/dynamic/getDynamicByMemberId",param);
        HttpUtil.getInstance(getActivity()).doPost(object , "", false,back);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads page 1 without checking the request code; in the shown code only
        // the add-dynamic screen is started for a result, with code 1.
        if(resultCode == Activity.RESULT_OK){
            refresh();
        }

    }
    /**
     * Deletes one dynamic by id and shows the server's message whatever the outcome; only ret 0
     * reloads page 1, so the removed row disappears.
     */
    private void delDynamic(String id){
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,String> param = new HashMap<String,String>();
        param.put("json",params.toString());

        RequestObject object = new RequestObject(getActivity(),
                "http://203.0.113.1:8080/mz/dynamic/delDynamic",param);
        HttpUtil.getInstance(getActivity()).doPost(object , "正在删除...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(),data.getMsg());
                if(data.getRet() == 0){
                    refresh();
                }
            }
        });
    }
    /**
     * Loads the next page and merges its rows into the list already held, keeping the header data
     * and the earlier rows.
     */
    private void more(){
        page ++;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;

                // Called before ret is checked, so it runs after both successful and failed loads.
                refreshOver();

                if(data.getRet() == 0){
                    JSONArray array = data.getJsonData().optJSONObject( "data").optJSONArray( "dynamicList");

                    // The new page's rows are merged with the array inside mDatas, which
                    // OnPaddingItemData and getCount read, so notifying the adapter is enough to
                    // show them.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONObject("data").optJSONArray( "dynamicList"),array);
                    adapter.notifyDataSetChanged();
                }else{
                    // Undo the increment so the next scroll to the bottom asks for the same page
                    // again.
                    page --;
                }

            }
        });
    }
    /**
     * Goes back to page 1 and, on ret 0, replaces mDatas whole, dropping every appended page. It
     * updates the header counts and then notifies the adapter; on failure the old data stays on
     * screen.
     */
    private void refresh(){
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                refreshOver();
                if(data.getRet() == 0){
                    mDatas = data;
                    initViews();
                    // Rows still come from the new response, because OnPaddingItemData and
                    // getCount read the mDatas field itself and not the bean given to the
                    // adapter's constructor.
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
     * The header counts come from data.memberId, which here is an object of profile fields.
     * dynamicNumTxt and viewsTxt must already have been found in onPaddingListData.
     */
    private void initViews(){
        JSONObject object = mDatas.getJsonData().optJSONObject("data").optJSONObject("memberId");
        dynamicNumTxt.setText(object.optString("dynamicNum"));
        viewsTxt.setText(object.optString("views"));
    }

    /**
     * 获取顶部悬浮布局滚动的距离
     */
    public int getScrollY() {
        // With no rows laid out there is nothing to measure, so the scroll is reported as 0.
        View c = mListView.getChildAt(0);
        if (c == null)
            return 0;


        // Example: with screenWidth 1080, position 2 first visible at top -50 and a first child
        // 300 high, the result is 50 + 1080 + 1 * 300 = 1430. The formula treats every row as
        // being as tall as the first visible child.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();

        // past the header (as tall as the screen is wide) the rows below it count
        return -top + (firstVisiblePosition > 0 ? MyGlobal.screenWidth + (firstVisiblePosition - 1) * c.getHeight() : 0);
    }

    @Override
    protected void onPaddingListData(ListView listView) {
        super.onPaddingListData(listView);
        // The profile image URL is used twice, as the header background and as the round avatar.
        final String photo = mDatas.getJsonData().optJSONObject("data").optJSONObject("memberId").optString( "headImg");
        View topLayout = LayoutInflater.from(getActivity()).inflate(R.layout.top_topic,null);

        View layoutbg = topLayout.findViewById(R.id.top_topic_layout);
        // The header block is made square, screenWidth on each side, which is the header height
        // getScrollY assumes.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MyGlobal.screenWidth, MyGlobal.screenWidth);
        layoutbg.setLayoutParams(params);

        ImageView bg = (ImageView) topLayout.findViewById(R.id.member_bg_icon);
        ImageLoader.createImageLoader(getActivity()).displayImage(photo+"", bg,R.mipmap.loading);
        final RoundImageView icon = (RoundImageView) topLayout.findViewById(R.id.topic_icon);
        ImageLoader.createImageLoader(getActivity()).displayImage(photo+"", icon,R.mipmap.loading,false,true,new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
                return true;
            }
        });
        dynamicNumTxt = (TextView) topLayout.findViewById(R.id.topic_total_txt);
        viewsTxt = (TextView) topLayout.findViewById(R.id.topic_see_txt);
        initViews();
        // The header is added before setAdapter, so it is list position 0; that is the position
        // getScrollY treats as the screen-wide block.
        listView.addHeaderView(topLayout);
        adapter = new JsonListAdapter(getActivity(),mDatas,this);
        listView.setBackgroundResource(R.color.bg);
        listView.setAdapter(adapter);

        final View top = getTopLayout();
        final TextView toptitle = (TextView) getTopTitleView();
        final ImageView topLeft = (ImageView) getTopLeftView();
        final ImageView topright = (ImageView) getTopRightView();

        setTopLayoutShow();
        // The bar title comes from the intent's title extra.
        setTopTitle(getActivity().getIntent().getStringExtra("title"));
        // Only the owner gets the add button. It opens the add-dynamic screen with id 0 and
        // request code 1, so a successful post comes back through onActivityResult and reloads.
        if(isMe) {
            topright.setVisibility(View.VISIBLE);
            topright.setImageResource(R.mipmap.jia1);
            topright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posting needs a login and a completed profile; when either is missing, a
                    // toast explains which instead of opening the screen.
                    if (MyGlobal.isLogin) {
                        if (MyGlobal.isPerfect) {
                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ADD_DYNAMICS);
                            intent.putExtra("title", "发表动态");
                            intent.putExtra("id", "0");
                            startActivityForResult(intent, 1);
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "完善资料后才能发布话题");
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), "登录后才能发布话题");
                    }
                }
            });
        }else{
            topright.setVisibility(View.GONE);
        }
        topLeft.setImageResource(R.mipmap.left2);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });


        setListScrollListener(new TabListFragment.OnListScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bar fades in once the scroll passes 160 dp and fades out below that. The
                // check runs only when the scroll state changes, not on every onScroll.
                int showTop = DensityUtil.dip2px(getActivity(), 160);
                int y = getScrollY();
                if (y < showTop) {
                    // goHide is true only after a fade-in has started, so scrolling below the
                    // threshold again starts one fade-out and no more.
                    if (goHide) {
                        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                goShow = true;
                                goHide = false;
                                topLeft.setImageResource(R.mipmap.left);
                                topright.setImageResource(R.mipmap.jia2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The final look is set here because the alpha animation does not
                                // keep its end state: a transparent background, the left2 and jia1
                                // icons, and a white title over the header image.
                                top.setBackgroundColor(Color.parseColor("#00000000"));
                                topLeft.setImageResource(R.mipmap.left2);
                                topright.setImageResource(R.mipmap.jia1);
                                toptitle.setTextColor(getResources().getColor(R.color.white));
                            }
                        });
                        top.startAnimation(alphaAnimation);
                    }
                } else {
                    // goShow starts true, so the first scroll past the threshold fades the bar in
                    // even though no fade-out came before it.
                    if (goShow) {
                        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                top.setBackgroundColor(Color.parseColor("#00000000"));
                                topLeft.setImageResource(R.mipmap.left2);
                                topright.setImageResource(R.mipmap.jia1);
                                goShow = false;
                                goHide = true;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After fading in, the bar keeps the pop_line background, the left
                                // and jia2 icons and the txt_top title colour.
                                top.setBackgroundColor(getResources().getColor(R.color.pop_line));
                                topLeft.setImageResource(R.mipmap.left);
                                topright.setImageResource(R.mipmap.jia2);
                                toptitle.setTextColor(getResources().getColor(R.color.txt_top));
                            }
                        });
                        top.startAnimation(alphaAnimation);
                    }
                }
            }
        });
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // The row is read from mDatas by pos, not from the jsonBean argument; the header added
        // with addHeaderView is not counted in pos.
        final JSONObject object = mDatas.getJsonData().optJSONObject("data").optJSONArray("dynamicList").optJSONObject(pos);
        if (isMe)
            holder.icon.setVisibility(View.VISIBLE);
        else
            holder.icon.setVisibility(View.GONE);
        // The icon is visible only to the owner. Its click asks for confirmation, and only the
        // positive button deletes, using this row's id.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog(getActivity()).builder()
                        .setTitle("提示")
                        .setMsg("确认删除？")
                        .setNegativeButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                        .setPositiveButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        delDynamic(object.optString("id"));
                                    }
                                }).show();

            }
        });
        // Tapping anywhere on the row opens the dynamic's detail screen with its id.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_DYNAMICS_DETAIL);
                intent.putExtra("title", "动态详情");
                intent.putExtra("id", object.optString( "id"));
                startActivity(intent);
            }
        });

        holder.title.setText(object.optString("title"));
        holder.time.setText(DateUtil.getDateTimeStr(object.optLong("createTime")));
        holder.content.setText(object.optString("content"));

        holder.txt1.setText(object.optString("views"));
        holder.txt2.setText(object.optString("praiseNum"));
        holder.txt3.setText(object.optString("commentNum"));

        // Up to three thumbnails come from listPic. With none, all three slots are GONE; otherwise
        // each slot past the list's length is INVISIBLE. For example, two pictures fill slots 1
        // and 2 and leave slot 3 invisible but still taking space.
        JSONArray pic = object.optJSONArray("listPic");
        if(pic == null || pic.length() == 0){
            holder.imageView1.setVisibility(View.GONE);
            holder.imageView2.setVisibility(View.GONE);
            holder.imageView3.setVisibility(View.GONE);
        }else{
            JSONObject object1 ;
            int size = pic.length();
            if(size > 2){
                object1 = pic.optJSONObject(2);
                ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("releasePic"), holder.imageView3,R.mipmap.loading,true);
                holder.imageView3.setVisibility(View.VISIBLE);
            }else
                holder.imageView3.setVisibility(View.INVISIBLE);
            if(size > 1){
                object1 = pic.optJSONObject(1);
                ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("releasePic"), holder.imageView2,R.mipmap.loading,true);
                holder.imageView2.setVisibility(View.VISIBLE);
            }else
                holder.imageView2.setVisibility(View.INVISIBLE);
            if(size > 0){
                object1 = pic.optJSONObject(0);
                ImageLoader.createImageLoader(getActivity()).displayImage(object1.optString("releasePic"), holder.imageView1,R.mipmap.loading,true);
                holder.imageView1.setVisibility(View.VISIBLE);
            }else
                holder.imageView1.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Binds the item_mytopic view ids to a holder once per inflated row; OnPaddingItemData relies
     * on each field set here.
     */
    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title = (TextView) root.findViewById(R.id.item_title);
        holder.time = (TextView) root.findViewById(R.id.item_time);
        holder.content = (TextView) root.findViewById(R.id.item_msg);

        holder.txt1 = (TextView) root.findViewById(R.id.item_txt1);
        holder.txt2 = (TextView) root.findViewById(R.id.item_txt2);
        holder.txt3 = (TextView) root.findViewById(R.id.item_txt3);

        holder.imageView1 = (ImageView) root.findViewById(R.id.item_image1);
        holder.imageView2 = (ImageView) root.findViewById(R.id.item_image2);
        holder.imageView3 = (ImageView) root.findViewById(R.id.item_image3);

        holder.icon = (ImageView) root.findViewById(R.id.item_del);

        holder.layout = root.findViewById(R.id.mytopic_layout);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_mytopic;
    }

    /**
     * The row count is the length of the held dynamicList, so it grows as more() appends; mDatas
     * must already be loaded.
     */
    @Override
    public int getCount() {
        return mDatas.getJsonData().optJSONObject("data").optJSONArray( "dynamicList").length();
    }
}
