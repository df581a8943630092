/*
 * Shows one dynamic post with its author, pictures and counts, followed by a paged list of
 * comments, and lets the user comment on it, praise it or send its author a gift. Loading runs as
 * a chain: onCreateViewRequestData reads the post id from the activity intent, getDetail fetches
 * the post into baseBean, and only on success requestList fetches the first comment page into
 * mDatas, after which paddingListData is called when loadingContent() allows it. onPaddingListData
 * builds the header, footer and adapter from both beans. Pull-down and reaching the last row drive
 * refresh and more, which share the page counter, and the adapter calls back here for row layout,
 * holders, binding and count, all reading mDatas.
 */
package alnetor.example.mozu.fragment.home.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.DensityUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.example.mainlibrary.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import jiaoshi11.lian.com.dialoglibrary.ActionSheetDialog;
import jiaoshi11.lian.com.dialoglibrary.AlertDialog;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.pop.GiftPop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情页
 */

public class DynamicsDetailFragment extends TabListFragment implements JsonListAdapter.AdapterListener {

    /**
     * Created once in onPaddingListData with the first comment page; refresh and more only call
     * notifyDataSetChanged on it.
     */
    JsonListAdapter adapter;
    /**
     * mDatas holds the comment list whose "data" array backs every row and getCount; baseBean
     * holds the post detail and is read only by paddingData.
     */
    JsonBaseBean mDatas, baseBean;

    /**
     * One-based comment page number sent as "start"; refresh resets it to 1 and more advances it.
     */
    int page = 1;
    /**
     * Post id taken from the intent extra "id"; every post, comment, praise and list request sends
     * it as "dynamicId".
     */
    String id;
    /**
     * Author's member id, set from the detail response in paddingData; the avatar click and
     * sendGift both depend on it, so they work only after the detail is shown.
     */
    String memId;

    /**
     * Count labels created in onPaddingListData; numTxt sits in the top bar and, like replyNumTxt,
     * shows the comment count.
     */
    TextView numTxt, replyNumTxt, praiseNumTxt;
    ImageView praiseIcon;
    /**
     * Cached gift list, fetched on the first gift tap so later taps open the popup without a new
     * request.
     */
    JsonBaseBean mGiftData;
    /**
     * Gift popup built lazily by showPop and reused; sendGift dismisses it after a successful
     * send.
     */
    GiftPop pop;

    public DynamicsDetailFragment() {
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
        // The post id must be set before getDetail, because both the detail and the comment
        // requests put it in their parameters.
        id = getActivity().getIntent().getStringExtra("id");
        getDetail();
    }

