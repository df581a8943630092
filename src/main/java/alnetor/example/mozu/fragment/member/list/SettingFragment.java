/*
 * Builds a settings screen whose rows each open DetailActivity with a fragment index and a title
 * extra: change password, a disclaimer web page, or the about page. The logout row is hidden when
 * MyGlobal.isLogin is false. Tapping it shows a toast, hides the row, clears the stored member id,
 * logs out of the NIM AuthService, and then resets the saved user token and the global login flag.
 */
package alnetor.example.mozu.fragment.member.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.config.preference.Preferences;
import alnetor.example.mozu.global.MyGlobal;

public class SettingFragment extends LoadingFragment
{
    public SettingFragment()
    {
        super(true);
    }

    /**
     * Kept as a field so that logout() can hide the same row after the click has been handled.
     */
    View logoutView;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);

        root.findViewById(R.id.setting_repwd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REPWD);
                intent.putExtra("title", "修改密码");
                startActivity(intent);
            }
        });

        root.findViewById(R.id.setting_explain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_WEB);
                intent.putExtra("title", "免责声明");
                // The web fragment gets the page address through the url_id extra, alongside the
                // shared fragment_index and title extras.
                intent.putExtra("url_id", "http://203.0.113.10:8080/mz/h5/disclaimer");
                startActivity(intent);
            }
        });
        root.findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ABOUT);
                intent.putExtra("title", "关于");

                startActivity(intent);
            }
        });

        logoutView = root.findViewById(R.id.setting_logout);
        // The login flag is read only when the view is created, so the row's visibility reflects
        // the state at that moment.
        if (!MyGlobal.isLogin)
        {
            logoutView.setVisibility(View.GONE);
        }
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });


        return root;
    }


    private void logout() {
        ToastUtil.toast2_bottom(getActivity(), "登出成功！");
        logoutView.setVisibility(View.GONE);

        // The session's member id is cleared by storing an empty string in its place.
        com.example.mainlibrary.utils.common.SessionUtils.storeMemberId(getActivity(), "");
        NIMClient.getService(AuthService.class).logout();

        // Runs after the NIM logout call and clears the app's own login state.
        removeLoginState();
    }

    /**
     * Clears both the persisted token and the in-memory flag. onLoadingCreateView reads only the
     * flag to decide whether the logout row is shown, so the two must stay in step.
     */
    private void removeLoginState() {
        Preferences.saveUserToken("");
        MyGlobal.isLogin = false;
    }
}
