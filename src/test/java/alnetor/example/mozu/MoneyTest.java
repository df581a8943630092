/*
 * Drives the app's money screens in Robolectric: each test logs a member in, reaches a screen
 * through fromMe, clicks through it, and checks toasts, shown text and the backend's state read
 * back with call and balance. Screens that a click starts are picked up with follow, so follow has
 * to come right after the click that started them. Finished screens hand their results up the
 * chain through back, innermost first. fromMe builds a new MainActivity each time, so each screen
 * loads whatever the server holds at that moment.
 */
package alnetor.example.mozu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.global.MyGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Money, VIP, gifts and invite: each job from the Me tab against the backend and billing/share stand-ins. */
public class MoneyTest extends AppCase {

    /** My account shows the server's balance, and 明细 the member's real bill; logged out it opens login. */
    @Test
    public void accountAndBill() throws Exception {
        // No loginAs has run yet, and the account screen starts another screen straight away; the
        // assert reads that started intent and expects fragment_index 0, where -1 would mean the
        // extra is missing.
        DetailActivity none = open(6, null);
        assertEquals(0, Shadows.shadowOf(none).getNextStartedActivity().getIntExtra("fragment_index", -1));

        // The gifts go straight to the backend before the screen opens, so its first load already
        // sees them: one gift 3 and nine gift 1, ten bill rows in all.
        loginAs("1001");
        call("/mz/gift/sendGift", "{\"fromMemberId\":\"1001\",\"toMemberId\":\"1002\",\"giftId\":\"3\"}");
        for (int i = 0; i < 9; i++) {
            call("/mz/gift/sendGift", "{\"fromMemberId\":\"1001\",\"toMemberId\":\"1002\",\"giftId\":\"1\"}");
        }
        final DetailActivity account = fromMe(R.id.member_account);
        // The balance arrives asynchronously, so the test polls until the shown text matches
        // rather than asserting once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "472".equals(text(account.getWindow().getDecorView(), R.id.account_moeny));
            }
        });
        clickText(account, "明细");
        // follow yields the DetailActivity that the 明细 click started.
        final DetailActivity bill = follow(account);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findView(root(bill), ListView.class) != null;
            }
        });
        final ListView list = findView(root(bill), ListView.class);
        // The first page holds 8 of the ten rows; selecting position 7, the last loaded row, is
        // what asks for the next page.
        assertEquals(8, list.getAdapter().getCount());
        list.setSelection(7);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Idling the main looper by 200 ms inside the poll lets delayed posts run; the
                // count reaches 10 once the remaining 2 rows are appended.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                return list.getAdapter().getCount() == 10;
            }
        });
        list.setSelection(9);
        settle();
        // Position 9 is the tenth and last row; the single gift 3 send must show as the coffee
        // gift with -10.
        assertTrue(hasText(root(bill), "送给阿杰礼物“咖啡”") && hasText(root(bill), "-10"));
    }

    /** Recharge checks amount and method; the server makes the payment request, unpaid keeps the balance. */
    @Test
    public void recharge() throws Exception {
        loginAs("1001");
        DetailActivity account = fromMe(R.id.member_account);
        click(root(account), R.id.account_btn);
        DetailActivity charge = follow(account);
        View v = root(charge);
        // An amount alone is not enough: with no payment method the button only toasts and nothing
        // leaves the screen.
        click(v, R.id.charge_radio6);
        click(v, R.id.charge_btn);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(v, R.id.charge_radio1);
        click(v, R.id.charge_layout6);
        // These clicks get past the method check and stop at the amount check, so the two toasts
        // show that the method is checked first.
        click(v, R.id.charge_btn);
        assertEquals("请选择充值金额！", ShadowToast.getTextOfLatestToast());

        click(v, R.id.charge_layout3);
        click(v, R.id.charge_layout7);
        click(v, R.id.charge_btn);
        // This combination reaches the payment request, which ends unpaid with the 支付失败 (payment
        // failed) toast.
        waitToast("支付失败");
        click(v, R.id.charge_layout6);
        click(v, R.id.charge_btn);
        settle();
        // The screen must stay open after this last attempt, and 1001's balance must still be 500,
        // the amount buyVip starts from before paying 80.
        assertFalse(charge.isFinishing());
        assertEquals(500, balance("1001"));
    }

    /** VIP plans from the server; Alipay unpaid opens nothing, the balance buys it and the nearby gate opens. */
    @Test
    public void buyVip() throws Exception {
        loginAs("1001");
        final DetailActivity vip = fromMe(R.id.member_vip);
        // Plans are fetched from the server, so the test waits until the three-month plan and its
        // ￥80 price are both shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root(vip), "三个月会员") && hasText(root(vip), "￥80");
            }
        });
        clickText(vip, "￥80");
        // Tapping the price opens the pay screen for that plan.
        DetailActivity pay = follow(vip);
        View v = root(pay);
        click(v, R.id.vip_btn);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(v, R.id.vip2_layout2);
        click(v, R.id.vip_btn);
        // settle lets any work posted by this choice run; the check after the next attempt shows
        // that neither choice finished the screen or set the VIP flag.
        settle();
        click(v, R.id.vip2_layout3);
        click(v, R.id.vip_btn);
        waitToast("支付失败");
        // After a failed payment the pay screen must stay open and MyGlobal.isVIP must still be
        // false.
        assertFalse(pay.isFinishing() || MyGlobal.isVIP);
        click(v, R.id.vip2_layout1);
        click(v, R.id.vip_btn);
        waitToast("会员开通成功");
        // Paying from the balance both finishes the pay screen and sets MyGlobal.isVIP.
        assertTrue(pay.isFinishing() && MyGlobal.isVIP);
        assertEquals(1, call("/mz/member/memberCenter", "{\"memberId\":\"1001\"}").getJSONObject("data").getIntValue("isMember"));
        // 500 before, minus the ￥80 plan, leaves 420.
        assertEquals(420, balance("1001"));

        MyGlobal.isVIP = false;// a new start learns it from the server
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 2 of the bottom menu opens the tab whose tiles the VIP gate guards.
        findView(root(main), SimpleMenuLayout.class).getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait covers both the VIP flag being reloaded from the server and the member
                // tile appearing.
                return MyGlobal.isVIP && hasText(root(main), "安安");
            }
        });
        // The loop climbs from the text view to the GridView's direct child, the whole tile, and
        // clicks that.
        View tile = withText(root(main), "安安");
        while (!(tile.getParent() instanceof GridView)) tile = (View) tile.getParent();
        tile.performClick();
        // With isVIP true the tap opens screen 17, the same index OrderTest opens to show a
        // member's profile.
        assertEquals(17, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("fragment_index", -1));
    }

    /** My gifts: balance and record of received gifts; withdraw checks, then the server takes the whole balance. */
    @Test
    public void giftsAndWithdraw() throws Exception {
        // Member 1003 has no gifts yet, so the withdraw button is refused at once with the
        // insufficient-balance toast and opens nothing.
        loginAs("1003");
        DetailActivity empty = fromMe(R.id.member_gift);
        click(root(empty), R.id.mygift_btn);
        assertEquals("当前余额不足,不能提现", ShadowToast.getTextOfLatestToast());

        // Both gifts are sent through the backend before logging in as 1001, so the gift screen
        // loads them on first open.
        call("/mz/gift/sendGift", "{\"fromMemberId\":\"1002\",\"toMemberId\":\"1001\",\"giftId\":\"1\"}");
        call("/mz/gift/sendGift", "{\"fromMemberId\":\"1002\",\"toMemberId\":\"1001\",\"giftId\":\"3\"}");
        loginAs("1001");
        final DetailActivity gift = fromMe(R.id.member_gift);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After the two gifts the gift balance shows 12.
                return "12".equals(text(root(gift), R.id.account_moeny));
            }
        });
        clickText(gift, "明细");
        final DetailActivity record = follow(gift);
        // The record loads asynchronously; both gift names must appear.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root(record), "玫瑰") && hasText(root(record), "咖啡");
            }
        });

        click(root(gift), R.id.mygift_btn);
        DetailActivity tix = follow(gift);
        // tx_radio2 is picked on the first withdraw step before moving on.
        click(root(tix), R.id.tx_radio2);
        click(root(tix), R.id.tx_btn);
        DetailActivity tx2 = follow(tix);
        // With name and account empty the second step refuses with a toast and stays open.
        click(root(tx2), R.id.tx_btn);
        assertEquals("请输入完整信息!", ShadowToast.getTextOfLatestToast());
        type(root(tx2), R.id.edit_name, "王小雨");
        type(root(tx2), R.id.edit_account, "xiaoyu@example.com");
        click(root(tx2), R.id.tx_btn);
        // The toast confirms the request; follow then picks up the third step, which names the
        // withdrawal target.
        waitToast("提现申请已提交，请等待到账");
        DetailActivity tx3 = follow(tx2);
        assertTrue(hasText(root(tx3), "提现到支付宝"));
        // The server now holds 0, the whole balance having been taken.
        assertEquals(0, call("/mz/withdraw/getBalance", "{\"memberId\":\"1001\"}").getJSONObject("data").getIntValue("balance"));
        // 完成 closes the chain back to my gifts, which reloads
        click(root(tx3), R.id.tx3_btn);
        // Results climb back one level at a time, innermost first, each back checking that the
        // screen finished before passing its result on.
        back(tx3, tx2);
        back(tx2, tix);
        back(tix, gift);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The reload after the last result shows the emptied balance.
                return "0".equals(text(root(gift), R.id.account_moeny));
            }
        });
    }

    /** Each invite button hands title, text and the member's invite link to Android's share chooser. */
    @Test
    public void inviteFriends() throws Exception {
        loginAs("1001");
        DetailActivity invite = fromMe(R.id.member_friend);
        String link = null;
        // The three invite buttons must produce the same share.
        for (int id : new int[]{R.id.invite_layout1, R.id.invite_layout2, R.id.invite_layout3}) {
            click(root(invite), id);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // chooser its own click started.
            Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the actual send intent in EXTRA_INTENT; subject and text are
            // read from that.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("陌租-火爆的租人平台", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("陌租，百万帅哥美女网红主播等你来约！~"));
            // The text's second line is the link; split("\n")[1] throws if the text has no line
            // break.
            link = send.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
            // server() is the base URL of the backend the test runs against, so the link must
            // point there, for member 1001.
            assertEquals(server() + "/mz/h5/inviteFriends?memberId=1001", link);
        }
        // the link opens the invite page on this machine's backend
        assertTrue(read(new URL(link).openStream()).contains("小雨"));
    }

    /** Opens the Me tab of the app's start and taps the item. */
    private static DetailActivity fromMe(int id) throws Exception {
        // A fresh MainActivity, settled so that its first layout and loads run before the menu is
        // touched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Child 4 of the bottom menu is the Me tab; settle again so its rows exist before
        // findViewById.
        findView(root(main), SimpleMenuLayout.class).getChildAt(4).performClick();
        settle();
        main.findViewById(id).performClick();
        // Returns the DetailActivity that the row click started.
        return follow(main);
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void back(Activity done, Activity to) throws Exception {
        // done must already be finishing, or it would not have set a result for the parent.
        assertTrue(done.isFinishing());
        // Replays done's own intent as the request, with done's result code and no data, then
        // settles so the parent's reload runs.
        Shadows.shadowOf(to).receiveResult(done.getIntent(), Shadows.shadowOf(done).getResultCode(), null);
        settle();
    }

    /**
     * Finds the view under a's root that shows text and clicks it, without settling afterwards.
     */
    private static void clickText(Activity a, String text) {
        View v = withText(root(a), text);
        v.performClick();
    }
}
