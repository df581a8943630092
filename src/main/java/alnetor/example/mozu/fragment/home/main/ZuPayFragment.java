/*
 * Shows the payment screen for a created order, using the order JSON in the "data" extra: avatar,
 * nickname, type, unit price and a total of orderPrice times orderStep. Three checkboxes act as a
 * single choice that sets type to 0, 1 or 2. pay posts orderId and payType to the payOrder
 * endpoint. On ret 0, type 0 finishes at once, type 1 hands the server's info and sign to
 * alipayTool, and type 2 passes the server's fields to WeiXinTool and waits for a "weixin"
 * broadcast carrying errCode. On every success path the activity finishes with RESULT_OK, and the
 * receiver, if one was registered, is released in onDestroy.
 */
package alnetor.example.mozu.fragment.home.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.tool.alipayTool;
import alnetor.example.mozu.tool.weixin.WeiXinTool;
import alnetor.example.mozu.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/****************
 * 该类主要用于  租   界面
 *
 */
public class ZuPayFragment extends LoadingFragment implements alipayTool.alipayResult{

    public ZuPayFragment() {
        super(true);
    }

    /**
     * Holds the chosen payment method (0, 1 or 2) and is sent as payType. The local TextView named
     * type below hides this field, which is why the listeners write ZuPayFragment.this.type.
     */
    int type;
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zu_pay, container,
                false);
        view.findViewById(R.id.zu_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most one box can be checked because of the listeners below, so this only
                // blocks paying with none selected.
                if(!box1.isChecked()&&!box2.isChecked()&&!box3.isChecked())
                {
                    ToastUtil.toast2_bottom(getActivity(),"请选择支付方式");
                }else {
                    pay();
                }
            }
        });
        // This is the createOrder response object forwarded by the order screen.
        String str=getActivity().getIntent().getStringExtra("data");
        JSONObject object= null;
        try {
            object = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoundImageView icon= (RoundImageView) view.findViewById(R.id.zu_pay_icon);
        ImageLoader.createImageLoader(getActivity()).displayImage(object.optString("toHeadImg"),icon,R.mipmap.loading,new ImageLoader.onloadListener() {
            @Override
            public boolean onloaded(ImageView im, Bitmap bm) {
                im.setImageBitmap(bm);
                return true;
            }
        });


        TextView name= (TextView) view.findViewById(R.id.zu_pay_name);
        name.setText(object.optString("toNickName"));

        TextView type= (TextView) view.findViewById(R.id.zu_pay_type);
        type.setText(object.optString("orderType"));
        // For example, orderPrice 30 and orderStep 3 give a total of 90. optInt gives 0 for a
        // missing key, and a fractional price such as 30.5 becomes 30.
        int money= object.optInt("orderPrice")*object.optInt("orderStep");

        TextView money1= (TextView) view.findViewById(R.id.zu_pay_money1);
        money1.setText("总价"+money);

        TextView money2= (TextView) view.findViewById(R.id.zu_pay_money2);
        money2.setText("单价￥"+object.optInt("orderPrice")+"/小时");


        // The orderId forwarded by the order screen, sent back as orderId in pay.
        id=getActivity().getIntent().getStringExtra("id");
         box1 = (CheckBox)view. findViewById(R.id.zu_main_box1);
         box2 = (CheckBox)view. findViewById(R.id.zu_main_box2);
         box3 = (CheckBox)view. findViewById(R.id.zu_main_box3);
        // Checking a box unchecks the other two. Those setChecked(false) calls re-enter the other
        // listeners, but their isChecked test fails, so nothing loops. Unchecking a box leaves
        // type at its last value.
        box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(box1.isChecked())
                {
                    box2.setChecked(false);
                    box3.setChecked(false);
                    ZuPayFragment.this.type=0;
                }
            }
        });
        box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(box2.isChecked())
                {
                    box1.setChecked(false);
                    box3.setChecked(false);
                    ZuPayFragment.this.type=1;
                }
            }
        });

        box3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(box3.isChecked())
                {
                    box2.setChecked(false);
                    box1.setChecked(false);
                    ZuPayFragment.this.type=2;
                }
            }
        });

        return view;
    }

    CheckBox box1;
    CheckBox box2;
    CheckBox box3;

    private void pay() {
        JSONObject object=RequestObject.getJsonMapMemberId(getActivity());
        try {
            object.put("orderId",id);
            // type is sent as a plain int: 0, 1 or 2.
            object.put("payType",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("json", object.toString());
        RequestObject requestSale = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/order/payOrder",
                map);
        HttpUtil.getInstance(getActivity())
                .doPost(requestSale, "", true, new HttpUtil.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(TransmitData datas) {
                        JsonBaseBean data = (JsonBaseBean) datas.datas;
                        if (data.getRet() == 0) {
                            JSONObject object=data.getJsonData().optJSONObject("data");
                          // Type 0 needs no third-party step: the server's message is shown and
                          // the screen closes with RESULT_OK.
                          if(type==0)
                          {
                              ToastUtil.toast2_bottom(getActivity(),data.getMsg());
                              getActivity().setResult(Activity.RESULT_OK);
                              getActivity().finish();
                          }else if(type==1)
                          {
                              alipayTool tool=new alipayTool();
                              // This fragment receives the result and failure callbacks from the
                              // tool.
                              tool.setalipayResultListener(ZuPayFragment.this);
                              tool.pay(getActivity(),object.optString("info"),object.optString("sign"));
                          }else if(type==2)
                          {
                              // Reads the same "data" object as object above. Its fields are
                              // passed to WeiXinTool in the order setData takes them.
                              JSONObject object1= data.getJsonData().optJSONObject("data");
                              WeiXinTool weiXinTool=new WeiXinTool(getActivity());
                              weiXinTool.setData(object1.optString("appid"),object1.optString("body"),object1.optString("mch_id"),
                                      object1.optString("nonce_str"),object1.optString("out_trade_no"),
                                      object1.optString("spbill_create_ip"),
                                      object1.optString("total_fee"),object1.optString("trade_type"),object1.optString("sign"),
                                      object1.optString("notify_url"));
                              IntentFilter filter=new IntentFilter();
                              filter.addAction("weixin");
                              // The receiver is created and registered only once, so paying again
                              // reuses the existing registration.
                              if(receiver==null)
                              {
                                  receiver=new MyBroadcastReceiver();
                                  getActivity().registerReceiver(receiver,filter);
                              }
                              weiXinTool.pay();
                          }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                        }
                    }
                });
    }

    String id;
    MyBroadcastReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if a WeChat payment was started, because the receiver is registered
        // only then.
        if(receiver!=null)
        {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void result(int i) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void failure() {

    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without errCode defaults to -1 and is reported as a failure. 0 means
            // success, -2 means cancelled, and any other code is ignored.
            int errorCode = intent.getIntExtra("errCode", -1);
            switch (errorCode) {
                case 0:
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    // finish() only schedules the close, so getActivity() still returns the
                    // activity for this toast.
                    Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    Toast.makeText(getActivity(), "取消支付", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }
}
