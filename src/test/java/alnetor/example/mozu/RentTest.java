/*
 * Tests renting a member and paying the resulting order, with static helpers that take an AppCase
 * so other cases can reuse them. next() and root() follow the app from screen to screen. tap()
 * finds top-bar items by their text, and pickTime() answers the two picker dialogs. order() and
 * detail() create and read orders directly on the server. rentAPerson walks the rent form through
 * each validation toast to the payment screen. payAnOrder tries every payment choice and then
 * checks the stored flag and balance.
 */
package alnetor.example.mozu;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.poisearch.PoiSearch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import alnetor.example.mozu.activity.DetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Renting a person and paying the order (issue 8, jobs 1 and 2). */
public class RentTest extends AppCase {

    /** Follows the app into the screen the activity started last. */
    static DetailActivity next(DetailActivity from) throws Exception {
        // Takes the intent the activity last started and runs a new DetailActivity through its
        // full lifecycle with it. settle() then lets its first loading finish.
        Intent intent = shadowOf(from).getNextStartedActivity();
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        return a;
    }

    static View root(DetailActivity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps the shown TextView that reads text (top bar items have no id). */
    static void tap(View v, String text) {
        // Every shown TextView with matching text is clicked, not just the first. Hidden copies
        // are skipped by the isShown check.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tap(((ViewGroup) v).getChildAt(i), text);
        }
        // Idles the main looper after each visit, so click handlers and the dialogs they post have
        // run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An order of renter on owner's first offer, made on the server; its id. */
    static String order(AppCase t, String renter, String owner) throws Exception {
        // Takes the owner's first offer from page 1 (length 6). The order is placed 24 hours ahead
        // with orderStep 1, and the new order's id is returned.
        String let = t.call("/mz/let/getListByMemberId", "{\"memberId\":\"" + owner + "\",\"start\":1,\"length\":6}")
                .getJSONArray("data").getJSONObject(0).getString("letId");
        // SimpleDateFormat accepts a Long here because it formats any Number as epoch
        // milliseconds.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis() + 86400000L);
        return t.call("/mz/order/createOrder", "{\"memberId\":\"" + renter + "\",\"letInfoId\":\"" + let + "\",\"orderTime\":\""
                + time + "\",\"orderStep\":1,\"orderAddress\":\"前门\",\"toMemberId\":\"" + owner + "\"}")
                .getJSONObject("data").getString("orderId");
    }

    /**
     * Returns only the data object; callers read its flag (0 unpaid, 1 paid in payAnOrder) or pass
     * it to the payment screen.
     */
    static JSONObject detail(AppCase t, String orderId) throws Exception {
        return t.call("/mz/order/getOrderDetail", "{\"orderId\":\"" + orderId + "\"}").getJSONObject("data");
    }

    /** Picks date and time in the two pickers DateAndTimePickDialog shows. */
    static void pickTime(Calendar c) {
        // The date dialog comes first. Its positive button opens the time dialog, so the idle is
        // needed before the time picker becomes the latest dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Profile → 租 → an offer → time (a past one refused), length, place (a pick is dropped when the map is
     * moved; a failed place search keeps the list), memo → the order → payment.
     */
    @Test
    public void rentAPerson() throws Exception {
        // Logged in as 1002 to rent member 1001; the rent button appears only after the profile
        // has loaded, hence the wait.
        loginAs("1002");
        Intent extras = new Intent();
        extras.putExtra("id", "1001");
        final DetailActivity home = open(17, extras);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return root(home).findViewById(R.id.page_home_zu) != null;
            }
        });
        click(root(home), R.id.page_home_zu);
        DetailActivity zu = next(home);
        ((ViewGroup) root(zu).findViewById(R.id.zu_layout)).getChildAt(0).performClick();
        final DetailActivity main = next(zu);
        View v = root(main);
        assertEquals("唱歌,看电影", text(v, R.id.zu_main_msg));

        // Submitting with fields missing shows one toast per check, in this order: start time,
        // length, address.
        click(v, R.id.zu_main_submit);
        waitToast("请选择开始时间");
        click(v, R.id.zu_time_start);
        Calendar c = Calendar.getInstance();
        // A time two hours ago is refused. Adding one day gives 22 hours ahead, which is accepted
        // and later compared with the stored orderTime.
        c.add(Calendar.HOUR_OF_DAY, -2);
        pickTime(c);
        waitToast("选择时间不得低于当前时间");
        click(v, R.id.zu_time_start);
        c.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(c);
        click(v, R.id.zu_main_submit);
        waitToast("请选择时长");
        click(v, R.id.zu_time_long);
        // List item 1 in the length dialog is the 2-hour choice, and it is also the orderStep
        // stored later.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(1);
        assertEquals("2小时", text(v, R.id.zu_main_time_long));
        click(v, R.id.zu_main_submit);
        waitToast("请选择地址");

        click(v, R.id.zu_main_address_layout);
        DetailActivity map = next(main);
        // Pressing 完成 before any place is picked keeps the map open with the address toast.
        tap(root(map), "完成");
        waitToast("请选择地址");
        ListView places = (ListView) root(map).findViewById(R.id.location_listview);
        shadowOf(places).populateItems();
        places.getChildAt(0).performClick();
        View mapView = root(map).findViewById(R.id.location_map);
        // A down at (10,10), a move to (200,200) and an up count as a map drag, which drops the
        // place picked just before.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 200, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 200, 0));
        settle();
        // Resetting clears the earlier toast, so waitToast can only pass on a toast raised by this
        // tap.
        ShadowToast.reset();
        tap(root(map), "完成");
        waitToast("请选择地址");
        assertFalse(map.isFinishing());
        // 1804: the search could not reach the network, and answers with no result
        ((PoiSearch.OnPoiSearchListener) map.getSupportFragmentManager().getFragments().get(0)).onPoiSearched(null, 1804);
        // After the failed search the list still holds its places, so a pick can still be made and
        // accepted.
        shadowOf(places).populateItems();
        places.getChildAt(0).performClick();
        tap(root(map), "完成");
        assertTrue(map.isFinishing());
        // Robolectric does not hand the map's result back by itself, so it is passed to the rent
        // fragment with request code 1.
        main.getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(1, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("北京市东城区东长安街", text(v, R.id.zu_main_address));
        type(v, R.id.zu_main_msg_edit, "门口见");
        click(v, R.id.zu_main_submit);
        // Submitting goes to the server first; the wait lasts until the payment screen's intent
        // has been recorded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        DetailActivity pay = next(main);
        assertTrue(hasText(root(pay), "小雨"));
        // The total follows from the 2-hour length chosen above.
        assertTrue(hasText(root(pay), "总价160"));
        JSONObject o = call("/mz/order/getRunningOrder", "{\"memberId\":\"1002\",\"start\":1,\"length\":6}")
                .getJSONArray("data").getJSONObject(0);
        // Both sides are compared to the minute, because the picker sets no seconds while
        // orderTime is stored as epoch milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()),
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.getLongValue("orderTime")));
        assertEquals(2, o.getIntValue("orderStep"));
        assertEquals("北京市东城区东长安街", o.getString("orderAddress"));
        assertEquals("门口见", o.getString("memo"));
        // flag 0 means the order was created but not yet paid.
        assertEquals(0, o.getIntValue("flag"));
    }

    /** Payment screen: no method, too little balance, Alipay and WeChat unpaid (once per try), then paid by balance. */
    @Test
    public void payAnOrder() throws Exception {
        loginAs("1002");
        String id = order(this, "1002", "1001");
        Intent extras = new Intent();
        extras.putExtra("id", id);
        extras.putExtra("data", detail(this, id).toJSONString());
        DetailActivity pay = open(35, extras);
        View v = root(pay);
        // The pay button checks that a method was chosen before it checks the balance.
        click(v, R.id.zu_pay_btn);
        waitToast("请选择支付方式");
        // box1 pays from the balance; member 1002's balance is too low for this order.
        click(v, R.id.zu_main_box1);
        click(v, R.id.zu_pay_btn);
        waitToast("余额不足，请先充值");
        click(v, R.id.zu_main_box2);
        click(v, R.id.zu_pay_btn);
        waitToast("支付失败");
        // Each failed try is checked after a reset. The later count of 1 shows that one press
        // raises a single toast.
        ShadowToast.reset();
        click(v, R.id.zu_main_box3);
        click(v, R.id.zu_pay_btn);
        waitToast("支付失败");
        ShadowToast.reset();
        click(v, R.id.zu_pay_btn);
        waitToast("支付失败");
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, detail(this, id).getIntValue("flag"));
        // Failed tries leave the order unpaid and the balance unchanged at 50.
        assertEquals(50, balance("1002"));

        // Member 1001 pays for an order on 1002's offer from the balance. This succeeds, closes
        // the screen, sets flag 1 and leaves 400.
        loginAs("1001");
        id = order(this, "1001", "1002");
        // putExtra overwrites the id and data extras, so the reused Intent carries only the new
        // order.
        extras.putExtra("id", id);
        extras.putExtra("data", detail(this, id).toJSONString());
        pay = open(35, extras);
        click(root(pay), R.id.zu_main_box1);
        click(root(pay), R.id.zu_pay_btn);
        waitToast("付款成功，等待对方确认");
        assertTrue(pay.isFinishing());
        assertEquals(1, detail(this, id).getIntValue("flag"));
        assertEquals(400, balance("1001"));
    }
}
