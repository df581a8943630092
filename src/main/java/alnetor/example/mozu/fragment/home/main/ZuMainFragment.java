/*
 * Collects an order for one offer: a start time from a date-time dialog, a duration step from a
 * selection dialog built from the "unit" extra, and an address returned by a location screen. The
 * listeners and onActivityResult store their picks in timeStr, orderStep and addressStr, which
 * submit checks in that order before anything is sent. A valid order is posted as one JSON form
 * field to the createOrder endpoint. On success the returned order opens the payment fragment and
 * this activity finishes.
 */
package alnetor.example.mozu.fragment.home.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.dialog.DateAndTimePickDialog;
import alnetor.example.mozu.dialog.SelectDialog;

import org.json.JSONException;
import org.json.JSONObject;

/****************
 * 该类主要用于  租   界面
 *
 */
public class ZuMainFragment extends LoadingFragment {

    public ZuMainFragment() {
        super(true);
    }


    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zu_main, container,
                false);
        initViews(view);
        return view;
    }

    /**
     * Filled from the extras set by the offer list: id is the offer's letId, and msg is its
     * letType shown as the heading.
     */
    String msg;
    String id;
    String toMemberId;
    String unit;
    private void initViews(View view) {
        id = getActivity().getIntent().getStringExtra("id");
        msg=getActivity().getIntent().getStringExtra("msg");
        unit=getActivity().getIntent().getStringExtra("unit");
        toMemberId=getActivity().getIntent().getStringExtra("toMemberId");
        TextView msg_txt= (TextView) view.findViewById(R.id.zu_main_msg);
        msg_txt.setText(msg);

        final TextView time_long= (TextView) view.findViewById(R.id.zu_main_time_long);
        final TextView time_start= (TextView) view.findViewById(R.id.zu_main_time_start);
        view.findViewById(R.id.zu_time_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateAndTimePickDialog dtPickDialog = new DateAndTimePickDialog(
                        getActivity());
                // timeStr is only ever set here, and submit sends it unchanged as orderTime.
                dtPickDialog.setListener(new DateAndTimePickDialog.dateTimeListener() {
                    @Override
                    public void getTime(String t) {
                        time_start.setText(t);
                        timeStr=t;
                    }
                });
                dtPickDialog.dateTimePicKDialog();
            }
        });
        view.findViewById(R.id.zu_time_long).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unit is passed straight to the dialog, which builds its options from it.
                SelectDialog dialog=new SelectDialog(getActivity(),unit);
                dialog.setDialogCallback(new SelectDialog.Dialogcallback() {
                    @Override
                    public void onSelected(int p, String s) {
                        time_long.setText(s);
                        // orderStep is one-based: the first option (p=0) gives 1, and p=2 gives 3.
                        // It stays 0 until a pick, which submit rejects.
                        orderStep=p+1;
                    }
                });
                dialog.show();
            }
        });
        addressTxt= (TextView) view.findViewById(R.id.zu_main_address);
        view.findViewById(R.id.zu_main_address_layout).setOnClickListener(new View.OnClickListener()
                                                                          {
                                                                              @Override
                                                                              public void onClick(View arg0)
                                                                              {
                                                                                  Intent intent=new Intent(getActivity(), DetailActivity.class);
                                                                                  intent.putExtra("fragment_index",DetailActivity.FRAGMENT_LOCATION2);
                                                                                  intent.putExtra("title","位置");
                                                                                  // Request code 1 must match the check in
                                                                                  // onActivityResult, or the chosen address is never
                                                                                  // read.
                                                                                  startActivityForResult(intent,1);
                                                                              }
                                                                          }
        );
        editText= (EditText) view.findViewById(R.id.zu_main_msg_edit);
        view.findViewById(R.id.zu_main_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the earlier address and label untouched.
        if(resultCode== Activity.RESULT_OK && requestCode==1) {
            addressStr=data.getStringExtra("data");
            addressTxt.setText(addressStr);
        }
    }

    TextView addressTxt;
    /**
     * Defaults to 0, which submit treats as no duration chosen.
     */
    int orderStep;
    String timeStr;
    String addressStr;
    EditText  editText;

    /**
     * The checks run in order: start time, then duration, then address. The first one missing
     * shows a toast and no request is made. The memo is optional and is sent trimmed, possibly
     * empty.
     */
    private void submit() {
        if (timeStr==null||timeStr.equals("")) {
            ToastUtil.toast2_bottom(getActivity(), "请选择开始时间");
        } else if(orderStep<1) {
            ToastUtil.toast2_bottom(getActivity(), "请选择时长");
        }else if (addressStr==null||addressStr.equals("")) {
            ToastUtil.toast2_bottom(getActivity(), "请选择地址");
        } else {
            // Order fields are added onto the base JSON object from RequestObject, so its own keys
            // go along in the same request.
            JSONObject object = RequestObject.getJsonMapMemberId(getActivity());
            try {
                object.put("letInfoId", id);
                object.put("orderTime", timeStr);
                object.put("orderStep", orderStep);
                object.put("orderAddress", addressStr);
                object.put("memo", editText.getText().toString().trim());
                object.put("toMemberId", toMemberId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<String, String>();
            // The whole order travels as a single form field named "json".
            map.put("json", object.toString());
            RequestObject request = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/order/createOrder", map);
            HttpUtil.getInstance(getActivity())
                    .doPost(request, "正在提交数据...", true, new HttpUtil.GetTaskCallBack() {
                        @Override
                        public void onTaskPostExecute(TransmitData datas) {
                            JsonBaseBean data = (JsonBaseBean) datas.datas;
                            // A ret of 0 means the order was created. Any other value toasts the
                            // server's message and leaves the form as it is, so the user can
                            // retry.
                            if (data.getRet() == 0) {
                                JSONObject object=data.getJsonData().optJSONObject("data");
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ZU_PAY);
                                intent.putExtra("title", "付款");
                                intent.putExtra("id",object.optString("orderId") );
                                // The full response object is forwarded. ZuPayFragment reads
                                // toHeadImg, toNickName, orderType, orderPrice and orderStep from
                                // it, and reads the orderId from the "id" extra.
                                intent.putExtra("data",object.toString() );
                                startActivity(intent);
                                // Finishing means back navigation from the payment screen does not
                                // return to this filled-in form.
                                getActivity().finish();
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                            }
                        }
                    });
        }
    }
}
