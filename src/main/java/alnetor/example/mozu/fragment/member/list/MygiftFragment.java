/*
 * Shows the logged-in member's gift balance and avatar, and leads to withdrawal and to a record
 * screen. onLoadingCreateView inflates the layout and finds the views. onCreateViewRequestData
 * then calls getData, which fills those views from the balance response. The withdraw button has
 * an empty listener until a successful load replaces it. A RESULT_OK from the withdrawal or the
 * login screen runs getData again.
 */
package alnetor.example.mozu.fragment.member.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONObject;

public class MygiftFragment extends LoadingFragment{
    public MygiftFragment() {
        super(true);
    }

    ImageView icon;
    TextView moneyTxt;
    View root;
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseActivity; its top bar gets a right-hand text action that opens
        // the gift record screen.
        root = inflater.inflate(R.layout.fragment_mygift, container, false);
        ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("明细", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_MYGIFTRECORD);
                intent.putExtra("title", "记录");
                startActivity(intent);
            }
        });

        icon = (ImageView) root.findViewById(R.id.account_icon);
        moneyTxt = (TextView) root.findViewById(R.id.account_moeny);

        // Until getData replaces this listener, taps before the balance loads do nothing.
        root.findViewById(R.id.mygift_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code reloads on RESULT_OK: 1 comes from withdrawal, 2 from login.
        if(resultCode == Activity.RESULT_OK){
            getData();
        }

    }
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }

    private void getData(){
        // The request body is the json field built from the session's member id.
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        Map<String,String> param = new HashMap<String,String>();
        param.put("json",params.toString());

        RequestObject object = new RequestObject(getActivity(),
                "http://203.0.113.1:8080/mz/withdraw/getBalance",param);
        HttpUtil.getInstance(getActivity()).doPost(object , "", false,new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data1 = (JsonBaseBean) datas.datas;
                // ret 0 fills the views, ret 1 sends the user to log in, and any other ret only
                // shows the server's message.
                if(data1.getRet() == 0) {
                    final JSONObject data = data1.getJsonData().optJSONObject("data");
                    ImageLoader.createImageLoader(getActivity()).displayImage(data.optString("headImg"), icon, false,true,new ImageLoader.onloadListener() {
                        @Override
                        public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                            imageView.setImageBitmap(bitmap);
                            return true;
                        }
                    });
                    moneyTxt.setText(data.optString("balance"));

                    // The balance is read once as a double for the withdraw check. A missing or
                    // non-numeric balance gives NaN, and NaN > 0 is false, so the button then only
                    // shows a toast.
                    final double money = data.optDouble("balance");
                    root.findViewById(R.id.mygift_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(money > 0) {
                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_TIX);
                                intent.putExtra("title", "提现");
                                // The withdrawal screen gets the balance text and the giftLogIds
                                // string, and is started with request code 1; its RESULT_OK
                                // reloads the balance.
                                intent.putExtra("money", data.optString("balance"));
                                intent.putExtra("ids", data.optString("giftLogIds"));
                                startActivityForResult(intent, 1);
                            }else{
                                ToastUtil.toast2_bottom(getActivity(),"当前余额不足,不能提现");
                            }
                        }
                    });

                } else
                if(data1.getRet() == 1){
                    ToastUtil.toast2_bottom(getActivity(),data1.getMsg());
                    // After the message, the login screen opens with request code 2, so a
                    // successful login reloads the balance through onActivityResult.
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    intent.putExtra("title", "登录");
                    startActivityForResult(intent, 2);

                } else {
                    ToastUtil.toast2_bottom(getActivity(),data1.getMsg());
                }
            }
        });
    }
}
