package alnetor.example.mozu.fragment.member.login;

import android.content.Intent;

import alnetor.example.mozu.activity.DetailActivity;

/**
 * 忘记密码找回页2：验证码（可重新发送）-> 找回页3 (48)。The register code page with its own next page.
 */
public class Forget2Fragment extends Register2Fragment {

    /**
     * The register code page goes on to the profile page (45); this flow goes on to the new password (48).
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("fragment_index", DetailActivity.FRAGMENT_FORGET3);
        intent.putExtra("title", "设置新密码");
        super.startActivityForResult(intent, requestCode);
    }
}
