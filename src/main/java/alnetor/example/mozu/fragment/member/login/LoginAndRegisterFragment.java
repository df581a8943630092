/*
 * Extends the login screen with a "没有账号？注册" link placed right after the forget-password link,
 * copying its layout params and padding so the two line up. The link opens the register chain in
 * DetailActivity for a result. A RESULT_OK from that chain finishes this screen with RESULT_OK as
 * well.
 */
package alnetor.example.mozu.fragment.member.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;

/**
 * 登录和注册整合：LoginFragment's login (phone + password, then IM login, RESULT_OK) plus a
 * "注册" link under "忘记密码" that opens the register chain (DetailActivity 1), whose RESULT_OK
 * (registered and logged in) closes this screen with RESULT_OK too.
 */
public class LoginAndRegisterFragment extends LoginFragment {
    /**
     * Request code for the register chain; onActivityResult acts only on this code and leaves
     * every other code to the superclass.
     */
    private static final int REQUEST_REGISTER = 3;

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onLoadingCreateView(inflater, container, savedInstanceState);
        View forget = v.findViewById(R.id.forget_txt);
        ViewGroup parent = (ViewGroup) forget.getParent();
        TextView register = new TextView(getActivity());
        // The forget link's LayoutParams object is reused as it is, which fits because both views
        // sit in the same parent.
        register.setLayoutParams(forget.getLayoutParams());
        register.setPadding(forget.getPaddingLeft(), forget.getPaddingTop(), forget.getPaddingRight(), forget.getPaddingBottom());
        register.setText("没有账号？注册");
        register.setTextColor(getResources().getColor(R.color.theme_color));
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DetailActivity.class);
                i.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER);
                i.putExtra("title", "注册");
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult below.
                startActivityForResult(i, REQUEST_REGISTER);
            }
        });
        // Index plus one puts the link directly after the forget link in the parent's child order.
        parent.addView(register, parent.indexOfChild(forget) + 1);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the login screen's own result handling is kept; only
        // REQUEST_REGISTER with RESULT_OK closes this screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
