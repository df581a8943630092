package com.example.mainlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.fragment.tab.CurHorizontalScrollView;
import com.example.mainlibrary.fragment.tab.TabListFragment;
import com.example.mainlibrary.utils.common.UpdateManager;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.TransmitData;
import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import alnetor.example.mozu.AppCase;
import alnetor.example.mozu.R;
import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.fragment.member.order.OrderFragment;
import alnetor.example.mozu.fragment.near.NearFragment;
import mzserver.MzServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the author's libraries that the jobs rest on, through the app's screens where one uses them. */
public class LibraryTest extends AppCase {

    /** MyLetFragment (paged 6): the last row loads page 2 and appends it; a pull-down reloads page 1 and stops the indicator. */
    @Test
    public void pagedListAppendsAndRefreshes() throws Exception {
        loginAs("1001");
        for (int i = 1; i <= 8; i++) {
            call("/mz/let/reqLetTimeNew", "{\"memberId\":\"1001\",\"letType\":\"健身\",\"unit\":\"次\",\"letPrice\":" + i + "}");
        }
        DetailActivity a = open(29, null);
        final ListView list = findView(a.getWindow().getDecorView(), ListView.class);
        assertEquals(6, list.getCount());
        assertTrue(row(list, 0).contains("|8元/次|"));

        list.setSelection(5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 9;
            }
        });
        assertTrue(row(list, 6).contains("|2元/次|"));
        assertTrue(row(list, 8).contains("|80元/小时|"));

        call("/mz/let/reqLetTimeNew", "{\"memberId\":\"1001\",\"letType\":\"健身\",\"unit\":\"次\",\"letPrice\":9}");
        TabListFragment f = (TabListFragment) a.getSupportFragmentManager().findFragmentById(R.id.base_content);
        final SwipeRefreshLayout swipe = findView(a.getWindow().getDecorView(), SwipeRefreshLayout.class);
        list.setSelection(0); // a pull starts at the top
        ShadowLooper.idleMainLooper();
        swipe.setRefreshing(true);
        f.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 6 && !swipe.isRefreshing();
            }
        });
        assertTrue(row(list, 0).contains("|9元/次|"));
        // the answer came: no "check your network" toast after the 10 s timeout
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNotEquals("亲，请检查您的网络！", ShadowToast.getTextOfLatestToast());
    }

    /** NearFragment (a grid paged 15): the last cell loads page 2 and appends it. */
    @Test
    public void pagedGridAppends() throws Exception {
        server.stop();
        server = MzServer.start(0, "src/test/resources/nearby.json");
        System.setProperty("mozu.server", server());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        findView(a.getWindow().getDecorView(), SimpleMenuLayout.class).getChildAt(2).performClick();
        settle();
        View near = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof NearFragment) near = f.getView();
        final GridView grid = findView(near, GridView.class);
        assertEquals(15, grid.getCount());
        grid.setSelection(14);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 17;
            }
        });
        String cells = "";
        for (int i = 0; i < 17; i++) cells += row(grid, i);
        for (int i = 1; i <= 17; i++) assertTrue(cells.contains("近" + i + "|"));
    }

    /**
     * OrderFragment opened on its second tab (ViewPager_index 1): the first page, built after it, waits
     * (setDelayAsyn) and loads when its tab is tapped and the pager settles there (executeDelayAsyn).
     */
    @Test
    public void delayedTabPageLoadsWhenShown() throws Exception {
        runningOrderWith1002();
        DetailActivity a = open(5, new Intent().putExtra("ViewPager_index", 1));
        final View root = a.getWindow().getDecorView();
        assertFalse(hasText(root, "阿杰"));
        clickText(root, "进行中");
        // the pager's scroll runs as the screen is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            root.draw(canvas);
        }
        waitText(root, "阿杰");
    }

    /** Member 1001 logged in, with a running order that 1002 (阿杰) made on 1001's offer. */
    private void runningOrderWith1002() throws Exception {
        loginAs("1001");
        String letId = call("/mz/let/getListByMemberId", "{\"memberId\":\"1001\"}").getJSONArray("data").getJSONObject(0).getString("letId");
        call("/mz/order/createOrder", "{\"memberId\":\"1002\",\"letInfoId\":\"" + letId
                + "\",\"orderTime\":\"2099-01-01 10:00\",\"orderStep\":2,\"orderAddress\":\"前门\"}");
    }

    /** The order screen with a third tab (its page lists the running orders, as page 0 does). */
    public static class ThreeTabOrders extends OrderFragment {
        @Override
        public void paddingViewPagerAndTabs(int size) {
            super.paddingViewPagerAndTabs(3);
        }
    }

    /** Opened on a tab past the second (ViewPager_index 2), the page shown loads at once, with no swipe. */
    @Test
    public void startTabPastSecondLoads() throws Exception {
        runningOrderWith1002();
        DetailActivity a = open(5, new Intent().putExtra("ViewPager_index", 2));
        a.replaceFragment(new ThreeTabOrders());
        waitText(root(a), "阿杰");
    }

    /** The order screen's pages come back with it when a screen put over it (on the back stack) is closed. */
    @Test
    public void tabPagesComeBackWithTheirScreen() throws Exception {
        runningOrderWith1002();
        DetailActivity a = open(5, null);
        assertTrue(hasText(root(a), "阿杰"));
        a.getSupportFragmentManager().beginTransaction().replace(R.id.base_content, new Fragment()).addToBackStack(null).commit();
        settle();
        assertFalse(hasText(root(a), "阿杰"));
        a.getSupportFragmentManager().popBackStack();
        waitText(root(a), "阿杰");
    }

    /**
     * The tab bar as TabsRollFragment fills it, placed under another view and built without a cursor colour:
     * filled again it holds the new tabs only, and the line under the selected tab shows in theme_color.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabBarRefillsAndDrawsCursor() throws Exception {
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(a);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(new View(a), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        CurHorizontalScrollView bar = new CurHorizontalScrollView(a,
                Robolectric.buildAttributeSet().addAttribute(R.attr.cursor_stroke_width, "4").build());
        bar.addView(new LinearLayout(a));
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        a.setContentView(page);
        CurHorizontalScrollView.ScrollBarAdapter tabs = new CurHorizontalScrollView.ScrollBarAdapter() {
            public View getItemView(int index) {
                TextView t = new TextView(a);
                t.setText("标签" + index);
                return t;
            }

            public int getCount() {
                return 2;
            }
        };
        bar.setAdapter(tabs);
        bar.setAdapter(tabs);
        ShadowLooper.idleMainLooper();
        View first = ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        assertEquals(2, ((ViewGroup) bar.getChildAt(0)).getChildCount());
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        assertEquals(a.getResources().getColor(R.color.theme_color), shot.getPixel(first.getLeft() + first.getWidth() / 2, 50 + 100 - 1));
    }

    /** A page appended to a list keeps its items, objects and plain values alike. */
    @Test
    public void appendedPageKeepsItems() throws Exception {
        JSONArray list = JsonBeanAdapter.addListJSONArray(new JSONArray("[{\"n\":1}]"), new JSONArray("[{\"n\":2},\"3\"]"));
        assertEquals(3, list.length());
        assertEquals(2, list.getJSONObject(1).getInt("n"));
        assertEquals("3", list.getString(2));
    }

    /** AlertDialog (MyLetFragment's delete): 取消 only closes; 确认 closes and deletes, and the emptied list gives way to the empty view. */
    @Test
    public void alertDialogButtons() throws Exception {
        loginAs("1001");
        DetailActivity a = open(29, null);
        final ListView list = findView(a.getWindow().getDecorView(), ListView.class);
        click(list.getChildAt(0), R.id.item_let_del);
        Dialog d = ShadowDialog.getLatestDialog();
        clickText(d.getWindow().getDecorView(), "取消");
        assertFalse(d.isShowing());
        settle();
        assertEquals(1, call("/mz/let/getListByMemberId", "{\"memberId\":\"1001\"}").getJSONArray("data").size());

        click(list.getChildAt(0), R.id.item_let_del);
        d = ShadowDialog.getLatestDialog();
        clickText(d.getWindow().getDecorView(), "确认");
        assertFalse(d.isShowing());
        waitToast("删除成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.GONE;
            }
        });
        assertEquals(0, call("/mz/let/getListByMemberId", "{\"memberId\":\"1001\"}").getJSONArray("data").size());
    }

    /** The texts of the list's row at pos, as the adapter builds it. */
    private static String row(AbsListView list, int pos) {
        return texts(list.getAdapter().getView(pos, null, list));
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** No server at the address: the screen still gets its answer, an error bean, and shows its message. */
    @Test
    public void refusedConnectionGivesErrorBean() throws Exception {
        System.setProperty("mozu.server", "http://127.0.0.1:1"); // nothing listens on port 1
        loginAs("1001");
        open(29, null);
        waitToast("网络连接失败，请检查网络");
    }

    /**
     * doPostFile sends the json field and the file's bytes unchanged, as multipart, to the mozu.server address; a
     * progress dialog shows until the answer, which comes back as ret/msg/data.
     */
    @Test
    public void fileUploadReachesServer() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), bytes);
        Map<String, String> params = new HashMap<>();
        params.put("json", "{\"memberId\":\"1002\"}");
        Map<String, File> files = new HashMap<>();
        files.put("files", file);
        final JsonBaseBean[] answer = new JsonBaseBean[1];
        HttpUtil.getInstance(a).doPostFile(files, new RequestObject(a, "http://203.0.113.10:8080/mz/photo/addPhoto", params),
                "正在上传", true, new HttpUtil.GetTaskCallBack() {
                    public void onTaskPostExecute(TransmitData datas) {
                        answer[0] = (JsonBaseBean) datas.datas;
                    }
                });
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertFalse(dialog.isShowing());
        assertEquals(0, answer[0].getRet());
        com.alibaba.fastjson.JSONArray photos = call("/mz/photo/listPhoto", "{\"memberId\":\"1002\"}").getJSONArray("data");
        assertEquals(1, photos.size());
        InputStream in = new URL(photos.getJSONObject(0).getString("photoImg")).openStream();
        assertArrayEquals(bytes, HttpUtil.readAll(in));
    }

    /** Fabu1Fragment: the action sheet's items start the gallery and the camera, and each picture reaches doAfterGetBitPath (the crop). */
    @Test
    public void galleryAndCameraGiveFilePath() throws Exception {
        loginAs("1001");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailActivity a = open(26, null);
        ShadowActivity sa = Shadows.shadowOf(a);

        click(a.getWindow().getDecorView(), R.id.fabu_add_pic);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Shadows.shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("gallery".getBytes()));
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("gallery", cropped(sa));

        click(a.getWindow().getDecorView(), R.id.fabu_add_pic);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机");
        Intent take = sa.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Uri out = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream o = new FileOutputStream(out.getPath());
        o.write("camera".getBytes());
        o.close();
        sa.receiveResult(take, Activity.RESULT_OK, null);
        assertEquals("camera", cropped(sa));
    }

    private static String cropped(ShadowActivity sa) throws Exception {
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return new String(Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
    }

    private static void clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
        }
        ShadowLooper.idleMainLooper();
    }

    /** UpdateManager.compareVersion goes number by number, a missing part counting 0: 1.10 and 1.0.1 are updates of 1.9 and 1.0. */
    @Test
    public void compareVersionByNumbers() {
        UpdateManager u = new UpdateManager(RuntimeEnvironment.getApplication(), "", "");
        assertTrue(u.compareVersion("1.10", "1.9"));
        assertTrue(u.compareVersion("1.0.1", "1.0"));
        assertFalse(u.compareVersion("1.0", "1.0.1"));
    }
}
