/*
 * Lets the user pick a gift amount and a payment type, then posts them and finishes the payment
 * flow. The amount comes either from six preset text buttons or from a typed number confirmed with
 * the keyboard's done action. The type comes from three checkboxes that act as one choice. Both
 * choices are kept in the price and type fields, and submit() reads them when the button is
 * tapped. On a ret of 0, type 0 finishes the activity at once. Type 1 hands the returned info and
 * sign to alipayTool, and type 2 hands the returned fields to WeiXinTool and waits for a "weixin"
 * broadcast with the outcome.
 */
package alnetor.example.mozu.fragment.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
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

public class HongbaoFragment extends LoadingFragment implements alipayTool.alipayResult
{
    /**
     * The six preset amount buttons; a tap sets price to 1, 21, 66, 99, 188 or 520 for txt1
     * through txt6 and highlights only that button.
     */
    TextView txt1,txt2,txt3,txt4,txt5,txt6;
    EditText editText;
    CheckBox box1,box2,box3;
    String id ;
    /**
     * Sent unchanged as giftValue. It stays 0 until a preset is tapped or a typed amount is
     * confirmed.
     */
    int price = 0;
    /**
     * Set to 0, 1 or 2 by box1, box2 or box3 and sent as payType. It also selects the branch taken
     * in the response handler. Being an int field it starts at 0, so a submit with no box ever
     * checked takes the type 0 path.
     */
    int type;

    public HongbaoFragment(){
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.fragment_hongbao, container, false);

        // Read from the host activity's intent and sent as toMemberId. When the extra is absent it
        // is null, and org.json's put then removes the key rather than storing it.
        id = getActivity().getIntent().getStringExtra("id");

