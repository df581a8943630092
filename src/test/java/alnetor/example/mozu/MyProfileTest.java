/*
 * Exercises the Me tab and the profile, avatar, photo wall, offer and verification screens against
 * the profile.json data. Helpers replay what Android itself would do: answer answers the latest
 * start-for-result with a gallery picture written to a temp file or with a crop bitmap in the data
 * extra, result hands a finished screen's result straight to every fragment of a given type, and
 * choose clicks a dialog row by its text. A picture flow therefore takes a click, choose, then one
 * answer for the pick and one for the crop, in that order. Bitmap widths differ per test so that a
 * shown image can be told apart from the others.
 */
package alnetor.example.mozu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.fragment.member.Fabu1Fragment;
import alnetor.example.mozu.fragment.member.MemberFragment;
import alnetor.example.mozu.fragment.member.list.InfoFragment;
import alnetor.example.mozu.fragment.member.list.MyLetFragment;
import alnetor.example.mozu.global.MyGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyProfileTest extends AppCase {

    @Override
    protected String data() {
        // Overrides AppCase's data() so that this class's tests run against profile.json.
        return "src/test/resources/profile.json";
    }

    /** The Me tab, logged in as the member, filled from the member centre. */
    private static MainActivity meTab(final String name) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        settle();
        // Child 4 of the bottom menu is the Me tab; it fills in after the member centre answers,
        // so the member's name is awaited rather than relying on a fixed settle.
        findView(root, SimpleMenuLayout.class).getChildAt(4).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root, name);
            }
        });
        // Drops whatever the tab started while loading, so opens() sees the activity its own click
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The screen a click on the view opens: its fragment_index. */
    private static int opens(MainActivity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent; -1 means either nothing was started or the
        // intent had no fragment_index.
        return next == null ? -1 : next.getIntExtra("fragment_index", -1);
    }

    /**
     * Hands a closed screen's result to the fragment that asked for it with requestCode, as the host does
     * (receiveResult can't tell the DetailActivity intents apart).
     */
    private static void result(FragmentActivity to, Class<?> type, int requestCode, Activity closed) throws Exception {
        // closed must be finishing, so its result code and intent are final.
        assertTrue(closed.isFinishing());
        for (Fragment f : to.getSupportFragmentManager().getFragments()) {
            // Every attached fragment of the given type gets the call, so two fragments of that
            // type would both react.
            if (type.isInstance(f)) f.onActivityResult(requestCode, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        }
        // settle lets the reload the fragment starts finish before the caller checks text.
        settle();
    }

    /** Taps the ok icon of the top bar. */
    private static void ok(DetailActivity activity) {
        ((ViewGroup) activity.getTopBar().getChildAt(2)).getChildAt(1).performClick();
        // Runs what the click posted on the main looper; server replies are awaited by the callers
        // with waitToast.
        ShadowLooper.idleMainLooper();
    }

    private static void waitText(Activity activity, String text) throws Exception {
        // Waits until the text shows anywhere in the activity's window.
        waitText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the row of the latest dialog that reads text. */
    private static void choose(String text) {
        // getLatestDialog is the most recently created dialog, so choose must follow the click
        // that opened it.
        View v = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the screen the app last started for a result (gallery, camera, crop), as the host would. */
    private static void answer(Activity activity, Intent result) throws Exception {
        // getNextStartedActivityForResult removes the request it returns, so two calls in a row
        // answer the pick and then the crop; if nothing was started for a result it returns null
        // and this line throws.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request intent is replayed with RESULT_OK; result may be null, as for the camera,
        // whose picture is already in the output file.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        settle();
    }

    /** A 300×300 picture in the file. */
    private static Uri picture(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A blank 300×300 bitmap written as PNG; photoWall relies on this 300 width to recognise
        // the shown photo.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The file: Uri is what the gallery and camera steps hand back.
        return Uri.fromFile(file);
    }

    /** What the gallery hands back. */
    private static Intent picture() throws Exception {
        // Each call writes a new temp file, so picks in one test never share a file.
        return new Intent().setData(picture(File.createTempFile("pick", ".png")));
    }

    /** What the crop screen hands back with return-data. */
    private static Intent cropped(int w, int h) {
        // The returned bitmap's size differs per test, so a waiting check can tell which image
        // ended up on screen.
        return new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /** Me tab: the member's name, sign, badge and VIP, and each row opens its screen. */
    @Test
    public void meTabRows() throws Exception {
        loginAs("1001");
        MainActivity activity = meTab("小雨");
        View root = activity.getWindow().getDecorView();
        assertTrue(hasText(root, "周末有空"));
        // member_isatt is shown for this member; verification waits for the same view after
        // approval.
        assertTrue(root.findViewById(R.id.member_isatt).isShown());
        // Loading the member centre has set MyGlobal.isVIP for this member.
        assertTrue(MyGlobal.isVIP);
        int[] ids = {R.id.order_item1, R.id.order_item3, R.id.member_topic, R.id.member_account, R.id.member_cz,
                R.id.member_gift, R.id.member_vip, R.id.member_renz, R.id.member_settting_layout,
                R.id.member_friend, R.id.member_edit_layout};
        // screens[i] is the fragment_index expected from ids[i]; both arrays hold 11 entries and
        // must stay paired by position.
        int[] screens = {5, 5, 4, 6, 29, 7, 9, 36, 20, 51, 23};
        for (int i = 0; i < ids.length; i++) {
            // The message names the failing position; opens returns -1 if a row started nothing.
            assertEquals("row " + i, screens[i], opens(activity, ids[i]));
        }
    }

    /** Avatar: tap it, pick from the album, crop; the upload is stored and the new picture shows. */
    @Test
    public void changeAvatar() throws Exception {
        loginAs("1002");
        MainActivity activity = meTab("阿杰");
        final ImageView icon = (ImageView) activity.findViewById(R.id.member_icon);
        // The tap opens a dialog whose 相册 row starts the gallery for a result.
        icon.performClick();
        choose("相册");
        answer(activity, picture());
        // The first answer is the gallery pick, after which the app starts the crop; the second
        // answers the crop with a 150×150 bitmap.
        answer(activity, cropped(150, 150));
        waitToast("头像上传成功");
        assertTrue(call("/mz/member/memberCenter", "{\"memberId\":\"1002\"}").getJSONObject("data")
                .getString("headImg").contains("/mz/upload/"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = icon.getDrawable();
                // Width 150 shows that the icon now displays the cropped bitmap, not the 300-wide
                // picked one.
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 150;
            }
        });
    }

    /** Profile: a field edited on 28 is saved and shown on 23 (empty and long nickname refused); constellation via ZodiacPop. */
    @Test
    public void editProfile() throws Exception {
        loginAs("1002");
        MainActivity me = meTab("阿杰");
        click(me.getWindow().getDecorView(), R.id.member_edit_layout);
        // follow picks up screen 23, started by the edit row.
        DetailActivity info = follow(me);
        // The profile loads from the server; the old nickname must show before editing.
        waitText(info, "阿杰");
        click(info.getWindow().getDecorView(), R.id.info_layout1);
        DetailActivity edit = follow(info);
        View root = edit.getWindow().getDecorView();
        // An empty field is refused before anything is saved.
        type(root, R.id.info_edit, "");
        ok(edit);
        waitToast("修改内容不能为空！");
        // Seven characters exceed the limit of 6, so the save is refused with the length toast.
        type(root, R.id.info_edit, "一二三四五六七");
        ok(edit);
        waitToast("昵称长最多只能输入6位！");
        // A two-character nickname passes both checks and is saved.
        type(root, R.id.info_edit, "小杰");
        ok(edit);
        waitToast("修改成功");
        // The edit screen finished with a result; handing it to InfoFragment with request code 1
        // makes the profile reload and show the new name.
        result(info, InfoFragment.class, 1, edit);
        waitText(info, "小杰");

        click(info.getWindow().getDecorView(), R.id.info_layout_x);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridView) pop.getContentView().findViewById(R.id.pop_zodiac_grid)).performItemClick(null, 4, 4);
        // The shown text is MyGlobal.getConstellation(4), the same value the server must store as
        // constellationDesc.
        waitText(info, MyGlobal.getConstellation(4));
        JSONObject m = call("/mz/member/memberCenter", "{\"memberId\":\"1002\"}").getJSONObject("data");
        assertEquals("小杰", m.getString("nickName"));
        // The server keeps both the index and its text.
        assertEquals(4, m.getIntValue("constellation"));
        assertEquals(MyGlobal.getConstellation(4), m.getString("constellationDesc"));
    }

    /** Photo wall on 23: "add" (camera and storage asked for) uploads a photo taken with the camera and cropped; a long press and confirm removes it. */
    @Test
    public void photoWall() throws Exception {
        loginAs("1002");
        // Only the camera permission is granted, so opening the camera must still ask for storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Screen 23 is opened directly, without going through the Me tab.
        DetailActivity info = open(23, null);
        final GridView grid = (GridView) info.findViewById(R.id.info_list);
        // Child 7 of the grid is the add cell; the server count of 1 after the upload means the
        // wall starts empty.
        grid.getChildAt(7).performClick();
        choose("相机");
        // the camera asks for storage too; both granted, it opens
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission answer is delivered by hand, as the host would deliver it after both are
        // granted.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // peekNextStartedActivityForResult leaves the camera request queued, so answer() below can
        // still take it; EXTRA_OUTPUT names the file the camera is expected to fill.
        Uri photo = shadowOf(info).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the 300×300 picture into that file in the camera's place.
        picture(new File(photo.getPath()));
        // The camera returns no data; the app reads the file and then starts the crop.
        answer(info, null);
        // The crop hands back 480×480, yet the wall is expected to show a 300-wide bitmap, the
        // size of the file written above.
        answer(info, cropped(480, 480));
        waitToast("上传成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = ((ImageView) grid.getChildAt(0).findViewById(R.id.info_image)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
            }
        });
        // One photo is stored for the member after the upload.
        assertEquals(1, call("/mz/photo/listPhoto", "{\"memberId\":\"1002\"}").getJSONArray("data").size());
        grid.getChildAt(0).performLongClick();
        // A long press opens a confirm dialog; 确定 confirms the delete.
        choose("确定");
        waitToast("删除成功");
        assertEquals(0, call("/mz/photo/listPhoto", "{\"memberId\":\"1002\"}").getJSONArray("data").size());
    }

    /** My offers (29): each offer with its audit state and memo; delete after confirm. */
    @Test
    public void myOffers() throws Exception {
        loginAs("1001");
        MainActivity me = meTab("小雨");
        click(me.getWindow().getDecorView(), R.id.member_cz);
        DetailActivity lets = follow(me);
        // The rejected offer's memo is awaited first, since the list loads from the server.
        waitText(lets, "说明：价格过高，请重新设置");
        View root = lets.getWindow().getDecorView();
        // Each offer shows its audit state with its price and unit.
        assertTrue(hasText(root, "审核失败") && hasText(root, "20000元/次"));
        assertTrue(hasText(root, "审核通过") && hasText(root, "80元/小时") && hasText(root, "唱歌,看电影"));
        ListView list = findView(root, ListView.class);
        // Row 0 is the rejected offer, as the checks below show: its state disappears and the
        // surviving offer is the approved one.
        list.getChildAt(0).findViewById(R.id.item_let_del).performClick();
        choose("确认");
        // Deletion needs 确认 in the dialog; the toast follows the server's reply.
        waitToast("删除成功");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !hasText(lets.getWindow().getDecorView(), "审核失败");
            }
        });
        JSONArray left = call("/mz/let/getListByMemberId", "{\"memberId\":\"1001\",\"start\":1,\"length\":6}").getJSONArray("data");
        // The server keeps a single offer, the approved one.
        assertEquals(1, left.size());
        assertEquals("唱歌,看电影", left.getJSONObject(0).getString("letType"));
    }

    /** Publish (29 → 26 → 27): price (a whole number) and tag toasts, at most three tags, unit, picture; the offer shows in my offers and on my profile. */
    @Test
    public void publishOffer() throws Exception {
        loginAs("1002");
        // Storage is granted in advance, so no permission request interrupts the picture step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity me = meTab("阿杰");
        click(me.getWindow().getDecorView(), R.id.member_cz);
        final DetailActivity lets = follow(me);
        // The publish button is waited for until it exists in the view tree, instead of being
        // clicked at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lets.findViewById(R.id.mylet_btn) != null;
            }
        });
        click(lets.getWindow().getDecorView(), R.id.mylet_btn);
        DetailActivity fabu = follow(lets);
        View f = fabu.getWindow().getDecorView();
        click(f, R.id.fb_btn);
        // With no price the price toast comes first.
        waitToast("请输入时薪");
        type(f, R.id.fb_edit, "120");
        click(f, R.id.fb_btn);
        // A price alone is not enough; at least one tag is required.
        waitToast("请至少选择一个标签");

        click(f, R.id.fabu_tag_type);
        DetailActivity tags = follow(fabu);
        waitText(tags, "唱歌");
        for (String t : new String[]{"唱歌", "健身", "摄影", "游泳"}) {
            // The tags react to ACTION_DOWN, so one down event selects each; four are pressed
            // against a limit of 3.
            withText(tags.getWindow().getDecorView(), t).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        // The fourth press is refused with the limit toast, leaving three tags.
        waitToast("最多只能选择3项哦");
        withText(tags.getWindow().getDecorView(), "完成").performClick();
        // The tag screen finished; its result goes to Fabu1Fragment with request code 1, which
        // then shows the chosen tags.
        result(fabu, Fabu1Fragment.class, 1, tags);
        assertTrue(hasText(f, "唱歌") && hasText(f, "健身") && hasText(f, "摄影"));
        type(f, R.id.fb_edit, "12.5");
        click(f, R.id.fb_btn);
        // 12.5 is refused with the same toast as an empty price, so only whole numbers pass; 120
        // is typed back in before going on.
        waitToast("请输入时薪");
        type(f, R.id.fb_edit, "120");

        // fabu1_txt2 picks the unit that the list later shows as 元/次.
        click(f, R.id.fabu1_txt2);
        click(f, R.id.fabu_add_pic);
        choose("相册");
        answer(fabu, picture());
        // Pick, then crop, as in the avatar flow, with a 250×200 crop.
        answer(fabu, cropped(250, 200));
        click(f, R.id.fb_btn);
        waitToast("提交成功，请等待审核");
        // The publish screen's result makes MyLetFragment reload the list with the new offer.
        result(lets, MyLetFragment.class, 1, fabu);
        waitText(lets, "唱歌,健身,摄影");
        assertTrue(hasText(lets.getWindow().getDecorView(), "120元/次"));
        // The new offer also heads the member's homepage listing, with its tags in the chosen
        // order and an uploaded picture.
        JSONObject let = call("/mz/homepage/getHomePageByMemberId", "{\"memberId\":\"1002\"}").getJSONObject("data")
                .getJSONArray("listLet").getJSONObject(0);
        assertEquals("唱歌,健身,摄影", let.getString("letType"));
        assertTrue(let.getString("letUrl").contains("/mz/upload/"));
    }

    /** Fills in 24 (name, ID, two pictures) and submits; the screen it opens next. */
    private static DetailActivity submitRenz(DetailActivity renz, String id) throws Exception {
        View root = renz.getWindow().getDecorView();
        for (int icon : new int[]{R.id.ren_icon1, R.id.ren_icon2}) {
            // Each icon goes through pick then crop before the next icon is clicked, so the queued
            // requests stay in order.
            click(root, icon);
            answer(renz, picture());
            answer(renz, cropped(200, 200));
        }
        type(root, R.id.renz_name, "张三");
        type(root, R.id.renz_acode, id);
        // On success the screen starts the next one, which follow returns.
        click(root, R.id.renz_btn);
        waitToast("提交成功，请等待审核");
        return follow(renz);
    }

    /** Verification: the Me tab opens 24 (name, ID and picture toasts); a rejected ID shows the reason on 25 and "重新提交"; once verified the Me tab opens 36. */
    @Test
    public void verification() throws Exception {
        loginAs("1002");
        final MainActivity me = meTab("阿杰");
        final View m = me.getWindow().getDecorView();
        click(m, R.id.member_renz);
        // peek leaves the intent queued for follow on the next line.
        assertEquals(24, shadowOf(me).peekNextStartedActivity().getIntExtra("fragment_index", -1));
        DetailActivity renz = follow(me);
        View root = renz.getWindow().getDecorView();
        // Checks run in order: name, then ID format, then the two pictures.
        click(root, R.id.renz_btn);
        waitToast("请输入真实姓名");
        type(root, R.id.renz_name, "张三");
        // A 10-digit ID is refused; the 18-digit one below passes the format check.
        type(root, R.id.renz_acode, "1101051949");
        click(root, R.id.renz_btn);
        waitToast("请输入正确的身份证");
        type(root, R.id.renz_acode, "110105194912310021");
        click(root, R.id.renz_btn);
        waitToast("请上传身份证正面与手持身份证照片");
        // The server rejects this ID, so the next screen shows the reason and the 重新提交 button.
        DetailActivity done = submitRenz(renz, "110105194912310021");
        waitText(done, "重新提交");
        assertTrue(hasText(done.getWindow().getDecorView(), "身份证号码与姓名校验未通过，请核对后重新提交"));
        // renz finished with a result; handing it to MemberFragment makes the Me tab reload.
        result(me, MemberFragment.class, 1, renz);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll clicks the row again and consumes the started intent, until the row
                // opens 25 instead of 24.
                return opens(me, R.id.member_renz) == 25;
            }
        });

        // 重新提交 on the rejection screen opens the form again; the second ID is accepted.
        click(done.getWindow().getDecorView(), R.id.renz_btn);
        DetailActivity again = follow(done);
        submitRenz(again, "11010519491231002X");
        SimpleMenuLayout menu = findView(m, SimpleMenuLayout.class);
        menu.getChildAt(0).performClick();
        // The test switches to the first tab and back to the Me tab so that the tab loads again
        // and shows member_isatt.
        menu.getChildAt(4).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return m.findViewById(R.id.member_isatt).isShown();
            }
        });
        click(m, R.id.member_renz);
        DetailActivity verified = follow(me);
        // Screen 36 shows the verified ID and name from the server.
        waitText(verified, "11010519491231002X");
        assertTrue(hasText(verified.getWindow().getDecorView(), "张三"));
    }

    /** Not logged in, 26 and 23 open the login screen the Me tab opens (43 "登录"). */
    @Test
    public void notLoggedInOpensLogin() throws Exception {
        for (int index : new int[]{26, 23}) {
            // No loginAs runs in this test, so both screens start without a member.
            final DetailActivity a = open(index, null);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The login screen is started asynchronously, so the test polls with peek,
                    // which keeps the intent for the line below.
                    return shadowOf(a).peekNextStartedActivity() != null;
                }
            });
            Intent login = shadowOf(a).getNextStartedActivity();
            assertEquals(43, login.getIntExtra("fragment_index", -1));
            // Besides index 43 the intent carries the title the screen shows.
            assertEquals("登录", login.getStringExtra("title"));
        }
    }
}
