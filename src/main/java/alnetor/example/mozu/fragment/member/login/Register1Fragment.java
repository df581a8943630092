/*
 * First registration step. It takes a phone number, asks the server to send a captcha to it, and
 * on success opens the verification step (FRAGMENT_REGISTER2) in DetailActivity for a result,
 * passing the phone along. The send button follows the same gray-or-clickable rule as the login
 * screen, driven here by the phone field alone. When the later step returns RESULT_OK, this screen
 * passes RESULT_OK to its own caller and finishes, so a completed registration also closes this
 * step.
 */
package alnetor.example.mozu.fragment.member.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Register1Fragment extends LoadingFragment {
    public Register1Fragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).SettingTopHide(false);
        View v = inflater.inflate(R.layout.fragment_register1, container, false);
        // Back finishes without a result, so the caller sees a cancel.
        v.findViewById(R.id.login_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
            // Both views are final so that the anonymous listeners below can capture them.
            final EditText phone = (EditText) v.findViewById(R.id.register1_phone);
        final Button btn=(Button)v.findViewById(R.id.register1_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed phone is sent without any format check.
                sendCode(phone.getText().toString().trim());
            }
        });
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only while the trimmed phone is non-empty. For example, "
                // " trims to "", so the button turns unclickable and gray.
                String phoneStr = phone.getText().toString().trim();
                if (phoneStr.length() > 0) {
                    btn.setClickable(true);
                    btn.setBackgroundResource(R.drawable.layout_them_bg);
                } else {
                    btn.setClickable(false);
                    btn.setBackgroundResource(R.drawable.login_btn_gray);
                }
            }
        });
        return v;
    }

    /**
     * Posts the phone under "memberAccount", wrapped as a JSON string under the "json" form key.
     */
    private void sendCode(final String phone) {
        JSONObject params = new JSONObject();
        try {
            params.put("memberAccount", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/member/sendCaptcha", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在发送短信...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // The server's message is toasted on every response, whether it succeeded or not.
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                if (data.getRet() == 0) {
                    Intent i = new Intent(getActivity(), DetailActivity.class);
                    i.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER2);
                    i.putExtra("title", "填写验证");
                    i.putExtra("phone", phone);
                    // The phone is passed on so that the next step can show it and resend the
                    // code. The request code 1 is not checked when the result comes back.
                    startActivityForResult(i,1);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code matters. RESULT_OK from the next step is handed up to the caller
        // and this activity closes.
        if(resultCode==Activity.RESULT_OK)
        {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
