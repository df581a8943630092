/*
 * Tests the profile screen (fragment index 17) against the browse.json data, through AppCase's
 * helpers and BrowseTest's clickText, dialog and next. review() drives one order through the
 * server API from creation to comment, so member 1001's profile has an accepted order and
 * impression tags to show. profile() opens the screen and blocks until its content view exists.
 * Each test then checks the shown texts, the intents the page starts, and the toasts it raises.
 */
package alnetor.example.mozu;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.mainlibrary.fragment.tab.TabListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.pager.CursorViewPager;

import static alnetor.example.mozu.BrowseTest.clickText;
import static alnetor.example.mozu.BrowseTest.dialog;
import static alnetor.example.mozu.BrowseTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A person's profile page (17), its detailed info (53) and impressions (49), block and report. */
public class ProfileTest extends AppCase {

    /**
     * Points this case at browse.json, so the cities, offers and prices asserted below come from
     * that file.
     */
    @Override
    protected String data() {
        return "src/test/resources/browse.json";
    }

    /** 阿杰 rents 小雨 through the server, meets her and reviews her. */
    private void review() throws Exception {
        // The order is made on member 1001's first offer, which is the offer the profile later
        // counts and shows the comment for.
        String letId = call("/mz/homepage/getHomePageByMemberId", "{memberId:'1001'}")
                .getJSONObject("data").getJSONArray("listLet").getJSONObject(0).getString("letId");
        // 86400000 ms puts the order time 24 hours ahead; the minute-precision format is the one
        // the createOrder call is sent here.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        String orderId = call("/mz/order/createOrder", "{memberId:'1002',letInfoId:'" + letId + "',orderTime:'" + time
                + "',orderStep:1,orderAddress:'前门'}").getJSONObject("data").getString("orderId");
        // The prefix is left unclosed so payOrder can append payType while memberConfirm only
        // closes the brace.
        String order = "{memberId:'1002',orderId:'" + orderId + "'";
        // The renter (1002) pays, the owner (1001) accepts, then the renter confirms; the comment
        // is saved after that sequence.
        call("/mz/order/payOrder", order + ",payType:0}");
        call("/mz/order/acceptOrder", "{memberId:'1001',orderId:'" + orderId + "'}");
        call("/mz/order/memberConfirm", order + "}");
        // appraiseDesc carries two comma-separated tags, and infoAndImpressions later finds each
        // one on its own.
        JSONObject r = call("/mz/comment/saveComment", "{orderId:'" + orderId
                + "',commentMemberId:'1002',appraiseDesc:'准时守约,幽默风趣',commentText:'很准时'}");
        // ret 0 means success; the whole answer is the failure message, so a server error shows
        // its text.
        assertEquals(r.toString(), 0, r.getIntValue("ret"));
    }

    /**
     * Sets the title and id extras the profile screen reads, then waits for page_home_live,
     * because the page fills in only after its data arrives.
     */
    private static DetailActivity profile(String id) throws Exception {
        Intent extras = new Intent();
        extras.putExtra("title", "个人主页");
        extras.putExtra("id", id);
        final DetailActivity page = open(17, extras);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.page_home_live) != null;
            }
        });
        return page;
    }

    /** 17: the person, offers (34), impressions (49), comments, more info (53), rent (33), chat needs login. */
    @Test
    public void profilePage() throws Exception {
        // Without review() the order count and the comment asserted below would be missing.
        review();
        DetailActivity page = profile("1001");
        View root = page.getWindow().getDecorView();
        assertTrue(hasText(root, "北京市 | 在线"));
        assertTrue(hasText(root, "接单 1次"));
        assertTrue(hasText(root, "周末有空"));
        assertTrue(hasText(root, "准时守约"));
        assertTrue(hasText(root, "单价80元/小时"));
        // Two cursor dots come from the two photos the data file gives this member.
        assertEquals(2, ((CursorViewPager) root.findViewById(R.id.page_home_pager)).getCursorCount());
        ListView list = findView(root, ListView.class);
        // Scrolling to row 1 and settling builds the comment rows before their texts are checked.
        list.setSelection(1);
        settle();
        assertTrue(hasText(root, "很准时"));
        assertTrue(hasText(root, "阿杰"));

        // Tapping an offer's text starts index 34 addressed to the profile's owner.
        clickText(root, "唱歌,看电影");
        Intent offer = next(page);
        assertEquals(34, offer.getIntExtra("fragment_index", -1));
        assertEquals("1001", offer.getStringExtra("toMemberId"));
        // The rent button starts index 33 and passes the offer in the data extra.
        click(root, R.id.page_home_zu);
        Intent rent = next(page);
        assertEquals(33, rent.getIntExtra("fragment_index", -1));
        assertTrue(rent.getStringExtra("data").contains("唱歌,看电影"));
        // While logged out, chat only shows a toast and starts no screen, so next() returns null.
        click(root, R.id.page_home_chat);
        assertEquals("登录后才能发起对话~", ShadowToast.getTextOfLatestToast());
        assertNull(next(page));

        // On one's own profile the offer text still shows, but the rent button is not in the view
        // tree.
        loginAs("1001");
        root = profile("1001").getWindow().getDecorView();
        assertTrue(hasText(root, "周末有空"));
        assertNull(root.findViewById(R.id.page_home_zu));

        // a single photo's dot stays selected when the auto-scroll ticks
        CursorViewPager pager = (CursorViewPager) profile("1002").findViewById(R.id.page_home_pager);
        // Advancing the main looper by 7 seconds lets any pending auto-scroll step run before the
        // pager is drawn.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        final List<Integer> dots = new ArrayList<Integer>();
        // The Canvas subclass records the paint colour of every drawCircle call, so the list holds
        // one colour per dot drawn.
        pager.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(paint.getColor());
            }
        });
        assertEquals(Arrays.asList(pager.getResources().getColor(R.color.theme_color)), dots);
    }

    /** From the profile: the detailed info (53) and the impressions (49). */
    @Test
    public void infoAndImpressions() throws Exception {
        review();
        DetailActivity page = profile("1001");
        View root = page.getWindow().getDecorView();
        click(root, R.id.page_home_info);
        // follow() builds the activity that the info button started, and that screen is checked on
        // its own root.
        DetailActivity more = follow(next(page));
        View info = more.getWindow().getDecorView();
        // Waiting for one loaded field first means the loop below checks fields that are already
        // filled.
        waitText(info, "设计师");
        for (String shown : new String[]{"165", "48", "设计师", "天秤座", "画画", "杭州市"}) {
            assertTrue(shown, hasText(info, shown));
        }
        // page_home_layout holds exactly one child for this member's data.
        assertEquals(1, ((LinearLayout) info.findViewById(R.id.page_home_layout)).getChildCount());
        click(info, R.id.page_to_mytopic);
        Intent topics = next(more);
        // Index 4 is the topics screen, and its title is built from the member's nickname.
        assertEquals(4, topics.getIntExtra("fragment_index", -1));
        assertEquals("小雨的动态", topics.getStringExtra("title"));
        click(info, R.id.page_home_zu);
        assertEquals(33, next(more).getIntExtra("fragment_index", -1));

        // The profile's own root is used again; it stays live while the info screen is open.
        click(root, R.id.page_home_impress_layout);
        Intent impress = next(page);
        // The impressions screen is index 49, and the next lines check that it lists both tags
        // saved by review().
        assertEquals(49, impress.getIntExtra("fragment_index", -1));
        View tags = follow(impress).getWindow().getDecorView();
        waitText(tags, "小雨");
        assertTrue(hasText(tags, "准时守约"));
        assertTrue(hasText(tags, "幽默风趣"));
    }

    /** The profile's top-right sheet: block and report each ask first, then confirm locally. */
    @Test
    public void blockAndReport() throws Exception {
        // No review is needed: the sheet works on any profile, and each item asks for confirmation
        // before showing its toast.
        View root = profile("1002").getWindow().getDecorView();
        click(root, R.id.list_right_image);
        clickText(dialog(), "拉黑");
        // dialog() is called afresh each time because every tap replaces the latest dialog.
        assertTrue(hasText(dialog(), "你确定要拉黑此人吗？"));
        clickText(dialog(), "确定");
        assertEquals("拉黑成功！", ShadowToast.getTextOfLatestToast());
        click(root, R.id.list_right_image);
        clickText(dialog(), "举报");
        assertTrue(hasText(dialog(), "你确定要举报此人吗？"));
        clickText(dialog(), "确定");
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
    }

    /** A profile the server does not know shows its message. */
    @Test
    public void unknownProfileShowsServerMessage() throws Exception {
        // The id is not in the data, so the server answers with an error, and its message reaches
        // the user as a toast.
        Intent extras = new Intent();
        extras.putExtra("id", "9999");
        // No title extra is passed; the screen must still open and report the server's message.
        open(17, extras);
        waitToast("该会员不存在");
    }

    /** Pulling to refresh a profile that has no comments keeps the profile on screen. */
    @Test
    public void refreshWithoutCommentsKeepsTheProfile() throws Exception {
        // Member 1002 has no comments, because review() is not run here.
        DetailActivity page = profile("1002");
        ((TabListFragment) page.getSupportFragmentManager().findFragmentById(R.id.base_content)).onRefresh();
        // later() runs the refresh's pending work before the header text is checked.
        BrowseTest.later();
        assertTrue(hasText(page.getWindow().getDecorView(), "北京市 | 在线"));
    }
}
