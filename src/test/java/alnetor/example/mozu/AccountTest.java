package alnetor.example.mozu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.widget.menu.SimpleMenuLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.fragment.member.login.RegisterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account jobs: log in, register, forgot and change password, log out, web pages. */
public class AccountTest extends AppCase {

    /** Follows the app into the screen it started last. */
    private static DetailActivity next(Activity from) throws Exception {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        settle();
        return a;
    }

    /** Hands the result of `to`, started last for a result, back to `from`, as the host does. */
    private static void back(Activity from, Activity to, Intent data) throws Exception {
        ShadowActivity.IntentForResult r = Shadows.shadowOf(from).getNextStartedActivityForResult();
        Shadows.shadowOf(from).callOnActivityResult(r.requestCode, to == null ? Activity.RESULT_OK
                : Shadows.shadowOf(to).getResultCode(), data);
        settle();
    }

    /** Clicks the shown view under v reading text. */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String memberId() {
        return SessionUtils.extractMemberId(RuntimeEnvironment.getApplication());
    }

    private int loginRet(String phone, String pwd) throws Exception {
        return call("/mz/login", "{\"accreditAccount\":\"" + phone + "\",\"password\":\"" + pwd + "\"}").getIntValue("ret");
    }

    /** Job 1: the button needs both fields; a wrong password shows the server's message; a right one logs in. */
    @Test
    public void login() throws Exception {
        DetailActivity a = open(0, null);
        View v = root(a);
        type(v, R.id.login_phone, "13800000001");
        assertFalse(v.findViewById(R.id.login_l).isClickable());
        type(v, R.id.login_pwd, "000000");
        assertTrue(v.findViewById(R.id.login_l).isClickable());
        click(v, R.id.login_l);
        waitToast("密码错误");
        assertFalse(a.isFinishing());
        type(v, R.id.login_pwd, "111111");
        click(v, R.id.login_l);
        waitFinished(a);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertEquals("1001", memberId());
        assertEquals("1001", AuthService.getAccount());
    }

