/*
 * Tests the order screens with orders built through the backend by RentTest's static helpers:
 * order creates one between two members, detail reads it back, next follows a started screen, and
 * root and tap reach views. Each test first sets the order's state with call, then opens the
 * detail screen 19 for one party through detailScreen and acts on it with act, which checks a
 * toast and waits for the reloaded timeline. Results of finished screens are passed by hand to the
 * first fragment of the opening screen with request code 1. Balances and the order's flag, read
 * back from the server, confirm each step.
 */
package alnetor.example.mozu;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import alnetor.example.mozu.activity.BaseActivity;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.fragment.member.order.OrderListFragment;

import static alnetor.example.mozu.RentTest.detail;
import static alnetor.example.mozu.RentTest.next;
import static alnetor.example.mozu.RentTest.order;
import static alnetor.example.mozu.RentTest.root;
import static alnetor.example.mozu.RentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, acting on an order, cancelling and rating it (issue 8, jobs 3 to 6). */
public class OrderTest extends AppCase {

    /** An order of 1001 on 1002's offer (100 a time), paid from 1001's balance. */
    String paidOrder() throws Exception {
        // order creates the unpaid order; its id is what every later call and screen uses.
        String id = order(this, "1001", "1002");
        // payType 0 pays from the balance, the same 100 that the payment made on screen in
        // payRefuseAndNoShow takes, 500 down to 400.
        call("/mz/order/payOrder", "{\"memberId\":\"1001\",\"orderId\":\"" + id + "\",\"payType\":0}");
        return id;
    }

    DetailActivity detailScreen(String member, String id) throws Exception {
        // The member is logged in before opening, because the detail screen shows the buttons of
        // the party viewing it.
        loginAs(member);
        Intent extras = new Intent();
        extras.putExtra("id", id);
        // Screen 19 reads the order id from the id extra.
        return open(19, extras);
    }

