/*
 * Tests the posts features: listing a topic's posts with paging, publishing with field checks, a
 * place and a picture, reading a post with like, comment and gifts, listing and deleting one's own
 * posts, the old home when hosted, and the server's refusals. Each test reaches screens by
 * clicking, then builds the next activity from the intent the app started, and returns results by
 * hand with receiveResult where the app expects one. Asynchronous loads are awaited with waitFor,
 * through the until and tap helpers, because the views fill only after server replies.
 */
package alnetor.example.mozu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.fragment.home.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The posts jobs: a topic's posts, publishing, reading (like, comment, gift), my posts, the old home. */
public class DynamicsTest extends AppCase {

    @Override
    protected String data() {
        // Relative path to the fixture these posts tests run against.
        return "src/test/resources/dynamics.json";
    }

    /** 1. A home tile opens its topic, paged by 5; the add button asks for login, then a complete profile. */
    @Test
    public void topicPosts() throws Exception {
        DetailActivity topic = topic();
        View root = root(topic);
        // "很好吃" is on a later page, so it must be missing until the list is scrolled to its end.
        assertFalse(hasText(root, "很好吃"));
        ListView list = findView(root, ListView.class);
        list.setSelection(list.getCount() - 1);
        // Advancing the main looper's clock by 200 ms lets the delayed work posted by the scroll
        // run, so the next page is requested.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final ListView rows = list;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list reaches 7 rows once the second page has been appended.
                return rows.getCount() == 7;
            }
        });
        list.setSelection(list.getCount() - 1);
        // A second scroll to the end brings in the post from the later page.
        until(root, "很好吃");

        click(root, R.id.topic_detail_add);
        // The first attempt is as a visitor and is refused with the login toast.
        waitToast("登录后才能发布话题");
        loginAs("1002");
        click(root, R.id.topic_detail_add);
        // Member 1002 is logged in but its profile is incomplete, so the second refusal is about
        // the profile.
        waitToast("完善资料后才能发布话题");
    }

    /**
     * 2. Publish from the topic: each missing field's toast, a place from the map (a failed place search keeps
     * the list), a picture; the post shows up.
     */
    @Test
    public void publish() throws Exception {
        loginAs("1001");
        DetailActivity topic = topic();
        View root = root(topic);
        click(root, R.id.topic_detail_add);
        // Kept because the topic later receives this request's result to refresh its list.
        ShadowActivity.IntentForResult add = Shadows.shadowOf(topic).getNextStartedActivityForResult();
        DetailActivity form = Robolectric.buildActivity(DetailActivity.class, add.intent).setup().get();
        View f = root(form);
        clickText(f, "发布");
        // The checks run in order title, content, place, so each added field moves on to the next
        // toast.
        waitToast("请输入标题");
        type(f, R.id.add_d_edit_title, "周末");
        clickText(f, "发布");
        waitToast("请输入内容");
        type(f, R.id.add_d_edit, "好天气");
        clickText(f, "发布");
        waitToast("请选择位置");

        click(f, R.id.add_location_txt);
        ShadowActivity.IntentForResult place = Shadows.shadowOf(form).getNextStartedActivityForResult();
        DetailActivity map = Robolectric.buildActivity(DetailActivity.class, place.intent).setup().get();
        View m = root(map);
        // The place list must already show the entry before the failed search is reported.
        until(m, "天安门广场");
        // 1804: the search could not reach the network, and answers with no result
        ((PoiSearch.OnPoiSearchListener) map.getSupportFragmentManager().getFragments().get(0)).onPoiSearched(null, 1804);
        // The entry is still there after the failed search, which is the behaviour under test.
        clickText(m, "天安门广场");
        clickText(m, "完成");
        // The map's result code and intent are handed back to the form, as the system would on
        // finishing.
        Shadows.shadowOf(form).receiveResult(place.intent, Shadows.shadowOf(map).getResultCode(),
                Shadows.shadowOf(map).getResultIntent());
        assertEquals("天安门广场", text(f, R.id.add_location_txt));

        // Adding a picture opens a dialog; choosing "相册" starts the album picker for a result.
        click(f, R.id.upload_image_add);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
        File png = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(png);
        // A small 40 by 30 PNG is written to a temp file so the form receives a real, decodable
        // image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Shadows.shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        clickText(f, "发布");
        waitToast("发布成功");
        assertTrue(form.isFinishing());

        JSONObject post = call("/mz/dynamic/getDynamicByMemberId", "{\"memberId\":\"1001\",\"start\":1,\"length\":5}")
                .getJSONObject("data").getJSONArray("dynamicList").getJSONObject(0);
        // Joins the server's record to check title, content, address and a picture count of 1 in
        // one assertion.
        assertEquals("周末 好天气 天安门广场 1", post.getString("title") + " " + post.getString("content") + " "
                + post.getString("address") + " " + post.getJSONArray("listPic").size());
        // Only once this result is delivered does the topic reload and show the new post.
        Shadows.shadowOf(topic).receiveResult(add.intent, Shadows.shadowOf(form).getResultCode(), null);
        until(root, "好天气");
        ListView list = findView(root, ListView.class);
        // The second child row shows its first image, proving the uploaded picture is displayed.
        assertTrue(list.getChildAt(1).findViewById(R.id.item_image1).isShown());
    }

    /** 3. Read a post: like, comment with the send key, a gift paid from the balance, too little balance, 充值, the avatar. */
    @Test
    public void readPost() throws Exception {
        loginAs("1002");
        DetailActivity topic = topic();
        ListView list = findView(root(topic), ListView.class);
        // Child 1 is the first post row clicked to open its detail.
        list.getChildAt(1).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                Shadows.shadowOf(topic).getNextStartedActivity()).setup().get();
        View d = root(detail);
        // Waits for the like count to load before liking, so the jump from 0 to 1 is seen.
        until(d, "点赞·0");
        click(d, R.id.detail_parise);
        until(d, "点赞·1");

        TextView edit = (TextView) d.findViewById(R.id.detail_edit);
        edit.requestFocus();
        // An empty comment sent with the keyboard's send key is refused with a toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitToast("评论内容不能为空");
        edit.setText("真不错");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(d, "真不错");
        // The comment count rises to 1 and the detail also shows the place "北京市".
        assertTrue(hasText(d, "评论·1") && hasText(d, "北京市"));

        click(d, R.id.detail_gift);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = findView(pop.getContentView(), GridView.class);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.pop_gift_image1).performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first gift costs 2, as the confirm text shows.
        assertTrue(hasText(confirm, "你确认花费2？"));
        clickText(confirm, "确定");
        waitToast("赠送成功");
        assertFalse(pop.isShowing());
        // After paying the 2-coin gift, 1002's balance is 48.
        assertEquals(48, balance("1002"));

        click(d, R.id.detail_gift);
        // Position 2's second image is a gift dearer than the remaining balance.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.pop_gift_image2).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitToast("余额不足，请先充值");
        // On too little balance the popup stays open so the member can top up.
        assertTrue(pop.isShowing());
        click(pop.getContentView(), R.id.pop_gift_charge);
        // The top-up button opens screen index 31.
        assertEquals(31, Shadows.shadowOf(detail).getNextStartedActivity().getIntExtra("fragment_index", 0));
        click(d, R.id.detail_icon);
        Intent profile = Shadows.shadowOf(detail).getNextStartedActivity();
        // The avatar opens profile screen 17 for the post's author, 1001.
        assertEquals("17 1001", profile.getIntExtra("fragment_index", 0) + " " + profile.getStringExtra("id"));
    }

    /** 4. My posts from the Me tab: count, list, delete after the confirm; someone else's from their info page. */
    @Test
    public void myPosts() throws Exception {
        loginAs("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = root(main);
        // Child 4 of the menu is the Me tab.
        findView(home, SimpleMenuLayout.class).getChildAt(4).performClick();
        tap(home, R.id.member_topic);
        DetailActivity mine = follow(main);
        final View root = root(mine);
        until(root, "第六条");
        // The total shows 7 posts before the delete.
        assertEquals("7", text(root, R.id.topic_total_txt));
        // Deletes the second row's post, the one holding "第六条".
        click(findView(root, ListView.class).getChildAt(1), R.id.item_del);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(hasText(confirm, "确认删除？"));
        clickText(confirm, "确定");
        waitToast("删除成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The total is polled because it updates only after the delete reply.
                return text(root, R.id.topic_total_txt).equals("6");
            }
        });
        assertFalse(hasText(root, "第六条"));
        // The server also holds 6 posts, so the delete was not only removed from the list.
        assertEquals(6, call("/mz/dynamic/getDynamicByMemberId", "{\"memberId\":\"1001\"}")
                .getJSONObject("data").getJSONArray("dynamicList").size());

        loginAs("1002");
        Intent extras = new Intent().putExtra("id", "1001").putExtra("title", "个人主页");
        DetailActivity info = open(53, extras);
        tap(root(info), R.id.page_to_mytopic);
        View theirs = root(follow(info));
        until(theirs, "第五条");
        // In someone else's list the delete control is not shown.
        assertFalse(findView(theirs, ListView.class).getChildAt(1).findViewById(R.id.item_del).isShown());
    }

    /**
     * 5. The old home, when hosted: its two pages live within it; DynamicsFragment's tiles and posts; a tile with
     * child types opens 10, a child 11.
     */
    @Test
    public void oldHomeHosted() throws Exception {
        DetailActivity host = Robolectric.buildActivity(DetailActivity.class).setup().get();
        host.replaceFragment(new HomeFragment());
        View root = root(host);
        until(root, "旅行日记");
        until(root, "第六条");
        // The home's two pages are not added to the host's fragment manager, so it holds the one
        // HomeFragment only.
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        // This tile has child types, so it opens the child list, screen 10, rather than posts.
        click(root, R.id.dynamics_item2);
        DetailActivity children = follow(host);
        View c = root(children);
        until(c, "出境游");
        // Clicking a child type opens its posts on screen 11.
        clickText(c, "周边游");
        View posts = root(follow(children));
        until(posts, "人好多");
    }

    /** The server's refusals reach the user: a second like, a gift to oneself; a failed locating leaves no place. */
    @Test
    public void refusals() throws Exception {
        loginAs("1001");
        // Takes the first post of type 1, whose author is 1001 itself, so the gift below is to
        // oneself.
        String id = call("/mz/dynamic/getDynamic", "{\"typeId\":\"1\"}").getJSONArray("data").getJSONObject(0).getString("id");
        DetailActivity detail = open(14, new Intent().putExtra("id", id));
        View d = root(detail);
        until(d, "点赞·0");
        click(d, R.id.detail_parise);
        until(d, "点赞·1");
        click(d, R.id.detail_parise);
        // A second like is refused by the server and the count stays at 1.
        waitToast("您已经赞过了");
        assertTrue(hasText(d, "点赞·1"));
        click(d, R.id.detail_gift);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        GridView grid = findView(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), GridView.class);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.pop_gift_image1).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitToast("不能给自己送礼物");
        // The refused gift leaves 1001's 500 coins untouched.
        assertEquals(500, balance("1001"));

        DetailActivity form = open(16, new Intent().putExtra("id", "1"));
        View f = root(form);
        type(f, R.id.add_d_edit_title, "周末");
        type(f, R.id.add_d_edit, "好天气");
        click(f, R.id.add_location_txt);
        ShadowActivity.IntentForResult place = Shadows.shadowOf(form).getNextStartedActivityForResult();
        // The property is set only while the map screen is created and cleared in finally, so
        // later tests are not affected even when this part fails.
        System.setProperty("mozu.lat", "none");
        try {
            DetailActivity map = Robolectric.buildActivity(DetailActivity.class, place.intent).setup().get();
            waitToast("定位失败");
            // With locating failed, "完成" returns no place to the form.
            clickText(root(map), "完成");
            Shadows.shadowOf(form).receiveResult(place.intent, Shadows.shadowOf(map).getResultCode(),
                    Shadows.shadowOf(map).getResultIntent());
        } finally {
            System.clearProperty("mozu.lat");
        }
        clickText(f, "发布");
        // The form still has no place, so publishing is refused with the place toast.
        waitToast("请选择位置");
    }

    // ------------------------------------------------------------------ steps

    /** The start, then the first topic tile of the home tab. */
    private DetailActivity topic() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // home_image1 is the first topic tile; tap waits for it since the tiles fill from the
        // server.
        tap(root(main), R.id.home_image1);
        DetailActivity topic = follow(main);
        // The topic counts as loaded once "第六条" is shown.
        until(root(topic), "第六条");
        return topic;
    }

    /** Clicks the view once it is there and listens. */
    private static void tap(final View root, final int id) throws Exception {
        // Views filled from a server reply may exist before their listener is set, so the click
        // waits for both.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = root.findViewById(id);
                return v != null && v.hasOnClickListeners();
            }
        });
        click(root, id);
    }

    /**
     * Polls until the text appears anywhere under root; the timeout is the inherited waitFor's.
     */
    private static void until(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root, text);
            }
        });
    }

    /** Clicks the shown text (or its row). */
    private static boolean clickText(View v, String text) {
        // Only shown views count, so a hidden copy of the text is skipped and the search goes on.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            View target = v;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
            // Runs the work the click posted before returning, so the caller sees its effects.
            ShadowLooper.idleMainLooper();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Stops at the first match, depth-first in layout order.
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
