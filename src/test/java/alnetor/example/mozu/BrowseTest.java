package alnetor.example.mozu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.city.SortModel;
import alnetor.example.mozu.fragment.found.FoundFragment;
import alnetor.example.mozu.fragment.home.item.PageHomeFragment;
import alnetor.example.mozu.fragment.home.item.PeopleListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: the home, discover and nearby tabs, the people list by category, the version check. */
public class BrowseTest extends AppCase {

    @Override
    protected String data() {
        return "src/test/resources/browse.json";
    }

    @After
    public void clearPlace() {
        System.clearProperty("mozu.lat");
        System.clearProperty("mozu.lng");
        System.clearProperty("mozu.city");
    }

    /** Each part of the home tab opens its screen; a tag of "all categories" opens its people. */
    @Test
    public void homeTabOpensItsParts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitText(root, "阿杰");
        ViewGroup pager = (ViewGroup) root.findViewById(R.id.page_home_pager);
        click(pager.getChildAt(0), R.id.viewpager_item_imageview_effect);
        Intent web = next(main);
        assertEquals(22, web.getIntExtra("fragment_index", -1));
        assertTrue(web.getStringExtra("url_id"), web.getStringExtra("url_id").startsWith(server() + "/mz/h5/"));
        WebView page = findView(follow(web).getWindow().getDecorView(), WebView.class);
        assertEquals(web.getStringExtra("url_id"), shadowOf(page).getLastLoadedUrl());

        GridView grid = (GridView) root.findViewById(R.id.home_grid_top);
        grid.getChildAt(4).performClick();
        Intent people = next(main);
        assertEquals(52, people.getIntExtra("fragment_index", -1));
        assertEquals("健身", people.getStringExtra("id"));

        click(root, R.id.home_image1);
        Intent topics = next(main);
        assertEquals(11, topics.getIntExtra("fragment_index", -1));
        assertEquals("美食分享", topics.getStringExtra("title"));
        assertEquals("1", topics.getStringExtra("id"));
        click(root, R.id.home_image3);
        assertEquals(server() + "/mz/h5/guide", next(main).getStringExtra("url_id"));

        clickText(root, "阿杰");
        Intent profile = next(main);
        assertEquals(17, profile.getIntExtra("fragment_index", -1));
        assertEquals("1002", profile.getStringExtra("id"));

