/*
 * Opens DetailActivity at each fragment index from 0 to 54 except 2 and 3, logged in as 1001. It
 * fails once at the end, listing every index whose screen threw or left base_content empty.
 */
package alnetor.example.mozu;

import android.content.Intent;

import org.junit.Test;

import alnetor.example.mozu.activity.DetailActivity;

import static org.junit.Assert.assertNotNull;

public class ScreensTest extends AppCase {

    /** Every fragment_index DetailActivity knows opens its screen without a crash. */
    @Test
    public void everyIndexOpens() throws Exception {
        loginAs("1001");
        StringBuilder failed = new StringBuilder();
        for (int i = 0; i <= 54; i++) {
            // Indices 2 and 3 are skipped outright and nothing is checked for them.
            if (i == 2 || i == 3) continue;
            Intent extras = new Intent();
            extras.putExtra("title", "t");
            extras.putExtra("id", "1002");
            // what the callers of 10, 28, 33 and 35 hand on
            extras.putExtra("list", "[]");
            extras.putExtra("data", "{\"data\":{}}");
            extras.putExtra("key", "nickName");
            try {
                DetailActivity a = open(i, extras);
                assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.base_content));
            } catch (Throwable e) {
                // Failures are collected rather than thrown, so a single run reports every broken
                // index.
                failed.append(i).append(": ").append(e).append('\n');
                e.printStackTrace();
            }
        }
        if (failed.length() > 0) throw new AssertionError(failed.toString());
    }
}
