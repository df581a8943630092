/*
 * Pays for the membership type whose id arrives in the id extra. Three check boxes and their row
 * layouts act as one exclusive choice stored in type: 0 for coin balance, 1 for Alipay, 2 for
 * WeChat. The pay button requires one box to be checked, then posts rechargeTypeId and payType. On
 * ret 0, type 0 completes at once; type 1 passes the response to alipayTool, whose result callback
 * completes; type 2 passes it to WeiXinTool, and completion arrives as a "weixin" broadcast.
 * Completion sets MyGlobal.isVIP, returns RESULT_OK and finishes the activity.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.global.MyGlobal;
import alnetor.example.mozu.tool.alipayTool;
import alnetor.example.mozu.tool.weixin.WeiXinTool;

import org.json.JSONException;
import org.json.JSONObject;

public class Vip2Fragment extends LoadingFragment implements alipayTool.alipayResult
{
    public Vip2Fragment()
    {
        super(true);
    }

    CheckBox box1;
    CheckBox box2;
    CheckBox box3;
    /**
     * The rechargeTypeId for the chosen membership type, passed in through the intent.
     */
    String id;

    /**
     * Whenever the pay button's check passes, type matches the checked box, because each box's
     * listener sets type whenever that box becomes checked.
     */
    int type = 0;//0：零币 1：支付宝 2：微信
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        id = getActivity().getIntent().getStringExtra("id");
        View root = inflater.inflate(R.layout.fragment_vip2, container, false);

        box1 = (CheckBox)root.findViewById(R.id.zu_main_box1);
        box2 = (CheckBox)root.findViewById(R.id.zu_main_box2);
        box3 = (CheckBox)root.findViewById(R.id.zu_main_box3);

        box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the change to checked does anything. Unchecking a box leaves type
                // unchanged, and the pay button then blocks payment until a box is checked again.
                // The setChecked(false) calls fire the other listeners, which do nothing because
                // those boxes end up unchecked.
                if(box1.isChecked())
                {
                    box2.setChecked(false);
                    box3.setChecked(false);
                    type = 0;
                }
            }
        });

        box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(box2.isChecked())
                {
                    box1.setChecked(false);
                    box3.setChecked(false);
                    type = 1;
                }
            }
        });


        box3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(box3.isChecked())
                {
                    box1.setChecked(false);
                    box2.setChecked(false);
                    type = 2;
                }
            }
        });

        // A tap on the row does the same as checking its box directly; box1's listener also fires
        // and sets type to 0 again.
        root.findViewById(R.id.vip2_layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box1.setChecked(true);
                box2.setChecked(false);
                box3.setChecked(false);
                type = 0;
            }
        });

        root.findViewById(R.id.vip2_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box1.setChecked(false);
                box2.setChecked(true);
                box3.setChecked(false);

                type = 1;
            }
        });

        root.findViewById(R.id.vip2_layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box1.setChecked(false);
                box2.setChecked(false);
                box3.setChecked(true);

                type = 2;
            }
        });

        root.findViewById(R.id.vip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three boxes can be unchecked if the user clears the current box directly, or
                // if no box was ever checked.
                if (!box1.isChecked() && !box2.isChecked() && !box3.isChecked())
                {
                    ToastUtil.toast2_bottom(getActivity(), "请选择支付方式");
                }
                else
                {
                    charge();
                }
            }
        });
        return root;
    }
    private void charge() {

        JSONObject jsonObject = RequestObject.getJsonMapMemberId(getActivity());
        try
        {
            jsonObject.put("rechargeTypeId", id);
            // payType is sent as the integer itself, for example 2 for WeChat.
            jsonObject.put("payType", type);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("json", jsonObject.toString());


        RequestObject requestObject = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/recharge/openMember", map);
        HttpUtil.getInstance(getActivity()).doPost(requestObject, "", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean jsonBaseBean = (JsonBaseBean)datas.datas;
                // A ret other than 0 only shows the server's message and keeps the screen open.
                if(jsonBaseBean.getRet() == 0)
                {
                    if(type == 0)
                    {//零币支付
                        // Payment from the coin balance is settled by this request alone, so the
                        // screen completes right away.
                        ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
                        MyGlobal.isVIP = true;
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    else if(type == 1)
                    {
                        // For Alipay, the response's data object supplies info and sign, which go
                        // straight to alipayTool.pay with this fragment as the result listener.
                        JSONObject object = jsonBaseBean.getJsonData().optJSONObject("data");
                        alipayTool alipayTool = new alipayTool();
                        alipayTool.setalipayResultListener(Vip2Fragment.this);
                        alipayTool.pay(getActivity(), object.optString("info"), object.optString("sign"));
                    }
                    else if(type == 2)
                    {
                        JSONObject payobject = jsonBaseBean.getJsonData().optJSONObject("data");

                        WeiXinTool weiXinTool = new WeiXinTool(getActivity());
                        // The ten WeChat fields are copied by key from the data object; optString
                        // gives an empty string for any key that is absent.
                        weiXinTool.setData(payobject.optString("appid"), payobject.optString("body"),payobject.optString("mch_id"),payobject.optString("nonce_str"),payobject.optString("out_trade_no"),payobject.optString("spbill_create_ip"),payobject.optString("total_fee"),payobject.optString("trade_type"),payobject.optString("sign"),payobject.optString("notify_url"));

                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("weixin");
                        // The receiver is registered before pay() so that the "weixin" broadcast
                        // carrying errCode is caught when payment ends. Each WeChat attempt
                        // registers a new receiver on the activity.
                        getActivity().registerReceiver(new MyBroadcastReceiver(), intentFilter);

                        weiXinTool.pay();
                    }
                }
                else
                {
                    ToastUtil.toast2_bottom(getActivity(), jsonBaseBean.getMsg());
                }
            }
        });
    }

    /**
     * Reacts to the "weixin" broadcast by its errCode. 0 completes the purchase the same way as
     * coin payment, -1 and -2 each show a failure toast, and any other code does nothing. A
     * broadcast with no errCode defaults to 0 and therefore counts as success.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int errCode = intent.getIntExtra("errCode", 0);
            if(errCode == 0)
            {
                MyGlobal.isVIP = true;
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                ToastUtil.toast2_bottom(getActivity(), "支付成功");
            }
            else if(errCode == -1)
            {
                ToastUtil.toast2_bottom(getActivity(), "支付失败");
            }
            else if(errCode == -2)
            {
                ToastUtil.toast2_bottom(getActivity(), "支付失败!");
            }
        }
    }

    @Override
    public void result(int result) {
        MyGlobal.isVIP = true;
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void failure() {

    }
}
