/*
 * Shows the phone-and-password login screen and signs the user in with two calls in a row: a POST
 * to the app server, then a login to the NIM chat service using the member id and token that the
 * server returns. Text watchers on both fields call check(), which makes the login button
 * clickable only while both trimmed fields are non-empty. When the server call succeeds, the
 * member id and account go into SessionUtils. Preferences are written and the host activity is
 * finished with RESULT_OK only after the chat login also succeeds. The QQ and WeChat buttons run a
 * UMeng OAuth flow instead, and its completion opens the register screen.
 */
package alnetor.example.mozu.fragment.member.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.netease.nim.uikit.cache.DataCacheManager;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import alnetor.example.mozu.DemoCache;
import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.config.preference.Preferences;
import alnetor.example.mozu.config.preference.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends LoadingFragment {
    /**
     * These three are bound in onLoadingCreateView, and check() and login() read them, so neither
     * may run before the view is created.
     */
    EditText phone;
    EditText pwd;
    Button btn;

    public LoginFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).SettingTopHide(false);
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // Back finishes the host activity without setting a result, so a caller waiting for
        // RESULT_OK sees a cancel.
        v.findViewById(R.id.login_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        v.findViewById(R.id.forget_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DetailActivity.class);
                // The forgot-password screen is opened in DetailActivity by passing the
                // FRAGMENT_FORGET1 index and a title as extras.
                i.putExtra("fragment_index", DetailActivity.FRAGMENT_FORGET1);
                i.putExtra("title", "忘记密码");
                startActivity(i);
            }
        });
        phone = (EditText) v.findViewById(R.id.login_phone);
        pwd = (EditText) v.findViewById(R.id.login_pwd);
        btn = (Button) v.findViewById(R.id.login_l);
        // login() reads the fields without checking them; the empty-field rule lives only in
        // check(), which greys the button out.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        // Both watchers call check() after every edit, so clearing either field disables the
        // button again.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                check();
            }
        });
        // This watcher mirrors the phone watcher, so the button state depends on both fields
        // together.
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                check();
            }
        });
        v.findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdPartyLogin(SHARE_MEDIA.QQ);
            }
        });
        v.findViewById(R.id.login_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thirdPartyLogin(SHARE_MEDIA.WEIXIN);
            }
        });
        return v;
    }

    //检测是否可以
    private void check() {
        // Both values are trimmed before their length is tested. For example, phone "  " and
        // password "abc" give a phone length of 0, so the button becomes unclickable with the gray
        // background.
        String phoneStr = phone.getText().toString().trim();
        String pwdStr = pwd.getText().toString().trim();
        if (phoneStr.length() > 0 && pwdStr.length() > 0) {
            btn.setClickable(true);
            btn.setBackgroundResource(R.drawable.layout_them_bg);
        } else {
            btn.setClickable(false);
            btn.setBackgroundResource(R.drawable.login_btn_gray);
        }
    }

    /**
     * Builds the login body with the trimmed account and password, a type of "0" and an empty
     * token. The whole JSON is then sent as one string under the "json" form key.
     */
    private void login() {
        String phoneStr = phone.getText().toString().trim();
        String pwdStr = pwd.getText().toString().trim();
        JSONObject params = new JSONObject();
        try {
            params.put("accreditAccount", phoneStr);
            params.put("password", pwdStr);
            params.put("type", "0");
            params.put("token","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> param = new HashMap<>();
        param.put("json", params.toString());
        RequestObject object = new RequestObject(getActivity(), "http://203.0.113.1:8080/mz/login", param);
        HttpUtil.getInstance(getActivity()).doPost(object, "正在登录", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(TransmitData datas) {
                // The response payload is cast to JsonBaseBean. A ret of 0 means success; any
                // other value only toasts the server's message.
                JsonBaseBean data = (JsonBaseBean) datas.datas;
                if (data.getRet() == 0) {
                    // memberId and accreditAccount are stored before the chat login starts, so
                    // they remain stored even if that login fails.
                    JSONObject item= data.getJsonData().optJSONObject("data");
                    SessionUtils.storeMemberId(getActivity(),item.optString("memberId"));
                    SessionUtils.storeData(getActivity(),"accreditAccount",item.optString("accreditAccount"));
                    // The same "data" object is read again and handed on; its memberId and yxToken
                    // become the chat credentials.
                    loginChat(data.getJsonData().optJSONObject("data"));
                } else
                    ToastUtil.toast2_bottom(getActivity(), data.getMsg());
            }
        });
    }

    /**
     * Created lazily on the first third-party tap; onActivityResult forwards results only once it
     * exists.
     */
    UMShareAPI mShareAPI;

    /**
     * Creates the UMShareAPI on first use, then starts OAuth for the chosen platform. All results
     * come back through umAuthListener.
     */
    private void thirdPartyLogin(SHARE_MEDIA plat) {
        if (mShareAPI == null) {
            mShareAPI = UMShareAPI.get(getActivity());
            mShareAPI.isInstall(getActivity(), plat);
        }
        mShareAPI.doOauthVerify(getActivity(), plat, umAuthListener);
    }

    /**
     * One listener serves both the OAuth step and the profile request started from it, so
     * onComplete tells them apart by the action.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // the platform info asked for below answers here too
            if (action == UMAuthListener.ACTION_GET_PROFILE) {
                return;
            }
            // The profile is requested, but the toast and the register screen follow at once
            // without waiting for it. Without the early return above, the profile answer would
            // open the register screen a second time.
            mShareAPI.getPlatformInfo(getActivity(), platform, umAuthListener);
            ToastUtil.toast2_bottom(getActivity(), "授权成功");
            Intent i = new Intent(getActivity(), DetailActivity.class);
            // Opens the register screen with only an index and a title; nothing from the OAuth
            // data map is passed on.
            i.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER);
            i.putExtra("title", "注册");
            startActivity(i);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.toast2_bottom(getActivity(), "Authorize fail");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.toast2_bottom(getActivity(), "Authorize cancel");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to UMShareAPI lets the OAuth flow receive the result of the platform's own
        // login activity.
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareAPI != null)
            mShareAPI.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Called only from the chat login's success path, so the account and token are persisted only
     * after both logins succeed.
     */
    private void saveLoginInfo(String account, String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    public void loginChat(JSONObject item){
        // optString returns "" when a key is missing, so a response without memberId or yxToken
        // still attempts the chat login with empty values.
        final String account=item.optString("memberId");
        final String token=item.optString("yxToken");
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                DemoCache.setAccount(account);
                saveLoginInfo(account, token);
                // 初始化消息提醒配置
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

                // The default notification config from DemoCache is saved only when none is stored
                // yet, and the stored config is then applied.
                if(UserPreferences.getStatusConfig() == null) {
                    UserPreferences.setStatusConfig(DemoCache.getNotificationConfig());
                }
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                DataCacheManager.buildDataCacheAsync();
                // RESULT_OK lets the activity that opened the login screen know the sign-in
                // finished.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailed(int code) {
                // Codes 302 and 404 show the account-or-password message; any other code is logged
                // and shows the general failure message.
                if (code == 302 || code == 404) {
                    ToastUtil.toast2_bottom(getActivity(), "云信账号密码错误");
                } else {
                    Log.e("===","登录失败");
                    ToastUtil.toast2_bottom(getActivity(), "云信登录失败");
                }
            }

            @Override
            public void onException(Throwable exception) {
                // Exceptions get the same toast as a general failure, and nothing is logged.
                ToastUtil.toast2_bottom(getActivity(), "云信登录失败");
            }
        });
    }
}
