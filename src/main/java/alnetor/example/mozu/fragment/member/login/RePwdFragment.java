/*
 * Changes the password. A "提交" action in the host activity's top bar reads the old and new
 * password fields and, when both are filled, posts them to the server. The request body starts
 * from RequestObject.getJsonMapMemberId, gets oldPwd and newPwd added, and is sent as one JSON
 * string under the "json" key. On ret 0 the server's message is shown and the activity finishes;
 * otherwise only the message is shown.
 */
package alnetor.example.mozu.fragment.member.login;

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

public class RePwdFragment extends LoadingFragment {
    public RePwdFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_re_pwd, container, false);
        // Both fields are final so that the top-bar click listener can read them when it is
        // tapped.
        final EditText oldEdit=(EditText)v.findViewById(R.id.re_pwd_old);
        final EditText newEdit=(EditText)v.findViewById(R.id.re_pwd_new);
        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String olds = oldEdit.getText().toString().trim();
                String news = newEdit.getText().toString().trim();
                // Only emptiness after trimming is checked. If either field is empty, the prompt
                // toast appears and nothing is sent.
                if (olds.equals("") || news.equals(""))
                    ToastUtil.toast2_bottom(getActivity(), "请输入密码");
                else
                    submit(olds, news);
            }
        });
        return v;
    }

    private void submit(String oldp, String newp) {
        // The body begins with whatever the helper puts in for the current activity; the two
        // password keys are added to it.
        JSONObject params = RequestObject.getJsonMapMemberId(getActivity());
        try {
            params.put("oldPwd", oldp);
            params.put("newPwd", newp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/member/mdyPassword", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在修改...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                // Both branches toast the server's message, but only success closes the screen.
                if (data.getRet() == 0) {
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
                    getActivity().finish();
                } else
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
            }
        });
    }
}