        click(root, R.id.home1_bottom_btn);
        DetailActivity all = follow(next(main));
        clickText(all.getWindow().getDecorView(), "逛街");
        Intent tag = next(all);
        assertEquals(52, tag.getIntExtra("fragment_index", -1));
        assertEquals("逛街", tag.getStringExtra("id"));
        assertTrue(all.isFinishing());
    }

    /** 52: the first page, load more, the sex filter and the tag picker change what is listed. */
    @Test
    public void peopleByCategoryPagesAndFilters() throws Exception {
        Intent extras = new Intent();
        extras.putExtra("title", "唱歌");
        extras.putExtra("id", "唱歌");
        DetailActivity list = open(52, extras);
        View root = list.getWindow().getDecorView();
        waitRows(root, 5);
        assertTrue(hasText(root, "歌手9"));
        ListView listView = shown(root, ListView.class);
        listView.setSelection(4);
        later();
        waitRows(root, 6);
        listView.setSelection(5);
        settle();
        assertTrue(hasText(root, "小雨"));
        ((PeopleListFragment) list.getSupportFragmentManager().findFragmentById(R.id.base_content)).onRefresh();
        later();
        waitRows(root, 5);

        topBarIcon(list, 0).performClick();
        clickText(dialog(), "只看女");
        waitRows(root, 3);
        assertTrue(hasText(root, "歌手8"));
        assertFalse(hasText(root, "歌手9"));

        topBarIcon(list, 1).performClick();
        Intent pick = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("type", -1));
        DetailActivity tags = follow(pick);
        clickText(tags.getWindow().getDecorView(), "看电影");
        shadowOf(list).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        waitRows(root, 1);
        assertTrue(hasText(list.getTopBar(), "看电影"));
        assertTrue(hasText(root, "小雨"));
    }

    /** 52 when its first load fails (no server): the list comes with the sex filter's answer. */
    @Test
    public void peopleListAfterAFailedLoad() throws Exception {
        System.setProperty("mozu.server", "http://127.0.0.1:1");
        Intent extras = new Intent();
        extras.putExtra("id", "唱歌");
        DetailActivity list = open(52, extras);
        waitToast("网络连接失败，请检查网络");
        System.setProperty("mozu.server", server());
        topBarIcon(list, 0).performClick();
        clickText(dialog(), "只看女");
        waitRows(list.getWindow().getDecorView(), 3);
        assertTrue(hasText(list.getWindow().getDecorView(), "歌手8"));
    }

    /** The discover tab pages through the offers; a tap opens the profile. */
    @Test
    public void discoverPagesAndOpensProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        findView(root, SimpleMenuLayout.class).getChildAt(1).performClick();
        waitRows(root, 5);
        assertTrue(hasText(root, "歌手9"));
        ListView listView = shown(root, ListView.class);
        listView.setSelection(4);
        later();
        waitRows(root, 10);
        listView.setSelection(9);
        settle();
        assertTrue(hasText(root, "安安"));
        clickText(root, "安安");
        Intent profile = next(main);
        assertEquals(17, profile.getIntExtra("fragment_index", -1));
        assertEquals("1003", profile.getStringExtra("id"));
    }

    /**
     * The nearby tab searches the located city, nearest first by the distance from the device's place;
     * the sex filter narrows it; a tap opens the profile.
     */
    @Test
    public void nearbySearchesTheCityWithSexFilter() throws Exception {
        System.setProperty("mozu.city", "上海市");
        System.setProperty("mozu.lat", "31.2");
        System.setProperty("mozu.lng", "121.5");
        loginAs("1011");
        MainActivity main = nearTab(9);
        View root = main.getWindow().getDecorView();
        // 歌手2 is 0.1° of latitude north: 6371 km × 0.1 × π / 180 = 11.1 km; 歌手9 has no place
        assertEquals("歌手2 11.1km", card(root, 0));
        assertEquals("歌手9 km", card(root, 8));
        assertTrue(hasText(root, "歌手2"));
        assertFalse(hasText(root, "歌手1"));
        assertFalse(hasText(root, "小雨"));
        clickText(root, "筛选");
        clickText(dialog(), "只看女");
        waitRows(root, 4);
        SimpleMenuLayout menu = findView(root, SimpleMenuLayout.class);
        menu.getChildAt(0).performClick();
        menu.getChildAt(2).performClick();
        settle();
        assertTrue(hasText(root, "只看女"));
        assertFalse(hasText(root, "歌手3"));
        clickText(root, "歌手2");
        assertEquals("1012", next(main).getStringExtra("id"));
        // 0.05° nearer: 5.6 km
        System.setProperty("mozu.lat", "31.25");
        assertEquals("歌手2 5.6km", card(nearTab(9).getWindow().getDecorView(), 0));
    }

    /** A protected member: a non-VIP is asked to buy VIP (9), a VIP opens the profile (17). */
    @Test
    public void nearbyProtectedMemberNeedsVip() throws Exception {
        MainActivity main = nearTab(3);
        View root = main.getWindow().getDecorView();
        clickText(root, "安安");
        assertTrue(hasText(dialog(), "该会员已申请保护，需开通会员后才能查看！"));
        clickText(dialog(), "立即开通");
        assertEquals(9, next(main).getIntExtra("fragment_index", -1));

        loginAs("1004");
        main = nearTab(3);
        root = main.getWindow().getDecorView();
        clickText(root, "安安");
        Intent profile = next(main);
        assertEquals(17, profile.getIntExtra("fragment_index", -1));
        assertEquals("1003", profile.getStringExtra("id"));
    }

    /** Without a position the tab says so, searches every city and measures from the member's stored place. */
    @Test
    public void nearbyLocationFailureStillSearches() throws Exception {
        System.setProperty("mozu.lat", "none");
        loginAs("1011");
        View root = nearTab(12).getWindow().getDecorView();
        assertTrue(ShadowToast.showedToast("定位失败"));
        assertEquals("歌手2 11.1km", card(root, 0));

        // a failed first load: the sex filter loads the grid
        answerAll("{\"ret\":2,\"msg\":\"服务器忙\"}");
        root = openNear().getWindow().getDecorView();
        waitToast("服务器忙");
        System.setProperty("mozu.server", server());
        clickText(root, "筛选");
        clickText(dialog(), "只看女");
        waitRows(root, 6);
    }

    /** A newer version on the server shows its memo and downloads its package; the same one shows nothing. */
    @Test
    public void versionCheck() throws Exception {
        waitText(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView(), "阿杰");
        settle();
        assertEquals(null, ShadowDialog.getLatestDialog());

        server.stop();
        server = mzserver.MzServer.start(0, "src/test/resources/update.json");
        System.setProperty("mozu.server", server());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertTrue(hasText(dialog(), "版本号：2.0\n新增附近的人"));
        clickText(dialog(), "立即更新");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载完成：");
            }
        });
        // the saved package goes on to the installer
        Intent install = next(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("stand-in package, version 2.0", read(main.getContentResolver().openInputStream(install.getData())));
    }

    /** 12 and 13, which no caller opens: the search filter's choices and the city list by pinyin. */
    @Test
    public void searchAndCityListScreens() throws Exception {
        View search = open(12, null).getWindow().getDecorView();
        click(search, R.id.seach_sex3);
        assertEquals(Color.WHITE, ((TextView) search.findViewById(R.id.seach_sex3)).getCurrentTextColor());
        click(search, R.id.seach_item1);
        shadowOf((ListView) dialog().findViewById(R.id.dialog_list)).performItemClick(2);
        assertEquals("3", text(search, R.id.seach_txt1));
        click(search, R.id.seach_item3);
        clickText(dialog(), "165----");
        assertEquals("165----", text(search, R.id.seach_txt3));

        DetailActivity cities = open(13, null);
        View root = cities.getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.city_list_view);
        String[] first = {"北京", "成都", "大连", "东莞"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], ((SortModel) list.getItemAtPosition(i + 2)).getName());
        }
        assertTrue(hasText(root, "B"));
        View index = root.findViewById(R.id.liv_index);
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, index.getHeight() * 22.5f / 27, 0));
        settle();
        SortModel w = (SortModel) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals("温州", w.getName());
        shadowOf(list).performItemClick(list.getFirstVisiblePosition());
        assertEquals("温州", shadowOf(cities).getResultIntent().getStringExtra("city"));
        assertTrue(cities.isFinishing());
    }

    /** FoundFragment and PageHomeFragment, which nothing opens, show their data when hosted. */
    @Test
    public void unusedScreensShowTheirData() throws Exception {
        Intent extras = new Intent();
        extras.putExtra("id", "1001");
        DetailActivity host = open(-1, extras);
        host.replaceFragment(new FoundFragment());
        waitText(host.getWindow().getDecorView(), "歌手9");
        host = open(-1, extras);
        host.replaceFragment(new PageHomeFragment());
        waitText(host.getWindow().getDecorView(), "周末有空");
        // a list answered without its data shows none
        answerAll("{\"ret\":0,\"msg\":\"操作成功\"}");
        host = open(-1, extras);
        host.replaceFragment(new FoundFragment());
        settle();
        assertFalse(hasText(host.getWindow().getDecorView(), "歌手9"));
    }

    /** Opens the nearby tab, allows the location it asks for, and waits until its grid lists count people. */
    private MainActivity nearTab(int count) throws Exception {
        MainActivity main = openNear();
        waitRows(main.getWindow().getDecorView(), count);
        return main;
    }

    /** Opens the nearby tab and allows the location it asks for. */
    private static MainActivity openNear() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findView(main.getWindow().getDecorView(), SimpleMenuLayout.class).getChildAt(2).performClick();
        settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return main;
    }

    /** The name and distance on the shown grid's card i. */
    private static String card(View root, int i) {
        AbsListView grid = shown(root, AbsListView.class);
        View card = grid.getAdapter().getView(i, null, grid);
        return text(card, R.id.home_name) + " " + text(card, R.id.home_tag);
    }

    // ---- helpers shared with ProfileTest

    /** The intent the activity started last. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs what the lists post with a delay (load more, pull to refresh), then lets it answer. */
    static void later() throws Exception {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        settle();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The top bar's right icons: 0 = the outer one (view 2), 1 = view 1. */
    static View topBarIcon(DetailActivity a, int i) {
        return ((ViewGroup) a.getTopBar().getChildAt(2)).getChildAt(i);
    }

    /** Waits until the shown list or grid under root has n rows. */
    static void waitRows(final View root, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AbsListView list = shown(root, AbsListView.class);
                return list != null && list.getAdapter() != null && list.getCount() == n;
            }
        });
    }

    /** The first shown view of the type under v. */
    static <T extends View> T shown(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = shown(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text: its nearest view, from it upwards, that takes clicks. */
    static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no " + text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
