/*
 * Second registration step. It shows the phone number taken from the host activity's intent,
 * collects the verification code, and opens the profile step (FRAGMENT_REGISTER3) for a result,
 * passing the phone and the code. The code is not checked with the server here; it is only passed
 * on. A Timer2Button lets the user resend the captcha through sendCode(), which posts the same
 * request as the first step using the stored phone. RESULT_OK from the next step is passed back
 * and this screen finishes, so Register1Fragment, which opened this step for a result, closes too.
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
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.view.Timer2Button;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2Fragment extends LoadingFragment {
        public Register2Fragment() {
            super(true);
        }
        /**
         * Set when the view is built and then read by sendCode() and by the intent for the next
         * step.
         */
        String phoneStr;
        //手机号

        @Override
        public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ((BaseActivity) getActivity()).SettingTopHide(false);
            // Read from the host activity's intent rather than from fragment arguments, so this is
            // the "phone" extra that Register1Fragment put on the DetailActivity intent.
            phoneStr=getActivity().getIntent().getStringExtra("phone");
            View v = inflater.inflate(R.layout.fragment_register2, container, false);
            v.findViewById(R.id.login_back_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back finishes without a result, so the earlier step stays open.
                    getActivity().finish();
                }
            });
            ((TextView)v.findViewById(R.id.register2_phone)).setText("+86  "+phoneStr);
            final EditText code = (EditText) v.findViewById(R.id.register2_code);
            final Button btn=(Button)v.findViewById(R.id.register2_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed code is passed on as typed. Nothing here checks it with the
                    // server before the next step opens.
                    Intent i = new Intent(getActivity(), DetailActivity.class);
                    i.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER3);
                    i.putExtra("title", "填写资料");
                    i.putExtra("phone", phoneStr);
                    i.putExtra("code", code.getText().toString().trim());
                    startActivityForResult(i, 1);
                }
            });
            code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Same rule as the first step, applied to the code field: the button is
                    // enabled only while the trimmed code is non-empty.
                    String codeStr = code.getText().toString().trim();
                    if (codeStr.length() > 0) {
                        btn.setClickable(true);
                        btn.setBackgroundResource(R.drawable.layout_them_bg);
                    } else {
                        btn.setClickable(false);
                        btn.setBackgroundResource(R.drawable.login_btn_gray);
                    }
                }
            });
            final Timer2Button button=(Timer2Button)v.findViewById(R.id.register2_getcode);
            // restartCount runs once when the view is built, right after the first step has sent a
            // code, and again after each resend tap.
            button.restartCount();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // sendCode() only starts the async request, so the count restarts immediately
                    // without waiting for the server's reply.
                    sendCode();
                    button.restartCount();
                }
            });

            return v;
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored; any RESULT_OK is passed up so the steps before this one
        // close as well.
        if(resultCode==Activity.RESULT_OK)
        {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }


    /**
     * Repeats the first step's captcha request for the stored phone. No navigation follows; only
     * the server's message is toasted.
     */
    private void sendCode() {
            JSONObject params = new JSONObject();
            try {
                params.put("memberAccount", phoneStr);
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
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                }
            });
        }
}
