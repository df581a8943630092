/*
 * Shows one order's details and lets either party move it forward. The order id comes from the
 * host activity's intent, and getDatas posts it to the order-detail endpoint. A successful reply
 * is stored in mainObject, and then initview and initStatusView render it. The integer flag in
 * that JSON sets how many of four progress steps are lit, which action buttons are visible, and
 * which timeline entries are listed. isMe records whether the signed-in member is the order's
 * toMemberId side, which sets whose profile is shown, some wording and the chat partner. Each
 * action posts the order id to its own endpoint and, on ret 0, calls getDatas again so the whole
 * screen is rebuilt from the new state.
 */
package alnetor.example.mozu.fragment.member.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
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
import alnetor.example.mozu.session.SessionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders nothing from the network until getDatas succeeds and loadingContent() returns true.
 * After that, every reload rebuilds the header, progress bar, buttons and timeline from scratch.
 */
public class OrderDetailFragment extends LoadingFragment {


    /**
     * Inflated layout that every findViewById in initview and initStatusView searches, so
     * onLoadingCreateView must have run before a reply is rendered.
     */
    View root;
    /**
     * Order id read from the host activity's intent. It is sent as orderId in every request and
     * passed to each DetailActivity screen.
     */
    String id;

    /**
     * Timeline container that initStatusView clears and refills on every render.
     */
    LinearLayout mainLayout;
    /**
     * Latest order JSON from getDatas, replaced on each successful reload. It is read by initview,
     * the additem methods and the pay screen.
     */
    JSONObject mainObject;
    /**
     * True when the signed-in member is the order's toMemberId. It selects the displayed profile,
     * the button table and some timeline wording.
     */
    boolean isMe;
    /**
     * Member id of the other party, used as the chat partner in toChat. It is only set once
     * initview has run.
     */
    String memberId;

    public OrderDetailFragment() {
        super(false);
    }