    /** Job 2: the Me tab asks a logged-out user to log in; backing out leaves the button, logging in fills the tab; after a logout in settings it asks again. */
    @Test
    public void meTabLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        findView(root(main), SimpleMenuLayout.class).getChildAt(4).performClick();
        settle();
        DetailActivity login = next(main);
        assertEquals(43, login.getIntent().getIntExtra("fragment_index", -1));
        login.finish();
        back(main, login, null);
        assertTrue(root(main).findViewById(R.id.member_login_btn).isShown());
        click(root(main), R.id.member_login_btn);
        login = next(main);
        type(root(login), R.id.login_phone, "13800000002");
        type(root(login), R.id.login_pwd, "222222");
        click(root(login), R.id.login_l);
        waitFinished(login);
        back(main, login, null);
        final View v = root(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(v, "阿杰");
            }
        });
        assertFalse(v.findViewById(R.id.member_login_btn).isShown());
        click(v, R.id.member_settting_layout);
        DetailActivity settings = next(main);
        click(root(settings), R.id.setting_logout);
        settings.finish();
        back(main, settings, null);
        assertEquals(43, next(main).getIntent().getIntExtra("fragment_index", -1));
    }

    /** Job 3: 43 → register link → 1 → 44 → 45 (avatar, name, passwords, sex) → created and logged in. */
    @Test
    public void register() throws Exception {
        DetailActivity login = open(43, null);
        assertTrue(clickText(root(login), "没有账号？注册"));
        final DetailActivity r1 = next(login);
        type(root(r1), R.id.register1_phone, "13900000009");
        click(root(r1), R.id.register1_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(r1).peekNextStartedActivity() != null;
            }
        });
        DetailActivity r2 = next(r1);
        assertEquals("+86  13900000009", text(root(r2), R.id.register2_phone));
        // during the 60 s countdown a tap on "重新发送" sends nothing
        String code = server.captchaFor("13900000009");
        View resend = root(r2).findViewById(R.id.register2_getcode);
        resend.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        resend.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        assertEquals(code, server.captchaFor("13900000009"));
        type(root(r2), R.id.register2_code, code);
        click(root(r2), R.id.register2_btn);
        DetailActivity r3 = next(r2);
        View v = root(r3);
        // the avatar: album, then the crop
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(v, R.id.register3_photo);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        back(r3, null, new Intent().setData(Uri.fromFile(png)));
        back(r3, null, null);
        type(v, R.id.register3_name, "小新");
        type(v, R.id.register3_mm1, "123456");
        type(v, R.id.register3_mm2, "123457");
        assertFalse(v.findViewById(R.id.register3_btn).isClickable());
        // the sex last: its choice alone makes 完成 tappable
        click(v, R.id.register3_sex_layout);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男"));
        assertTrue(v.findViewById(R.id.register3_btn).isClickable());
        click(v, R.id.register3_btn);
        waitToast("输入密码不一致");
        // a new picture whose crop is cancelled leaves none (完成 gray at the next edit); a cropped one brings it back
        for (int crop : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            click(v, R.id.register3_photo);
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
            back(r3, null, new Intent().setData(Uri.fromFile(png)));
            Shadows.shadowOf(r3).callOnActivityResult(Shadows.shadowOf(r3).getNextStartedActivityForResult().requestCode, crop, null);
            type(v, R.id.register3_mm2, "123456");
            assertEquals(crop == Activity.RESULT_OK, v.findViewById(R.id.register3_btn).isClickable());
        }
        click(v, R.id.register3_btn);
        waitFinished(r3);
        back(r2, r3, null);
        back(r1, r2, null);
        back(login, r1, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertEquals(memberId(), AuthService.getAccount());
        JSONObject me = call("/mz/member/memberCenter", "{\"memberId\":\"" + memberId() + "\"}").getJSONObject("data");
        assertEquals("小新", me.getString("nickName"));
        assertEquals(1, me.getIntValue("sex"));
        assertTrue(me.getString("headImg").contains("/mz/upload/"));
        assertEquals(0, loginRet("13900000009", "123456"));
    }

    /** Job 4: login's "forget" link → 46 → 47 → 48; then the new password logs in, the old one not. */
    @Test
    public void forgotPassword() throws Exception {
        DetailActivity login = open(0, null);
        click(root(login), R.id.forget_txt);
        final DetailActivity f1 = next(login);
        type(root(f1), R.id.register1_phone, "1");
        type(root(f1), R.id.register1_phone, "");
        assertFalse(root(f1).findViewById(R.id.register1_btn).isClickable());
        type(root(f1), R.id.register1_phone, "13800000003");
        click(root(f1), R.id.register1_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(f1).peekNextStartedActivity() != null;
            }
        });
        DetailActivity f2 = next(f1);
        type(root(f2), R.id.register2_code, server.captchaFor("13800000003"));
        click(root(f2), R.id.register2_btn);
        DetailActivity f3 = next(f2);
        type(root(f3), R.id.re_pwd_old, "666666");
        type(root(f3), R.id.re_pwd_new, "666666");
        assertTrue(clickText(root(f3), "提交"));
        waitToast("密码已重置，请重新登录");
        waitFinished(f3);
        back(f2, f3, null);
        back(f1, f2, null);
        assertTrue(f1.isFinishing());
        assertFalse(loginRet("13800000003", "333333") == 0);
        type(root(login), R.id.login_phone, "13800000003");
        type(root(login), R.id.login_pwd, "666666");
        click(root(login), R.id.login_l);
        waitFinished(login);
        assertEquals("1003", memberId());
    }

    /** Job 5: settings → 修改密码: both fields required; afterwards the new password logs in. */
    @Test
    public void changePassword() throws Exception {
        loginAs("1002");
        DetailActivity settings = open(20, null);
        click(root(settings), R.id.setting_repwd);
        DetailActivity a = next(settings);
        type(root(a), R.id.re_pwd_old, "222222");
        assertTrue(clickText(root(a), "提交"));
        waitToast("请输入密码");
        type(root(a), R.id.re_pwd_new, "654321");
        assertTrue(clickText(root(a), "提交"));
        waitToast("密码修改成功");
        waitFinished(a);
        assertEquals(0, loginRet("13800000002", "654321"));
        assertFalse(loginRet("13800000002", "222222") == 0);
    }

    /** Job 6: Me tab → settings → 退出: member and IM cleared; settings opened again has no 退出 (the Me tab afterwards: meTabLogin). */
    @Test
    public void logout() throws Exception {
        loginAs("1001");
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "t"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        findView(root(main), SimpleMenuLayout.class).getChildAt(4).performClick();
        final View v = root(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(v, "小雨");
            }
        });
        click(v, R.id.member_settting_layout);
        DetailActivity settings = next(main);
        click(root(settings), R.id.setting_logout);
        assertEquals("登出成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(root(settings).findViewById(R.id.setting_logout).isShown());
        assertEquals("", memberId());
        assertNull(AuthService.getAccount());
        assertFalse(root(open(20, null)).findViewById(R.id.setting_logout).isShown());
    }

    /** Job 7: QQ and WeChat sign-in are refused by the stand-in; the app shows its failure toast. */
    @Test
    public void thirdPartyLogin() throws Exception {
        DetailActivity a = open(0, null);
        click(root(a), R.id.login_qq);
        waitToast("Authorize fail");
        ShadowToast.reset();
        click(root(a), R.id.login_weixin);
        waitToast("Authorize fail");
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }

    private void assertPage(Activity from, String path) throws Exception {
        WebView web = findView(root(next(from)), WebView.class);
        assertEquals(server() + path, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** Job 8: agreement (register, account) and disclaimer (settings) open at the server; About shows the version. */
    @Test
    public void webPagesAndAbout() throws Exception {
        loginAs("1001");
        DetailActivity r3 = open(45, null);
        click(root(r3), R.id.register_bottom_txt);
        assertPage(r3, "/mz/h5/protocol");
        DetailActivity account = open(6, null);
        click(root(account), R.id.account_txt_bottom);
        assertPage(account, "/mz/h5/protocol");
        DetailActivity settings = open(20, null);
        click(root(settings), R.id.setting_explain);
        assertPage(settings, "/mz/h5/disclaimer");
        click(root(settings), R.id.setting_about);
        assertEquals("1.0", text(root(next(settings)), R.id.about_txt1));
    }

    /** Job 9: the one-page RegisterFragment, hosted: captcha, then the member is created. */
    @Test
    public void onePageRegister() throws Exception {
        DetailActivity a = open(2, null);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.base_content, new RegisterFragment()).commitNow();
        View v = root(a);
        type(v, R.id.register_phone, "13900000008");
        click(v, R.id.register_code_get);
        waitToast("验证码已发送");
        type(v, R.id.register_pwd, "123456");
        type(v, R.id.register_code, server.captchaFor("13900000008"));
        click(v, R.id.register_btn);
        waitToast("注册成功");
        assertTrue(a.isFinishing());
        assertEquals(0, loginRet("13900000008", "123456"));
    }

    /** Refusals: a malformed phone gets no captcha; a new password needs matching fields and the right captcha. */
    @Test
    public void refusals() throws Exception {
        DetailActivity r1 = open(1, null);
        type(root(r1), R.id.register1_phone, "123");
        click(root(r1), R.id.register1_btn);
        waitToast("请输入正确的手机号码");
        assertNull(Shadows.shadowOf(r1).getNextStartedActivity());
        Intent extras = new Intent().putExtra("phone", "13800000001").putExtra("code", "000000");
        DetailActivity f3 = open(48, extras);
        type(root(f3), R.id.re_pwd_old, "666666");
        type(root(f3), R.id.re_pwd_new, "666667");
        assertTrue(clickText(root(f3), "提交"));
        waitToast("输入密码不一致");
        type(root(f3), R.id.re_pwd_new, "666666");
        assertTrue(clickText(root(f3), "提交"));
        waitToast("验证码错误或已过期");
        assertFalse(f3.isFinishing());
        assertEquals(0, loginRet("13800000001", "111111"));
    }
}
