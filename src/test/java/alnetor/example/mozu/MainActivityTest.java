/*
 * Checks MainActivity's start and tabs under Robolectric: the home tab fills from the server, and
 * clicking each menu item leaves only its own tab fragment visible. Once the activity is
 * destroyed, no further task may remain on the main looper.
 */
package alnetor.example.mozu;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.example.mainlibrary.widget.menu.SimpleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import alnetor.example.mozu.activity.MainActivity;
import alnetor.example.mozu.fragment.found.Found2Fragment;
import alnetor.example.mozu.fragment.home.Home1Fragment;
import alnetor.example.mozu.fragment.member.MemberFragment;
import alnetor.example.mozu.fragment.near.NearFragment;
import com.netease.nim.uikit.recent.RecentContactsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppCase {

    /** The start shows the home tab filled from the server, and each menu item shows its tab. */
    @Test
    public void homeTabAndTabSwitch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final View root = activity.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // All three texts come from separate server replies, so the wait covers each one
                // arriving.
                return hasText(root, "小雨") && hasText(root, "唱歌") && hasText(root, "80元/小时");
            }
        });
        SimpleMenuLayout menu = findView(root, SimpleMenuLayout.class);
        Class<?>[] tabs = {Home1Fragment.class, Found2Fragment.class, NearFragment.class,
                RecentContactsFragment.class, MemberFragment.class};
        // Clicking from the last tab down to the first means each click switches away from the tab
        // shown just before.
        for (int i = tabs.length - 1; i >= 0; i--) {
            menu.getChildAt(i).performClick();
            settle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Every fragment in the manager is checked, so one left visible from an earlier
                // tab fails with its class name.
                if (tabs[i].isInstance(f)) assertFalse(f.isHidden());
                else assertTrue(f.getClass().getName(), f.isHidden());
            }
        }
        // closed, the banner's auto-scroll posts nothing more
        controller.destroy();
        // Idling 60 seconds runs anything still scheduled, so a leftover repeating task would
        // still show a next time.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
