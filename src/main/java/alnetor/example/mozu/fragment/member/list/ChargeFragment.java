/*
 * Lets a member pick a recharge amount and a payment method, asks the server to create a recharge
 * order, then hands the reply to Alipay or WeChat Pay. The five amount check boxes and their row
 * layouts share the money and txt fields, and cleanState keeps only one amount checked. The two
 * method check boxes and their rows keep type at 1 or 2. The charge button needs a method to be
 * checked, then charge() checks the amount and posts the order. Success on either payment path
 * ends the host activity with RESULT_OK, through result() for Alipay or through the broadcast
 * receiver for WeChat.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.tool.alipayTool;
import alnetor.example.mozu.tool.weixin.WeiXinTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class ChargeFragment extends LoadingFragment implements alipayTool.alipayResult {
    /**
     * Shows the chosen amount as text, and is cleared whenever an amount box is unchecked.
     */
    TextView txt;
    CheckBox box1, box2, box3, box4, box5, box6, box7;
    /**
     * Set by box6/box7 and by their rows. Unchecking a method box does not reset it, so it can
     * keep its last value with neither box checked.
     */
    int type = 1;//1支付宝  2微信
    /**
     * Chosen amount in yuan, starting at 100. Any amount box that gets unchecked sets it to 0,
     * which charge() rejects.
     */
    int money = 100;
    String out_trade;

    public ChargeFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_charge, container, false);
        root.findViewById(R.id.charge_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks at the boxes rather than at type, because type still holds 1 or 2 after
                // both method boxes are unchecked.
                if (!box6.isChecked() && !box7.isChecked()) {
                    ToastUtil.toast2_bottom(getActivity(), "请选择支付方式");
                } else {
                    charge();
                }
            }
        });
        txt = (TextView) root.findViewById(R.id.charge_txt);
        box1 = (CheckBox) root.findViewById(R.id.charge_radio1);
        box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // cleanState unchecks box1 itself and every other amount box, and the listeners
                // that run set money to 0 and clear txt. So the text and money are set after it
                // and box1 is checked again. Example: checking box1 while box3 is checked ends
                // with money 100 and text ￥100元.
                if (box1.isChecked()) {
                    cleanState();
                    txt.setText("￥100元");
                    box1.setChecked(true);
                    money = 100;
                } else {
                    money = 0;
                    txt.setText("");
                }
            }
        });
        box2 = (CheckBox) root.findViewById(R.id.charge_radio2);
        box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as box1, for 200.
                if (box2.isChecked()) {
                    cleanState();
                    txt.setText("￥200元");
                    box2.setChecked(true);
                    money = 200;
                } else {
                    money = 0;
                    txt.setText("");
                }
            }
        });
        box3 = (CheckBox) root.findViewById(R.id.charge_radio3);
        box3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as box1, for 500.
                if (box3.isChecked()) {
                    cleanState();
                    txt.setText("￥500元");
                    box3.setChecked(true);
                    money = 500;
                } else {
                    money = 0;
                    txt.setText("");
                }
            }
        });
        box4 = (CheckBox) root.findViewById(R.id.charge_radio4);
        box4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as box1, for 1000.
                if (box4.isChecked()) {
                    cleanState();
                    txt.setText("￥1000元");
                    box4.setChecked(true);
                    money = 1000;
                } else {
                    money = 0;
                    txt.setText("");
                }
            }
        });
        box5 = (CheckBox) root.findViewById(R.id.charge_radio5);
        box5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as box1, for 5000.
                if (box5.isChecked()) {
                    cleanState();
                    txt.setText("￥5000元");
                    box5.setChecked(true);
                    money = 5000;
                } else {
                    money = 0;
                    txt.setText("");
                }
            }
        });
        // Tapping a row selects its amount even when the box itself is not tapped.
        // setChecked(true) also runs that box's listener, which repeats the same reset and set.
        root.findViewById(R.id.charge_layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanState();
                txt.setText("￥100元");
                box1.setChecked(true);
                money = 100;
            }
        });
        root.findViewById(R.id.charge_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanState();
                txt.setText("￥200元");
                box2.setChecked(true);
                money = 200;
            }
        });
        root.findViewById(R.id.charge_layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanState();
                txt.setText("￥500元");
                box3.setChecked(true);
                money = 500;
            }
        });
        root.findViewById(R.id.charge_layout4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanState();
                txt.setText("￥1000元");
                box4.setChecked(true);
                money = 1000;
            }
        });
        root.findViewById(R.id.charge_layout5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanState();
                txt.setText("￥5000元");
                box5.setChecked(true);
                money = 5000;
            }
        });

        box6 = (CheckBox) root.findViewById(R.id.charge_radio6);
        box7 = (CheckBox) root.findViewById(R.id.charge_radio7);
        // Checking one method box unchecks the other, so at most one stays checked. Unchecking
        // leaves type as it is.
        box6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type = 1;
                    box7.setChecked(false);
                }
            }
        });
        box7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type = 2;
                    box6.setChecked(false);
                }
            }
        });
        // Row taps uncheck the other method box first and then check this one, so type ends at
        // this row's value.
        root.findViewById(R.id.charge_layout6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                box7.setChecked(false);
                box6.setChecked(true);
            }
        });
        root.findViewById(R.id.charge_layout7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                box6.setChecked(false);
                box7.setChecked(true);
            }
        });
        return root;
    }

    /**
     * Unchecks all five amount boxes. Each amount listener that runs sets money to 0 and clears
     * txt, so callers must set money and the text after calling this.
     */
    private void cleanState() {
        box1.setChecked(false);
        box2.setChecked(false);
        box3.setChecked(false);
        box4.setChecked(false);
        box5.setChecked(false);
    }

    /**
     * 充值
     */
    private void charge() {
        // Catches the money of 0 left by an unchecked amount box, since every offered amount is at
        // least 100.
        if (money < 100) {
            ToastUtil.toast2_bottom(getActivity(), "请选择充值金额！");
            return;
        } else {
            // The request JSON starts from the member object supplied by RequestObject and gains
            // type and money. The whole object is then sent as the single form field "json".
            JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
            try {
                params.put("type", type);
                params.put("money", money);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //网络请求
            Map<String, String> param = new HashMap<String, String>();
            param.put("json", params.toString());
            RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/recharge/recharge",
                    param);
            HttpUtil.getInstance(getActivity()).doPost(object, "", false, new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(TransmitData datas) {
                    JsonBaseBean data = (JsonBaseBean) datas.datas;
                    // ret 0 means the order was created. Any other ret only shows the server's
                    // message.
                    if (data.getRet() == 0) {//成功
                        if (type == 0) {
                            ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else if (type == 1) {//支付宝支付
                            // For Alipay, the reply's data object carries the info and sign
                            // strings given to the pay tool. The outcome comes back through
                            // result() and failure().
                            JSONObject object = data.getJsonData().optJSONObject("data");
                            alipayTool tool = new alipayTool();
                            tool.setalipayResultListener(ChargeFragment.this);
                            tool.pay(getActivity(), object.optString("info"), object.optString("sign"));
                        } else if (type == 2) {//微信支付
                            // For WeChat, ten fields of the reply's data object are passed to
                            // WeiXinTool in this fixed order before pay() is called.
                            JSONObject payobject = data.getJsonData().optJSONObject("data");
                            WeiXinTool tool = new WeiXinTool(getActivity());
                            tool.setData(payobject.optString("appid"), payobject.optString("body"),
                                    payobject.optString("mch_id"), payobject.optString("nonce_str"),
                                    payobject.optString("out_trade_no"), payobject.optString("spbill_create_ip"),
                                    payobject.optString("total_fee"), payobject.optString("trade_type"),
                                    payobject.optString("sign"), payobject.optString("notify_url"));
                            // The receiver is registered before pay() so that the "weixin"
                            // broadcast carrying the result is caught. On Android 13 (TIRAMISU)
                            // and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
                            // out.
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("weixin");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                getActivity().registerReceiver(new MyBroadcastReceiver(), intentFilter,
                                        Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                getActivity().registerReceiver(new MyBroadcastReceiver(), intentFilter);
                            }
                            tool.pay();
                        }
                    } else {
                        ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void result(int result) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void failure() {

    }

    /**
     * Handles the "weixin" action and turns errCode into the outcome shown to the member.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        public MyBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode reads as 0 and so counts as success. Codes other than 0, -1 and -2
            // show nothing.
            int code = intent.getIntExtra("errCode", 0);
            if (code == 0)// 成功
            {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                ToastUtil.toast2_bottom(getActivity(), "支付成功");
            } else if (code == -1)// 错误
            {
                ToastUtil.toast2_bottom(getActivity(), "支付失败");
            } else if (code == -2)// 用户取消
            {
                ToastUtil.toast2_bottom(getActivity(), "支付失败!");
            }
        }
    }
}
