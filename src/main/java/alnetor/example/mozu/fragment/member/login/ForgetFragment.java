/*
 * Last step of password recovery. It takes the phone and code from the intent extras and reuses
 * the change-password layout, with new hints, to ask for the new password twice. It then posts all
 * three values as one JSON string. A reply with ret 0 finishes the activity with RESULT_OK; the
 * reply message is toasted in every case.
 */
package alnetor.example.mozu.fragment.member.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码找回页3：新密码输两次，"提交" 调 /mz/member/findPassword，成功后 RESULT_OK 关闭整个找回流程。
 * Uses the change-password layout.
 */
public class ForgetFragment extends LoadingFragment {
    /**
     * The phone and verification code from the previous step's extras, read when the view is
     * created and sent unchanged with the new password.
     */
    String phone;
    String code;

    public ForgetFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        phone = getActivity().getIntent().getStringExtra("phone");
        code = getActivity().getIntent().getStringExtra("code");
        View v = inflater.inflate(R.layout.fragment_re_pwd, container, false);
        final EditText pwd1 = (EditText) v.findViewById(R.id.re_pwd_old);
        final EditText pwd2 = (EditText) v.findViewById(R.id.re_pwd_new);
        // The layout's old and new password fields serve as the new and confirm fields, so only
        // their hints change.
        pwd1.setHint("新密码");
        pwd2.setHint("确认新密码");
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed before checking, so spaces-only input counts as empty and
                // leading or trailing spaces never become part of the password.
                String p1 = pwd1.getText().toString().trim();
                String p2 = pwd2.getText().toString().trim();
                // Checks run in order: either field empty, then a mismatch; only two equal,
                // non-empty values reach submit.
                if (p1.equals("") || p2.equals(""))
                    ToastUtil.toast2_bottom(getActivity(), "请输入密码");
                else if (!p1.equals(p2))
                    ToastUtil.toast2_bottom(getActivity(), "输入密码不一致");
                else
                    submit(p1);
            }
        });
        return v;
    }

    private void submit(String pwd) {
        JSONObject params = new JSONObject();
        // With org.json, putting a null value removes the key, so a missing phone or code extra
        // leaves that field out of the body instead of sending null.
        try {
            params.put("accreditAccount", phone);
            params.put("captcha", code);
            params.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        // The JSON travels as the value of one form parameter named "json", not as separate
        // fields.
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.10:8080/mz/member/findPassword", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在提交", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                // ret 0 means success and closes the screen; any other value leaves it open, so
                // the user sees the message and can submit again.
                if (data.getRet() == 0) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
    }
}