    /** Taps a button of the detail and waits for the toast and the reloaded detail. */
    void act(final DetailActivity a, int button, String toast, final String timeline) throws Exception {
        // Clears earlier toasts, so one left by a previous step cannot satisfy this step's wait.
        ShadowToast.reset();
        click(root(a), button);
        waitToast(toast);
        // The toast can come before the reload; the wait on the timeline text is what proves that
        // the detail reloaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root(a), timeline);
            }
        });
    }

    static boolean shown(DetailActivity a, int id) {
        // isShown is false when the view or any ancestor is hidden; the view must exist or this
        // throws.
        return root(a).findViewById(id).isShown();
    }

    /** The ok icon of the top bar. */
    static View okIcon(View v) {
        // Depth-first: the first shown ImageView under v wins, so the ok icon must be the first
        // visible image in the top bar; null when there is none.
        if (v instanceof ImageView && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = okIcon(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the shown button that reads text (the tags listen to touches). */
    static void touch(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            // A down and then an up make a full press for views that listen to touches instead of
            // clicks.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        } else if (v instanceof ViewGroup) {
            // Every matching Button in the tree is pressed, not only the first.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) touch(((ViewGroup) v).getChildAt(i), text);
        }
        // The looper is idled after every call, the recursive ones included.
        ShadowLooper.idleMainLooper();
    }

    /** Me → 进行中: both tabs list my orders with the other party, hours, type, total and status; a tap opens the detail. */
    @Test
    public void myOrders() throws Exception {
        paidOrder();
        // Two more orders: one from 1003 to 1001, and one from 1001 to 1003 that 1001 then
        // cancels.
        String asked = order(this, "1003", "1001");
        String cancelled = order(this, "1001", "1003");
        call("/mz/order/cancelOrderByMemberId", "{\"memberId\":\"1001\",\"orderId\":\"" + cancelled + "\"}");
        loginAs("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findView(main.getWindow().getDecorView(), SimpleMenuLayout.class).getChildAt(4).performClick();
        settle();
        click(main.getWindow().getDecorView(), R.id.order_item1);
        // The order screen is built from the intent that the row started.
        final DetailActivity a = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the paid and cancelled orders show their status lines, which means
                // loading is done.
                return hasText(root(a), "已付款，待确认") && hasText(root(a), "出租人取消订单，订单结束！");
            }
        });
        for (String s : new String[]{"阿杰", "1小时", "健身", "￥100", "安安", "唱歌,看电影", "￥80", "订单生成，待付款", "逛街", "￥60"}) {
            assertTrue(s, hasText(root(a), s));
        }
        // Only the other party's name is shown; the logged-in member's own name must be absent.
        assertFalse(hasText(root(a), "小雨"));
        ListView list = null;
        // the pages are the order screen's child fragments
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.base_content).getChildFragmentManager().getFragments()) {
            // The first OrderListFragment found supplies the list; any others are skipped.
            if (f instanceof OrderListFragment && list == null) list = findView(f.getView(), ListView.class);
        }
        // That page holds two orders, and its first row is the one 1003 asked of 1001.
        assertEquals(2, list.getAdapter().getCount());
        // populateItems lays out the rows as children, so child 0 can be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(19, open.getIntExtra("fragment_index", 0));
        assertEquals(asked, open.getStringExtra("id"));
    }

    /** Invitee accepts and says they came, renter confirms: each step reloads the detail; then 评价 and 聊天. */
    @Test
    public void actOnAnOrder() throws Exception {
        String id = paidOrder();
        DetailActivity a = detailScreen("1002", id);
        // The invitee of a paid order sees accept and refuse.
        assertTrue(shown(a, R.id.order_accpet) && shown(a, R.id.order_cancel2));
        act(a, R.id.order_accpet, "已接受邀约，订单生效", "已接受，订单生效");
        // After accepting, the arrival button and the 未赴约 option show.
        assertTrue(shown(a, R.id.order_yes2) && hasText(root(a), "未赴约"));
        act(a, R.id.order_yes2, "已确认准时赴约，等待对方操作", "您已操作“已准时赴约”,等待对方操作");
        // Once confirmed, the button is hidden, so it cannot be pressed twice.
        assertFalse(shown(a, R.id.order_yes2));
        click(root(a), R.id.order_chat2);
        // Chat opens with the other party's account.
        assertEquals("1001", shadowOf(a).getNextStartedActivity().getStringExtra("account"));

        // The same order, now seen by the renter, offers confirm and no-show.
        a = detailScreen("1001", id);
        assertTrue(shown(a, R.id.order_yes1) && shown(a, R.id.order_no1));
        act(a, R.id.order_yes1, "已确认赴约，请给对方评价", "服务已经完成，等待评价");
        // After the renter's confirmation 1002's balance reads 150.
        assertEquals(150, balance("1002"));
        click(root(a), R.id.order_imperss);
        Intent rate = shadowOf(a).getNextStartedActivity();
        // 评价 opens screen 50 for this order, the rating screen that rateAnOrder drives.
        assertEquals(50, rate.getIntExtra("fragment_index", 0));
        assertEquals(id, rate.getStringExtra("id"));
    }

    /** The renter pays from the detail; the invitee refuses (refund); on another order no-show from both sides (refund). */
    @Test
    public void payRefuseAndNoShow() throws Exception {
        // An unpaid order, so the renter's detail offers the pay button.
        String id = order(this, "1001", "1002");
        final DetailActivity renter = detailScreen("1001", id);
        click(root(renter), R.id.order_topay);
        DetailActivity pay = next(renter);
        // zu_main_box1 is the payment choice; with it selected, the pay button succeeds.
        click(root(pay), R.id.zu_main_box1);
        click(root(pay), R.id.zu_pay_btn);
        waitToast("付款成功，等待对方确认");
        // The pay screen's result is passed by hand to the detail's first fragment with request
        // code 1, which reloads it.
        renter.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(1, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root(renter), "您已成功发出要约，等待对方确认，若对方拒绝，支付的款项将退回到您的账号");
            }
        });
        // 500 less the order's 100.
        assertEquals(400, balance("1001"));

        DetailActivity a = detailScreen("1002", id);
        // Refusing a paid order refunds it: 1001's balance is back to 500.
        act(a, R.id.order_cancel2, "已拒绝邀约，款项已退回对方", "邀约被拒绝，订单失效");
        assertEquals(500, balance("1001"));

        id = paidOrder();
        // The second order is paid and accepted through the backend, so both no-show buttons are
        // available.
        call("/mz/order/acceptOrder", "{\"orderId\":\"" + id + "\"}");
        a = detailScreen("1001", id);
        act(a, R.id.order_no1, "已提交“对方爽约”，等待对方操作", "您操作“对方爽约”,等待对方的操作");
        a = detailScreen("1002", id);
        // The invitee's no-show cancels the order and refunds it, ending at flag 4.
        act(a, R.id.order_no2, "订单已取消，款项已退回对方", "订单失效");
        assertEquals(500, balance("1001"));
        assertEquals(4, detail(this, id).getIntValue("flag"));
    }

    /** The renter cancels a paid order with a reason (refund); the invitee cancels an unpaid one without. */
    @Test
    public void cancelWithReason() throws Exception {
        String id = paidOrder();
        final DetailActivity a = detailScreen("1001", id);
        // order_cancel1 opens the reason screen.
        click(root(a), R.id.order_cancel1);
        DetailActivity c = next(a);
        // A reason is picked before confirming with the ok icon.
        tap(root(c), "时间安排有变");
        okIcon(((BaseActivity) c).getTopBar()).performClick();
        waitToast("订单已取消，款项已退回您的余额");
        assertTrue(c.isFinishing());
        // The cancel screen has finished; its result reloads the detail through its first
        // fragment.
        a.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(1, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root(a), "订单失效");
            }
        });
        // The picked reason is stored as cancelMemo, with flag 10, and the 100 is refunded.
        assertEquals("时间安排有变", detail(this, id).getString("cancelMemo"));
        assertEquals(10, detail(this, id).getIntValue("flag"));
        assertEquals(500, balance("1001"));

        id = order(this, "1001", "1002");
        DetailActivity b = detailScreen("1002", id);
        // The invitee's unpaid order is cancelled with no reason picked; it ends with flag 4, the
        // same as the refunded no-show.
        click(root(b), R.id.order_cancel1);
        c = next(b);
        okIcon(((BaseActivity) c).getTopBar()).performClick();
        waitToast("订单已取消");
        assertEquals(4, detail(this, id).getIntValue("flag"));
    }

    /** 评价: at most three tags, at least one, then tags and comment reach the rated member's profile. */
    @Test
    public void rateAnOrder() throws Exception {
        String id = paidOrder();
        // The order is accepted and confirmed through the backend, so it is ready for rating.
        call("/mz/order/acceptOrder", "{\"orderId\":\"" + id + "\"}");
        call("/mz/order/memberConfirm", "{\"orderId\":\"" + id + "\"}");
        loginAs("1001");
        Intent extras = new Intent();
        extras.putExtra("id", id);
        final DetailActivity r = open(50, extras);
        // Confirming with no tag selected is refused.
        tap(root(r), "确认");
        waitToast("请至少选择一个标签");
        for (String tag : new String[]{"准时守约", "幽默风趣", "专业靠谱", "阳光开朗"}) {
            // Four tags are touched against a limit of three; the fourth is refused.
            touch(root(r), tag);
        }
        waitToast("最多只能选择3项哦");
        type(root(r), R.id.impress_edit, "很准时");
        tap(root(r), "确认");
        waitToast("评价成功");
        assertTrue(r.isFinishing());
        // A rated order ends at flag 13.
        assertEquals(13, detail(this, id).getIntValue("flag"));
        Intent profile = new Intent();
        profile.putExtra("id", "1002");
        // Screen 17 with id 1002 shows the rated member's profile.
        final DetailActivity p = open(17, profile);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root(p), "幽默风趣");
            }
        });
        // The fourth tag was not saved.
        assertTrue(hasText(root(p), "准时守约") && hasText(root(p), "专业靠谱") && !hasText(root(p), "阳光开朗"));
        // The comment list's rows are laid out so that the comment text can be found.
        shadowOf(findView(root(p), ListView.class)).populateItems();
        assertTrue(hasText(root(p), "很准时"));
    }
}
