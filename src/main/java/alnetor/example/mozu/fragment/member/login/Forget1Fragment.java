package alnetor.example.mozu.fragment.member.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnetor.example.mozu.activity.DetailActivity;

/**
 * 忘记密码找回页1：手机号 -> 发送验证码 -> 找回页2 (47)。The register page 1 with its own next page.
 */
public class Forget1Fragment extends Register1Fragment {

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onLoadingCreateView(inflater, container, savedInstanceState);
        // the layout's heading says 注册
        ViewGroup root = (ViewGroup) v;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && "注册".equals(((TextView) child).getText().toString()))
                ((TextView) child).setText("找回密码");
        }
        return v;
    }

    /**
     * Register page 1 goes on to the register code page (44); this flow goes on to its own (47).
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FORGET2);
        super.startActivityForResult(intent, requestCode);
    }
}
