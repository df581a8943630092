/*
 * Shows the member's account: avatar and balance come from a balance request, and buttons open
 * bill records, recharge and a web agreement page, each as a DetailActivity chosen by a
 * fragment_index extra. getData posts the member-id JSON; on ret 0 it loads the head image and
 * balance into views kept as fields, and on ret 1 it shows the message and opens the login screen
 * for a result. Recharge and login are both started for a result, and onActivityResult calls
 * getData again on RESULT_OK, so the balance reloads after either returns successfully.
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

public class AccountFragment extends LoadingFragment{
    public AccountFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        ((BaseActivity)getActivity()).getTopBar().getOperationRightView3("明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_BILL_LIST);
                intent.putExtra("title","记录");
                startActivity(intent);
            }
        });

        icon = (ImageView) view.findViewById(R.id.account_icon);
        moneyTxt = (TextView) view.findViewById(R.id.account_moeny);

        view.findViewById(R.id.account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_CHARGE);
                intent.putExtra("title","充值");
                // Started with request code 1 so a successful recharge comes back through
                // onActivityResult and reloads the balance.
                startActivityForResult(intent,1);
            }
        });

        view.findViewById(R.id.account_txt_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WEB);
                intent.putExtra("title","陌租协议");
                // The web screen gets the page address it should show through the url_id extra.
                intent.putExtra("url_id", "http://203.0.113.10:8080/mz/h5/protocol");
                startActivity(intent);
            }
        });

        return view;
    }

    ImageView icon;
    TextView moneyTxt;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request 1 (recharge) and request 2 (login) land here; requestCode is not checked,
        // only resultCode.
        if(resultCode == Activity.RESULT_OK){// reload the balance
            getData();
        }
    }

    private void getData(){
        JSONObject json = RequestObject.getJsonMapMemberId(getActivity());

        Map<String, String> params = new HashMap<>();
        params.put("json", json.toString());

        RequestObject req = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/recharge/getBalance", params);

        HttpUtil.getInstance(getActivity()).doPost(req, "", false, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;

                if (data.getRet() == 0) {
                    // The loader hands the finished bitmap to the listener, which sets it on the
                    // ImageView it is given and returns true.
                    ImageLoader.createImageLoader(getActivity()).
                            displayImage("" + data.getJsonData().optJSONObject("data").optString("headImg")
                                    , icon, false, true, new ImageLoader.onloadListener() {
                                @Override
                                public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                                    imageView.setImageBitmap(bitmap);
                                    return true;
                                }
                            });

                    // optString returns an empty string when balance is missing, so the text is
                    // cleared rather than left showing an older value.
                    moneyTxt.setText(data.getJsonData().optJSONObject("data").optString("balance"));

                } else  if(data.getRet() == 1){
                    // Ret 1 is handled as needing a login: after the toast the login screen opens
                    // with request code 2, and an OK result triggers getData again through
                    // onActivityResult.
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());

                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_LOGIN);
                    intent.putExtra("title", "登录");
                    startActivityForResult(intent, 2);
                } else {
                    // Any other code only shows the server's message; the views keep whatever they
                    // held.
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }

            }
        });
    }
}