    /**
     * Only inflates and caches views; the order data is filled in later, when getDatas succeeds.
     */
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_order_detail, container, false);

        mainLayout = (LinearLayout) root.findViewById(R.id.order_layout);

        return root;
    }

    /**
     * Works out the viewer's role and counterpart, fills the header from mainObject, and then
     * hands flag to initStatusView for everything that depends on order state.
     */
    private void initview() {

        // optString never returns null, so the equals call below cannot throw even when toMemberId
        // is missing.
        String tomemId = mainObject.optString("toMemberId");
        String me = SessionUtils.extractMemberId(getActivity());

        isMe = tomemId.equals(me);

        // memberId always ends up as the other party: a viewer on the to side talks to memberId,
        // and anyone else talks to toMemberId.
        if (isMe) {
            memberId = mainObject.optString("memberId");
        } else {
            memberId = tomemId;
        }

        TextView sn = (TextView) root.findViewById(R.id.order_detail_id);
        sn.setText("订单编号：" + mainObject.optString("orderId"));

        ImageView icon = (ImageView) root.findViewById(R.id.order_icon);
        TextView name = (TextView) root.findViewById(R.id.order_name);
        ImageView isat = (ImageView) root.findViewById(R.id.order_isatt);

        // The badge, name and avatar describe the counterpart. The code reads isMember, nickName
        // and headImg when isMe is true, and the toIsMember, toNickName and toHeadImg fields
        // otherwise.
        int isa;
        if (isMe) {
            isa = mainObject.optInt("isMember");
            name.setText(mainObject.optString("nickName"));

            ImageLoader.createImageLoader(getActivity())
                    .displayImage(mainObject.optString("headImg"), icon, R.mipmap.loading, new ImageLoader.onloadListener() {
                        @Override
                        public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            return false;
                        }
                    });
        } else {
            isa = mainObject.optInt("toIsMember");
            name.setText(mainObject.optString("toNickName"));

            ImageLoader.createImageLoader(getActivity())
                    .displayImage(mainObject.optString("toHeadImg"), icon, R.mipmap.loading, new ImageLoader.onloadListener() {
                        @Override
                        public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            return false;
                        }
                    });
        }

        // Only a value of exactly 1 shows the badge; 0, any other number, or a missing key (optInt
        // gives 0) hides it.
        if (isa == 1) {
            isat.setVisibility(View.VISIBLE);
        } else {
            isat.setVisibility(View.GONE);
        }


        TextView time = (TextView) root.findViewById(R.id.order_time);
        TextView tag = (TextView) root.findViewById(R.id.order_tag);
        TextView money = (TextView) root.findViewById(R.id.order_money);

        // orderStep is shown as hours, and the total is orderPrice times orderStep. The product is
        // computed as an int before concatenation because * binds tighter than +; for example,
        // price 80 and step 3 show 3小时 and ￥240.
        int tlong = mainObject.optInt("orderStep");
        time.setText(tlong + "小时");
        tag.setText(mainObject.optString("orderType"));
        money.setText("￥" + mainObject.optInt("orderPrice") * tlong);

        TextView date = (TextView) root.findViewById(R.id.order_detail_time);
        TextView address = (TextView) root.findViewById(R.id.order_detail_address);
        TextView memo = (TextView) root.findViewById(R.id.order_detail_memo);

        // orderTime is read as a long, 0 when absent, and formatted by DateUtil.getDateTimeStr.
        date.setText("时间：" + DateUtil.getDateTimeStr(mainObject.optLong("orderTime")));
        address.setText("地点：" + mainObject.optString("orderAddress"));
        memo.setText("附言：" + mainObject.optString("memo"));

        // flag drives every state-dependent part of the screen; optInt gives 0 when the key is
        // missing, so that renders as the first state.
        int flag = mainObject.optInt("flag");
        initStatusView(flag);


    }

    /**
     * 初始化订单的状态控制
     * @param flag
     */
    private void initStatusView(int flag) {

        // The four step circles txt1 to txt4 and their rows layout1 to layout4 form the progress
        // bar. The other views are action buttons whose visibility is set further down by role and
        // flag.
        View layout1 = root.findViewById(R.id.order_s_layout1);
        View layout2 = root.findViewById(R.id.order_s_layout2);
        View layout3 = root.findViewById(R.id.order_s_layout3);
        View layout4 = root.findViewById(R.id.order_s_layout4);

        TextView txt1 = (TextView) root.findViewById(R.id.order_s_icon1);
        TextView txt2 = (TextView) root.findViewById(R.id.order_s_icon2);
        TextView txt3 = (TextView) root.findViewById(R.id.order_s_icon3);
        TextView txt4 = (TextView) root.findViewById(R.id.order_s_icon4);

        View cancel1 = root.findViewById(R.id.order_cancel1);
        View cancel2 = root.findViewById(R.id.order_cancel2);
        View chat1 = root.findViewById(R.id.order_chat1);
        View chat2 = root.findViewById(R.id.order_chat2);
        View accpet = root.findViewById(R.id.order_accpet);
        View topay = root.findViewById(R.id.order_topay);

        // cancel1 does not cancel directly: it opens DetailActivity's cancel screen with request
        // code 1, passing the id and the viewer's role. onActivityResult reloads the order if that
        // screen returns RESULT_OK.
        cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CANCEL);
                intent.putExtra("id", id);
                intent.putExtra("isme", isMe);
                intent.putExtra("title", "取消预约");
                startActivityForResult(intent, 1);
            }
        });

        // cancel2 posts refuseOrCancelOrder immediately, with no intermediate screen.
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refuseOrCancelOrder();
            }
        });

        // Both chat buttons open the same conversation with memberId; role and flag decide which
        // one is visible.
        chat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChat();
            }
        });

        chat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChat();
            }
        });

        // The pay screen receives the whole order as a JSON string under data, along with the id,
        // and triggers the same reload through onActivityResult.
        topay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ZU_PAY);
                intent.putExtra("title", "付款");
                intent.putExtra("id", id);

                intent.putExtra("data", mainObject.toString());
                startActivityForResult(intent, 1);

            }
        });

        accpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptOrder();
            }
        });

        // The buttons ending in 1 post the member-side confirmations and those ending in 2 post
        // the to-member side ones. The tables below show no1 and yes1 only when isMe is false, and
        // no2 and yes2 only when it is true.
        final View no1 = root.findViewById(R.id.order_no1);
        final View no2 = root.findViewById(R.id.order_no2);
        final View yes1 = root.findViewById(R.id.order_yes1);
        final View yes2 = root.findViewById(R.id.order_yes2);


         no1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memberNoConfirm();
            }
        });
         no2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMemberNoConfirm();
            }
        });
         yes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                memberConfirm();
            }
        });
         yes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMemberConfirm();
            }
        });


        // Opens DetailActivity's add-impression screen. The tables below make it visible only to
        // the non-to side at flags 9 and 11.
        View impressView = root.findViewById(R.id.order_imperss);
        impressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ADD_IMPRESS);
                intent.putExtra("title", "添加评论");
                intent.putExtra("id", id);
                startActivityForResult(intent, 1);
            }
        });


        // 进度条：已到达的步骤高亮为黄色，其余为灰色
        if (flag == 0) {
            // Flag 0 lights only the first step. A lit step gets the yellow circle, white text and
            // yellow row; an unlit one gets the gray circle, line_bg text and the plain row
            // drawable.
            txt1.setBackgroundResource(R.drawable.cire_yellow);
            txt1.setTextColor(getResources().getColor(R.color.white));
            layout1.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt2.setBackgroundResource(R.drawable.cire_gray);
            txt2.setTextColor(getResources().getColor(R.color.line_bg));
            layout2.setBackgroundResource(R.drawable.order_status_layout);

            txt3.setBackgroundResource(R.drawable.cire_gray);
            txt3.setTextColor(getResources().getColor(R.color.line_bg));
            layout3.setBackgroundResource(R.drawable.order_status_layout);

            txt4.setBackgroundResource(R.drawable.cire_gray);
            txt4.setTextColor(getResources().getColor(R.color.line_bg));
            layout4.setBackgroundResource(R.drawable.order_status_layout);

        } else if (flag == 1) {

            // Flag 1 lights the first two steps.
            txt1.setBackgroundResource(R.drawable.cire_yellow);
            txt1.setTextColor(getResources().getColor(R.color.white));
            layout1.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt2.setBackgroundResource(R.drawable.cire_yellow);
            txt2.setTextColor(getResources().getColor(R.color.white));
            layout2.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt3.setBackgroundResource(R.drawable.cire_gray);
            txt3.setTextColor(getResources().getColor(R.color.line_bg));
            layout3.setBackgroundResource(R.drawable.order_status_layout);

            txt4.setBackgroundResource(R.drawable.cire_gray);
            txt4.setTextColor(getResources().getColor(R.color.line_bg));
            layout4.setBackgroundResource(R.drawable.order_status_layout);

        } else if (flag == 2 || flag == 6 || flag == 7 || flag == 8) {

            // Flags 2, 6, 7 and 8 all light three steps, so the bar cannot tell these states
            // apart; the timeline below can.
            txt1.setBackgroundResource(R.drawable.cire_yellow);
            txt1.setTextColor(getResources().getColor(R.color.white));
            layout1.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt2.setBackgroundResource(R.drawable.cire_yellow);
            txt2.setTextColor(getResources().getColor(R.color.white));
            layout2.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt3.setBackgroundResource(R.drawable.cire_yellow);
            txt3.setTextColor(getResources().getColor(R.color.white));
            layout3.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt4.setBackgroundResource(R.drawable.cire_gray);
            txt4.setTextColor(getResources().getColor(R.color.line_bg));
            layout4.setBackgroundResource(R.drawable.order_status_layout);

        } else if (flag == 9 || flag == 11 || flag == 13) {

            // Flags 9, 11 and 13 light all four steps.
            txt1.setBackgroundResource(R.drawable.cire_yellow);
            txt1.setTextColor(getResources().getColor(R.color.white));
            layout1.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt2.setBackgroundResource(R.drawable.cire_yellow);
            txt2.setTextColor(getResources().getColor(R.color.white));
            layout2.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt3.setBackgroundResource(R.drawable.cire_yellow);
            txt3.setTextColor(getResources().getColor(R.color.white));
            layout3.setBackgroundResource(R.drawable.layout_yellow_bg);

            txt4.setBackgroundResource(R.drawable.cire_yellow);
            txt4.setTextColor(getResources().getColor(R.color.white));
            layout4.setBackgroundResource(R.drawable.layout_yellow_bg);
        } else {
            //其它
            txt1.setBackgroundResource(R.drawable.cire_gray);
            // Every other flag, including 3, 4, 5, 10, 12 and any unknown value, leaves all four
            // steps gray.
            layout1.setBackgroundResource(R.drawable.order_status_layout);
            txt1.setTextColor(getResources().getColor(R.color.line_bg));

            txt2.setBackgroundResource(R.drawable.cire_gray);
            txt2.setTextColor(getResources().getColor(R.color.line_bg));
            layout2.setBackgroundResource(R.drawable.order_status_layout);

            txt3.setBackgroundResource(R.drawable.cire_gray);
            txt3.setTextColor(getResources().getColor(R.color.line_bg));
            layout3.setBackgroundResource(R.drawable.order_status_layout);

            txt4.setBackgroundResource(R.drawable.cire_gray);
            txt4.setTextColor(getResources().getColor(R.color.line_bg));
            layout4.setBackgroundResource(R.drawable.order_status_layout);

        }


        // 按钮的显示取决于当前用户是否为被邀约方以及订单状态
        if (isMe) {
            // Each branch in both role tables sets all eleven buttons explicitly, so a reload
            // never leaves a button visible from an earlier state. On the to side, flag 0 shows
            // the cancel screen button and chat.
            if (flag == 0) {
                cancel1.setVisibility(View.VISIBLE);
                chat2.setVisibility(View.VISIBLE);
                accpet.setVisibility(View.GONE);
                cancel2.setVisibility(View.GONE);
                chat1.setVisibility(View.GONE);
                no1.setVisibility(View.GONE);
                no2.setVisibility(View.GONE);
                yes1.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);
            }else if(flag == 1){
                // At flag 1 the to side can accept, refuse at once through cancel2, or chat.
                cancel2.setVisibility(View.VISIBLE);
                chat2.setVisibility(View.VISIBLE);
                accpet.setVisibility(View.VISIBLE);
                cancel1.setVisibility(View.GONE);
                chat1.setVisibility(View.GONE);
                no1.setVisibility(View.GONE);
                no2.setVisibility(View.GONE);
                yes1.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);
            }else if(flag == 2 || flag == 6){
                // At flags 2 and 6 the to side gets its own confirm and no-confirm pair, plus
                // chat.
                no2.setVisibility(View.VISIBLE);
                yes2.setVisibility(View.VISIBLE);
                chat2.setVisibility(View.VISIBLE);
                cancel2.setVisibility(View.GONE);
                accpet.setVisibility(View.GONE);
                cancel1.setVisibility(View.GONE);
                chat1.setVisibility(View.GONE);
                no1.setVisibility(View.GONE);
                yes1.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);
            }else{
                //其它  聊天
                no1.setVisibility(View.GONE);
                // Any other flag leaves the to side with chat only.
                yes1.setVisibility(View.GONE);
                chat2.setVisibility(View.VISIBLE);
                cancel2.setVisibility(View.GONE);
                accpet.setVisibility(View.GONE);
                cancel1.setVisibility(View.GONE);
                chat1.setVisibility(View.GONE);
                no2.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);
            }

        } else {

            // The initiating side at flag 0 sees cancel, pay, and chat through chat1 rather than
            // chat2.
            if(flag == 0){
                cancel1.setVisibility(View.VISIBLE);
                chat2.setVisibility(View.GONE);
                topay.setVisibility(View.VISIBLE);
                chat1.setVisibility(View.VISIBLE);
                accpet.setVisibility(View.GONE);
                cancel2.setVisibility(View.GONE);
                no1.setVisibility(View.GONE);
                no2.setVisibility(View.GONE);
                yes1.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);
            }else if(flag == 1){
                // At flag 1 the initiating side can cancel and chat while it waits for the other
                // side.
                cancel1.setVisibility(View.VISIBLE);
                chat2.setVisibility(View.VISIBLE);
                topay.setVisibility(View.GONE);
                chat1.setVisibility(View.GONE);
                accpet.setVisibility(View.GONE);
                cancel2.setVisibility(View.GONE);

                no1.setVisibility(View.GONE);
                no2.setVisibility(View.GONE);
                yes1.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);
            }else if(flag == 2){
                // At flag 2 the initiating side gets cancel plus its member-side confirm and
                // no-confirm buttons.
                cancel1.setVisibility(View.VISIBLE);
                chat1.setVisibility(View.VISIBLE);
                no1.setVisibility(View.VISIBLE);
                yes1.setVisibility(View.VISIBLE);

                no2.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                cancel2.setVisibility(View.GONE);
                chat2.setVisibility(View.GONE);
                accpet.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);

            }else if(flag == 7){
                // Flag 7 shows the same confirm pair, but cancel is hidden.
                cancel1.setVisibility(View.GONE);
                chat1.setVisibility(View.VISIBLE);
                no1.setVisibility(View.VISIBLE);
                yes1.setVisibility(View.VISIBLE);

                no2.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                cancel2.setVisibility(View.GONE);
                chat2.setVisibility(View.GONE);
                accpet.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);

            }else if(flag == 9 || flag == 11){
                // Flags 9 and 11 show chat and the review entry.
                cancel1.setVisibility(View.GONE);
                chat2.setVisibility(View.VISIBLE);
                no1.setVisibility(View.GONE);
                yes1.setVisibility(View.GONE);
                no2.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                cancel2.setVisibility(View.GONE);
                chat1.setVisibility(View.GONE);
                accpet.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.VISIBLE);

            }else{
                //其它  聊天
                cancel1.setVisibility(View.GONE);
                // The remaining flags on this side, including 6, 8 and 13, show chat only.
                chat2.setVisibility(View.VISIBLE);
                no1.setVisibility(View.GONE);
                yes1.setVisibility(View.GONE);
                no2.setVisibility(View.GONE);
                yes2.setVisibility(View.GONE);
                cancel2.setVisibility(View.GONE);
                chat1.setVisibility(View.GONE);
                accpet.setVisibility(View.GONE);
                topay.setVisibility(View.GONE);
                impressView.setVisibility(View.GONE);
            }




        }


        // Clearing first keeps a reload from stacking a second copy of the timeline under the old
        // one.
        mainLayout.removeAllViews();
        // Entries are added newest first: each branch appends the latest event, then earlier ones
        // down to additem1, the creation entry. For example, flag 6 lists entries 5, 4, 3, 2, 1. A
        // flag with no branch here, such as 14, leaves the timeline empty.
        if (flag == 0) {
            additem1();
        } else if (flag == 1) {
            additem2();
            additem1();
        } else if (flag == 2) {
            additem4();
            additem3();
            additem2();
            additem1();
        } else if (flag == 3) {
            additem9();
            additem2();
            additem1();
        } else if (flag == 4 || flag == 5 || flag == 12) {
            // Flags 4, 5 and 12 show only the expiry entry, without the creation entry that flag
            // 10 adds after it.
            additem10();
        } else if (flag == 6) {
            additem5();
            additem4();
            additem3();
            additem2();
            additem1();
        } else if (flag == 7) {
            additem6();
            additem4();
            additem3();
            additem2();
            additem1();
        } else if (flag == 8) {
            additem11();
            additem4();
            additem3();
            additem2();
            additem1();
        } else if (flag == 9 || flag == 11) {
            additem7();
            additem4();
            additem3();
            additem2();
            additem1();
        } else if (flag == 10) {
            additem10();
            additem1();
        } else if (flag == 13) {
            additem8();
            additem7();
            additem4();
            additem3();
            additem2();
            additem1();
        }


    }

    /**
     * Each additem method inflates one order_item_msg row without a parent, fills it with a
     * timestamp from mainObject and a message, and appends it to mainLayout. The order of the
     * calls is therefore the display order.
     */
    private void additem1() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        // createTime, 0 when absent, dates the creation entry.
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("createTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("订单生成，待付款");

        mainLayout.addView(itemLayout);

    }

    /**
     * Dated by payTime. The wording switches on isMe, so each side reads that the other party's
     * confirmation is pending and where the payment is refunded on refusal.
     */
    private void additem2() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("payTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        if (isMe) {
            con.setText("对方已成功发出要约，等待您的确认，若您拒绝，支付的款项将退回到对方的账号");
        } else {
            con.setText("您已成功发出要约，等待对方确认，若对方拒绝，支付的款项将退回到您的账号");
        }

        mainLayout.addView(itemLayout);
    }

    /**
     * Dated by replyTime, the same field that additem4 and additem9 read, so these entries show
     * one timestamp.
     */
    private void additem3() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("replyTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("已接受，订单生效");

        mainLayout.addView(itemLayout);
    }

    /**
     * Dated by replyTime as well; it appears for every flag that has reached the in-service stage.
     */
    private void additem4() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("replyTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("服务进行中，");
        mainLayout.addView(itemLayout);
    }

    /**
     * Dated by memberFinishTime, shared with additem7 and additem11. The text again depends on
     * isMe.
     */
    private void additem5() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("memberFinishTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        if (isMe) {
            con.setText("对方操作“对方爽约”,等待您的操作");

        } else {
            con.setText("您操作“对方爽约”,等待对方的操作");
        }

        mainLayout.addView(itemLayout);
    }

    /**
     * Dated by toMemberFinishTime, the only entry to read that field; it is listed only for flag
     * 7.
     */
    private void additem6() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("toMemberFinishTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        if (isMe) {
            con.setText("您已操作“已准时赴约”,等待对方操作");

        } else {
            con.setText("对方已操作“已准时赴约”,等待您的操作");
        }

        mainLayout.addView(itemLayout);

    }

    /**
     * Listed for flags 9, 11 and 13, directly above the in-service entry.
     */
    private void additem7() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("memberFinishTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("服务已经完成，等待评价");

        mainLayout.addView(itemLayout);
    }

    /**
     * Dated by sysFinishTime and listed only for flag 13, above additem7.
     */
    private void additem8() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("sysFinishTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("评价完毕");

        mainLayout.addView(itemLayout);

    }

    /**
     * Used only for flag 3, above the pay and creation entries.
     */
    private void additem9() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("replyTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("邀约被拒绝，订单失效");

        mainLayout.addView(itemLayout);
    }

    /**
     * Dated by endTime and used for flags 4, 5, 10 and 12.
     */
    private void additem10() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("endTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("订单失效");

        mainLayout.addView(itemLayout);
    }

    /**
     * Used only for flag 8, above the in-service entries.
     */
    private void additem11() {
        View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.order_item_msg, null);

        TextView time = (TextView) itemLayout.findViewById(R.id.order_item_time);
        time.setText(DateUtil.getDateTimeStr(mainObject.optLong("memberFinishTime")));

        TextView con = (TextView) itemLayout.findViewById(R.id.order_item_con);
        con.setText("双方已经不同意，订单进入申诉");

        mainLayout.addView(itemLayout);
    }

    /**
     * The order id comes from the host activity's intent, not from fragment arguments, so the
     * activity must be started with an id extra. The first fetch starts here.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        id = getActivity().getIntent().getStringExtra("id");
        getDatas();
    }

    /**
     * Any child screen returning RESULT_OK triggers a reload. requestCode is not checked, and
     * every launch in this class uses 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            getDatas();
        }


    }

    /**
     * 获取数据
     */
    private void getDatas() {
        // Sends orderId inside a JSON string carried in a form field named json, the request shape
        // every call in this class uses.
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/order/getOrderDetail", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // The callback's datas is cast to JsonBaseBean, and ret 0 is treated as success.
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    // The order sits under data in the reply, and it replaces mainObject as a
                    // whole.
                    mainObject = data.getJsonData().optJSONObject("data");

                    // initview runs only when loadingContent() returns true; otherwise the new
                    // data is stored but not drawn.
                    if (loadingContent()) {
                        initview();
                    }

                } else {
                    // On a nonzero ret only the server message is shown, and mainObject and the
                    // screen keep their previous state.
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            }
        });


    }

    /**
     * Bound to accpet and sends only the order id. Like every action method here, it shows the
     * server message whatever ret is and reloads on ret 0, so the new flag redraws buttons,
     * progress and timeline.
     */
    private void acceptOrder() {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/order/acceptOrder", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {

                    getDatas();
                }
            }
        });

    }

    /**
     * Bound to yes1 and posts the member-side confirmation with just the order id.
     */
    private void memberConfirm() {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/order/memberConfirm", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());

                if (data.getRet() == 0) {
                    getDatas();
                }
            }
        });

    }

    /**
     * Bound to no1 and posts the member-side refusal with just the order id.
     */
    private void memberNoConfirm() {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/order/memberNoConfirm", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());

                if (data.getRet() == 0) {
                    getDatas();
                }
            }
        });

    }

    /**
     * Bound to yes2 and posts the to-member confirmation with just the order id.
     */
    private void toMemberConfirm() {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/order/toMemberConfirm", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    getDatas();
                }
            }
        });

    }

    /**
     * Bound to no2. Besides the id, it always sends the same fixed cancelMemo text.
     */
    private void toMemberNoConfirm() {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", id);
            params.put("cancelMemo", "临时有事");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/order/toMemberNoConfirm", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    getDatas();
                }
            }
        });

    }

    /**
     * memberId is set in initview. The button listeners that call this are attached in
     * initStatusView, which initview calls, so a counterpart is known by the time this runs.
     */
    private void toChat() {

        SessionHelper.startP2PSession(getActivity(), memberId);

    }

    /**
     * Bound to cancel2. Unlike the other requests, it starts from the JSON object returned by
     * RequestObject.getJsonMapMemberId instead of an empty one, then adds the order id and a fixed
     * cancelMemo text.
     */
    private void refuseOrCancelOrder() {
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        try {
            params.put("orderId", id);
            params.put("cancelMemo", "拒绝邀约");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<String, String>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/order/refuseOrCancelOrder", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    getDatas();
                }
            }
        });

    }


}