    /**
     * Posts the detail request without a progress message; on ret 0 it stores baseBean and chains
     * the first comment request, so the list is never shown without the post detail. A non-zero
     * ret at either step shows the server message and stops the chain.
     */
    private void getDetail() {
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        // A failed put only prints the stack trace; the request is still sent, possibly without
        // dynamicId.
        try {
            params.put("dynamicId", id);//动态id:
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/dynamic/dynamicDetail", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    baseBean = data;
                    requestList(new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(TransmitData datas) {
                            JsonBaseBean data = (JsonBaseBean) datas.datas;
                            if (data.getRet() == 0) {
                                mDatas = data;
                                // Views are built only when loadingContent() returns true.
                                if (loadingContent()) {
                                    paddingListData();
                                }
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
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
     * Fills the inflated detail header from the "data" object of baseBean. It must run after
     * onPaddingListData has created numTxt and praiseIcon, since it writes the comment count into
     * numTxt and may switch praiseIcon to the praised image.
     */
    private void paddingData(View root) {
        JSONObject object = baseBean.getJsonData().optJSONObject("data");
        // Kept in a field because the avatar click and sendGift run later and need the author id.
        memId = object.optString("memberId");
        ImageView icon = (ImageView) root.findViewById(R.id.detail_icon);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), icon, false, true, new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        });
        //点击头像跳转到个人主页
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HOMEPAGE);
                intent.putExtra("title", "个人主页");
                intent.putExtra("id", memId);
                startActivity(intent);
            }
        });

        View sex = root.findViewById(R.id.sex_layout);
        ImageView sexIcon = (ImageView) root.findViewById(R.id.sex_image);
        // Sex code 1 selects the sex_man drawables and 0 the sex_men drawables; any other value,
        // including a missing key which optInt reads as 0 only if absent as 0, hides just the
        // small icon and leaves the layout background unchanged.
        int sexs = object.optInt("sex");
        if (sexs == 1) {
            sex.setBackgroundResource(R.drawable.sex_man_layout);
            sexIcon.setImageResource(R.mipmap.sex_man1);
        } else if (sexs == 0) {
            sex.setBackgroundResource(R.drawable.sex_men_layout);
            sexIcon.setImageResource(R.mipmap.sex_men1);
        } else {
            sexIcon.setVisibility(View.GONE);
        }
        ImageView sivp = (ImageView) root.findViewById(R.id.detail_sivp);
        String iconUrl = object.optString("icon");
        // An empty value or the literal text "null" counts as no badge, so the badge view is
        // removed instead of showing the loading placeholder.
        if (iconUrl == null || iconUrl.equals("") || iconUrl.equals("null")) {
            sivp.setVisibility(View.GONE);
        } else {
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("icon"), sivp, R.mipmap.loading);
        }
        ((TextView) root.findViewById(R.id.detail_name)).setText(object.optString("nickName"));
        ((TextView) root.findViewById(R.id.sex_age)).setText(object.optString("age"));
        ((TextView) root.findViewById(R.id.detail_time)).setText(DateUtil.getDateStr(object.optLong("createTime")));

        ((TextView) root.findViewById(R.id.detail_title)).setText(object.optString("title"));
        ((TextView) root.findViewById(R.id.detail_content)).setText(object.optString("content"));

        // Pictures are optional; with no "listPic" array nothing is added to the picture layout.
        JSONArray array = object.optJSONArray("listPic");
        if (array != null) {
            LinearLayout layout = (LinearLayout) root.findViewById(R.id.detail_image_layout);
            // One ImageView per picture, created in code and appended in array order, so the
            // display order follows the server order.
            for (int i = 0; i < array.length(); ++i) {
                JSONObject itemObject = array.optJSONObject(i);
                final ImageView imageView = new ImageView(getActivity());
                imageView.setPadding(0, 5, 0, 12);
                // The load listener sizes the captured view, not its own imageView1 argument, so
                // each picture keeps its own view even though the loader passes one in.
                ImageLoader.createImageLoader(getActivity()).displayImage(itemObject.optString("releasePic"), imageView, R.mipmap.loading, false, false, new ImageLoader.onloadListener() {
                    @Override
                    public boolean onloaded(ImageView imageView1, Bitmap bitmap) {
                        int h = bitmap.getHeight();
                        int w = bitmap.getWidth();
                        // The picture spans the screen width minus 20dp and the height keeps the
                        // bitmap's aspect ratio; multiplying before dividing keeps integer
                        // precision. For example, with imagew 1020 and an 800x600 bitmap, h = 1020
                        // * 600 / 800 = 765.
                        int imagew = MyGlobal.screenWidth - DensityUtil.dip2px(getActivity(), 20.0F);
                        h = imagew * h / w;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imagew, h);
                        // The 10dp left margin is half of the 20dp taken off the width, so the
                        // picture is centred with 10dp on each side.
                        params.leftMargin = DensityUtil.dip2px(getActivity(), 10.0F);
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmap);
                        return true;
                    }
                });
                layout.addView(imageView);
            }
        }
        ((TextView) root.findViewById(R.id.detail_address)).setText(object.optString("address"));

        replyNumTxt = (TextView) root.findViewById(R.id.detail_reply);
        replyNumTxt.setText("评论·" + object.optString("commentNum"));
        numTxt.setText(object.optString("commentNum"));
        praiseNumTxt = (TextView) root.findViewById(R.id.detail_zan);
        praiseNumTxt.setText("点赞·" + object.optString("praiseNum"));
        // flag 1 shows the filled praise icon; otherwise the footer's default icon from the layout
        // stays.
        if (object.optInt("flag") == 1) {
            praiseIcon.setImageResource(R.mipmap.love_2);
        }

    }

    //添加评论
    private void addComment(String content) {

        // Blank content is rejected locally with a toast and no request is made.
        if (StringUtil.isEmpty(content)) {
            ToastUtil.toast2_bottom(getActivity(), "评论内容不能为空");
        } else {
            JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
            try {
                params.put("dynamicId", id);
                params.put("content", content);
                // The current city from MyGlobal is sent with the comment; comment rows later show
                // it as their address.
                params.put("address", MyGlobal.city);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> param = new HashMap<>();
            param.put("json", params.toString());
            RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/dynamic/comment/addComment", param);
            HttpUtil.getInstance(getActivity()).doPost(object, "正在提交...", true, new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(TransmitData datas) {
                    JsonBaseBean data = (JsonBaseBean) datas.datas;
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                    if (data.getRet() == 0) {
                        // On success the list is reloaded from page 1 so the new comment appears,
                        // and the returned "data" value, the new comment count, updates both count
                        // labels.
                        refresh();
                        replyNumTxt.setText("评论·" + data.getJsonData().optString("data"));
                        numTxt.setText(data.getJsonData().optString("data"));
                    }
                }
            });
        }

    }

    //点赞
    private void addPraise() {
        // The praise request carries only the member id fields from getJsonMapMemberId and the
        // post id.
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        try {
            params.put("dynamicId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/dynamic/praise/addPraise", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                // On success the praise label takes the count returned in "data" and the icon
                // switches to the praised image.
                if (data.getRet() == 0) {
                    praiseNumTxt.setText("点赞·" + data.getJsonData().optString("data"));
                    praiseIcon.setImageResource(R.mipmap.love_2);
                }
            }
        });
    }


    /**
     * Requests one page of comments: "start" is the current page and "length" is 8, so page 2 asks
     * for the second block of eight. The callback decides whether the result replaces or extends
     * mDatas.
     */
    private void requestList(HttpUtil.GetTaskCallBack back) {
        JSONObject params = new JSONObject();
        try {
            params.put("start", page);
            params.put("length", 8);
            params.put("dynamicId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/dynamic/dynamicCommentList", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", false, back);
    }

    /**
     * Advances the page before the request; on success the new rows are merged into mDatas's array
     * and the adapter re-reads it, on failure the page is stepped back so the next attempt asks
     * for the same page, e.g. 1 -> 2 -> back to 1.
     */
    private void more() {
        page += 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // The pull indicator is stopped first so it ends whether or not the request
                // succeeded.
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    JSONArray array = data.getJsonData().optJSONArray("data");
                    // The held array and the new page are passed to addListJSONArray, so rows are
                    // added to the array that getCount and OnPaddingItemData read.
                    JsonBaseBean.addListJSONArray(mDatas.getJsonData().optJSONArray("data"), array);
                    adapter.notifyDataSetChanged();
                } else {
                    page -= 1;
                }
            }
        });
    }

    /**
     * Replaces mDatas with page 1; the adapter keeps its original bean, but the rows and count
     * read the mDatas field, so notifyDataSetChanged shows the new list. On failure the old list
     * stays.
     */
    private void refresh() {
        page = 1;
        requestList(new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                refreshOver();
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    mDatas = data;
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    //礼物列表
    private void getGiftList() {
        // The gift list request sends no parameters and shows a progress message; on success the
        // list is cached and the popup opened.
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/gift/listGift", null);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在获取礼物列表...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    mGiftData = data;
                    showPop();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });
    }

    // 展示pop
    private void showPop() {
        // The popup is built only once with the gift list present at that time, so a later refetch
        // of mGiftData would not reach an existing popup.
        if (pop == null) {
            pop = new GiftPop(getActivity(), mGiftData, new GiftPop.PopGiftListener() {
                @Override
                public void onItemClick(int pos, final String id, final String money) {
                    // Each gift tap asks for confirmation with its price before sendGift runs;
                    // cancelling sends nothing.
                    new AlertDialog(getActivity()).builder()
                            .setMsg("你确认花费" + money + "？")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendGift(id);
                                }
                            }).show();
                }
            });
        }
        // praiseIcon only supplies a window token for showing the popup at the bottom of the
        // screen.
        pop.showAtLocation(praiseIcon, Gravity.BOTTOM, 0, 0);
    }

    //送礼
    private void sendGift(String id) {
        // Uses the variant without member id and sets the sender explicitly from the session, with
        // the post author memId as the receiver.
        JSONObject params = RequestObject.getJsonMapNoMemberId(getActivity());
        try {
            params.put("giftId", id);//礼物id:
            params.put("fromMemberId", SessionUtils.extractMemberId(getActivity()));
            params.put("toMemberId", memId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/gift/sendGift", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交数据...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    // The popup closes only on success, so after a failure the user can pick
                    // again.
                    pop.dismiss();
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

        View top = LayoutInflater.from(getActivity()).inflate(R.layout.dynamics_detail_top_title_layout, null);
        numTxt = (TextView) top.findViewById(R.id.top_num_txt);
        // The back area closes the whole activity.
        top.findViewById(R.id.NavigateOperation_L1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // The share button opens a sheet with block and report items; each asks for confirmation
        // and then only shows a toast.
        top.findViewById(R.id.detail_top_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ActionSheetDialog(getActivity()).builder()
                        .addSheetItem("拉黑", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        new AlertDialog(getActivity()).builder()
                                                .setTitle("提示")
                                                .setMsg("你确定要拉黑此人吗？")
                                                .setNegativeButton("取消", null)
                                                .setPositiveButton("确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ToastUtil.toast2_bottom(getActivity(), "拉黑成功！");
                                                    }
                                                }).show();
                                    }
                                })
                        .addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {

                                        new AlertDialog(getActivity()).builder()
                                                .setTitle("提示")
                                                .setMsg("你确定要举报此人吗？")
                                                .setNegativeButton("取消", null)
                                                .setPositiveButton("确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ToastUtil.toast2_bottom(getActivity(), "举报成功！");
                                                    }
                                                }).show();
                                    }
                                }).show();
            }
        });
        // Passed to addHeadView; the detail view below is added with listView.addHeaderView
        // instead.
        addHeadView(top);
        View bottom = LayoutInflater.from(getActivity()).inflate(R.layout.dynamics_detail_bottom_layout, null);
        praiseIcon = (ImageView) bottom.findViewById(R.id.detail_parise);
        praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPraise();
            }
        });
        // The gift list is fetched on the first tap only; after that the cached mGiftData opens
        // the popup directly.
        bottom.findViewById(R.id.detail_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGiftData == null) {
                    getGiftList();
                } else {
                    showPop();
                }
            }
        });
        final EditText text = (EditText) bottom.findViewById(R.id.detail_edit);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's send action posts a comment: the trimmed text is submitted,
                // the field cleared and the soft keyboard hidden.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    addComment(text.getText().toString().trim());
                    text.setText("");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // Returning false leaves the editor action unconsumed, so default handling still
                // runs.
                return false;
            }
        });

        addFootView(bottom);

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dynamics_detail, null);
        // The detail view becomes a list header, ahead of the comment rows.
        listView.addHeaderView(root);
        paddingData(root);

        top.findViewById(R.id.detail_top_msg_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the comment count area scrolls the list to position 1, moving past the
                // detail header toward the first comment row.
                listView.smoothScrollToPosition(1);
            }
        });

        // The adapter takes mDatas and this class as its listener, so it must be built after the
        // first comment page has arrived.
        adapter = new JsonListAdapter(getActivity(), mDatas, this);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);


    }

    //评论回复列表
    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, int pos, View root, boolean isInitRoot) {
        // The row is read from the field mDatas by position rather than from the jsonBean
        // argument, so rows follow whatever refresh or more last stored.
        JSONObject object = mDatas.getJsonData().optJSONArray("data").optJSONObject(pos);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("headImg"), holder.ricon, false, true, new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        });
        String icon = object.optString("icon");
        // Because holders are reused, each branch sets visibility explicitly so a badge or sex
        // icon from a previous row never carries over.
        if (icon != null && !icon.equals("") && !icon.equals("null")) {
            holder.sivp.setVisibility(View.VISIBLE);
            ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("icon"), holder.sivp, R.mipmap.loading, true);
        } else {
            holder.sivp.setVisibility(View.GONE);
        }
        int sexs = object.optInt("sex");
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
        // The time label is always cleared; comment rows show no time.
        holder.time.setText("");
        holder.content.setText(object.optString("commentContent"));
        // txt1 shows the comment's address, the city sent by addComment.
        holder.txt1.setText(object.optString("address"));
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.ricon = (RoundImageView) root.findViewById(R.id.repley_icon);
        holder.sivp = (ImageView) root.findViewById(R.id.reply_sivp);
        holder.name = (TextView) root.findViewById(R.id.reply_name);
        holder.sexLayout = root.findViewById(R.id.sex_layout);
        holder.sex = (ImageView) root.findViewById(R.id.sex_image);
        holder.age = (TextView) root.findViewById(R.id.sex_age);
        holder.time = (TextView) root.findViewById(R.id.reply_time);
        holder.content = (TextView) root.findViewById(R.id.reply_content);
        holder.txt1 = (TextView) root.findViewById(R.id.reply_city);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return new JsonBeanAdapter.ViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_reply;
    }

    @Override
    public int getCount() {
        // The row count is the length of mDatas's "data" array, so it grows after more and resets
        // after refresh.
        return mDatas.getJsonData().optJSONArray("data").length();
    }
}