        editText = root.findViewById(R.id.hongbao_edit);
        txt1 = root.findViewById(R.id.hongbao_txt1);
        txt2 = root.findViewById(R.id.hongbao_txt2);
        txt3 = root.findViewById(R.id.hongbao_txt3);
        txt4 = root.findViewById(R.id.hongbao_txt4);
        txt5 = root.findViewById(R.id.hongbao_txt5);
        txt6 = root.findViewById(R.id.hongbao_txt6);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean flag = false;
                // Only the done action updates price. Typing without pressing done leaves the
                // previous price in place, and other actions return false so their default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Clears every preset highlight so the typed amount is the only visible
                    // choice.
                    reViewStatus();
                    try {
                        // Surrounding spaces are trimmed first, so " 88 " gives 88. Text such as
                        // "8.5" or "abc" makes parseInt throw and falls to the catch below.
                        price = Integer.parseInt(editText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // an empty or too long amount chooses none
                        price = 0;
                    }
                    // Returning true marks the done action as handled.
                    flag = true;
                }
                return flag;
            }
        });

        // Every preset handler follows the same order: drop edit focus, reset all six buttons, set
        // price, then highlight the tapped one. Resetting before highlighting keeps exactly one
        // button marked, and the typed text is left visible while price is overwritten.
        txt1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editText.clearFocus();

                reViewStatus();
                price = 1;
                txt1.setTextColor(getResources().getColor(R.color.white));
                txt1.setBackgroundResource(R.drawable.hongbao_btn2);
            }
        });

        txt2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editText.clearFocus();

                reViewStatus();
                price = 21;
                txt2.setTextColor(getResources().getColor(R.color.white));
                txt2.setBackgroundResource(R.drawable.hongbao_btn2);
            }
        });

        txt3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editText.clearFocus();

                reViewStatus();
                price = 66;
                txt3.setTextColor(getResources().getColor(R.color.white));
                txt3.setBackgroundResource(R.drawable.hongbao_btn2);
            }
        });

        txt4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editText.clearFocus();

                reViewStatus();
                price = 99;
                txt4.setTextColor(getResources().getColor(R.color.white));
                txt4.setBackgroundResource(R.drawable.hongbao_btn2);
            }
        });

        txt5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editText.clearFocus();

                reViewStatus();
                price = 188;
                txt5.setTextColor(getResources().getColor(R.color.white));
                txt5.setBackgroundResource(R.drawable.hongbao_btn2);
            }
        });

        txt6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editText.clearFocus();

                reViewStatus();
                price = 520;
                txt6.setTextColor(getResources().getColor(R.color.white));
                txt6.setBackgroundResource(R.drawable.hongbao_btn2);
            }
        });

        box1 = root.findViewById(R.id.zu_main_box1) ;
        box2 = root.findViewById(R.id.zu_main_box2) ;
        box3 = root.findViewById(R.id.zu_main_box3) ;

        box1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // Unchecking the other two boxes fires their listeners, but those see isChecked()
                // false and do nothing, so there is no loop. Unchecking a box by hand also changes
                // nothing, so type keeps its last value even when no box is checked.
                if (box1.isChecked()){
                    box2.setChecked(false);
                    box3.setChecked(false);
                    type = 0 ;
                }
            }
        });
        box2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (box2.isChecked()){
                    box1.setChecked(false);
                    box3.setChecked(false);
                    type = 1 ;
                }
            }
        });
        box3.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (box3.isChecked()){
                    box1.setChecked(false);
                    box2.setChecked(false);
                    type = 2 ;
                }
            }
        });

        root.findViewById(R.id.hongbao_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submit();
            }
        });

        return root;
    }

    /**
     * Returns all six preset buttons to the normal text colour and the hongbao_btn1 background. It
     * runs before any single choice is highlighted, and also after a typed amount is confirmed.
     */
    private void reViewStatus(){
        txt1.setTextColor(getResources().getColor(R.color.txt_nomal));
        txt1.setBackgroundResource(R.drawable.hongbao_btn1);
        txt2.setTextColor(getResources().getColor(R.color.txt_nomal));
        txt2.setBackgroundResource(R.drawable.hongbao_btn1);
        txt3.setTextColor(getResources().getColor(R.color.txt_nomal));
        txt3.setBackgroundResource(R.drawable.hongbao_btn1);
        txt4.setTextColor(getResources().getColor(R.color.txt_nomal));
        txt4.setBackgroundResource(R.drawable.hongbao_btn1);
        txt5.setTextColor(getResources().getColor(R.color.txt_nomal));
        txt5.setBackgroundResource(R.drawable.hongbao_btn1);
        txt6.setTextColor(getResources().getColor(R.color.txt_nomal));
        txt6.setBackgroundResource(R.drawable.hongbao_btn1);
    }

    private void submit(){

        JSONObject params = new JSONObject();
        try
        {
            // The sender's member id comes from the stored session via SessionUtils.
            params.put("fromMemberId", SessionUtils.extractMemberId(getActivity()));
            params.put("toMemberId", id);
            params.put("giftValue", price);
            params.put("payType", type);
        }
        catch (JSONException e)
        {
            // A failed put is only logged. The request is still sent with whatever keys were added
            // before the failure.
            e.printStackTrace();
        }

        Map<String, String> param = new HashMap<>();
        // The whole JSON object travels as one string under the "json" form field, not as separate
        // form fields.
        param.put("json", params.toString());

        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/gift/redPacket", param);

        // The Chinese text is the progress message HttpUtil is given while the POST runs. The
        // callback below receives the parsed response as a JsonBaseBean in datas.datas.
        HttpUtil.getInstance(getActivity()).doPost(object, "正在送礼...", true, new HttpUtil.GetTaskCallBack()
        {
            @Override
            public void onTaskPostExecute(TransmitData datas)
            {
                JsonBaseBean baseBean = (JsonBaseBean)datas.datas;
                if (baseBean.getRet() == 0){
                    // Type 0 has no external payment step, so a successful response alone finishes
                    // the activity with RESULT_OK.
                    if (type == 0){
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    else if (type == 1){
                        // Both pay strings come from the response's "data" object. Because this
                        // fragment is registered as the listener, the outcome arrives through
                        // result() or failure().
                        JSONObject data  = baseBean.getJsonData().optJSONObject("data");
                        alipayTool tool = new alipayTool();
                        tool.setalipayResultListener(HongbaoFragment.this);
                        tool.pay(getActivity() ,data.optString("info") ,data.optString("sign") );
                    }
                    else if (type == 2){
                        JSONObject payobject = baseBean.getJsonData().optJSONObject("data");
                        WeiXinTool tool = new WeiXinTool(getActivity());
                        // The ten fields are passed in this fixed order. optString yields an empty
                        // string for any key the response lacks.
                        tool.setData(payobject.optString("appid") ,
                                payobject.optString("body") ,
                                payobject.optString("mch_id") ,
                                payobject.optString("nonce_str") ,
                                payobject.optString("out_trade_no") ,
                                payobject.optString("spbill_create_ip") ,
                                payobject.optString("total_fee") ,
                                payobject.optString("trade_type") ,
                                payobject.optString("sign") ,
                                payobject.optString("notify_url")
                        );

                        // The receiver is registered before tool.pay() so it is already listening
                        // when the "weixin" broadcast reports the outcome.
                        IntentFilter intentFilter = new IntentFilter() ;
                        intentFilter.addAction("weixin") ;
                        // On API 33 and later the three-argument form marks the receiver not
                        // exported, so broadcasts from other apps do not reach it. Older versions
                        // use the two-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            getActivity().registerReceiver(new MyBroadcastReceiver() , intentFilter , Context.RECEIVER_NOT_EXPORTED) ;
                        } else {
                            getActivity().registerReceiver(new MyBroadcastReceiver() , intentFilter) ;
                        }

                        tool.pay();
                    }
                }
                else
                    ToastUtil.toast2_bottom(getActivity() , baseBean.getMsg());
            }
        });
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            // A missing errCode extra defaults to 0 and is therefore treated as success.
            int error = data.getIntExtra("errCode" , 0) ;
            // A code of 0 finishes the activity with RESULT_OK and then shows a toast. Codes -1
            // and -2 only show a toast and leave the screen open. Any other code is ignored.
            if(error == 0) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                ToastUtil.toast2_bottom(getActivity() , "支付成功") ;

            } else if(error == -1) {
                ToastUtil.toast2_bottom(getActivity() , "支付失败") ;
            } else if(error == -2) {
                ToastUtil.toast2_bottom(getActivity() , "支付失败!") ;
            }
        }
    }

    /**
     * The numeric result is not read. Any call marks MyGlobal.isVIP true and finishes the activity
     * with RESULT_OK.
     */
    @Override
    public void result(int result)
    {
        MyGlobal.isVIP = true;
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * A failure from alipayTool leaves the activity open and shows nothing.
     */
    @Override
    public void failure()
    {

    }
}
