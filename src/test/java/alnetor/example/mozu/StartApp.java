/*
 * Boots MainActivity under Robolectric on a 360×640dp xhdpi screen with native graphics. It prints
 * every visible non-empty text and saves the rendered window as target/start.png. If the
 * mozu.server property is unset, an MzServer is started first on port 8080 with the mozu.data
 * file, and the property is pointed at it.
 */
package alnetor.example.mozu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import alnetor.example.mozu.activity.MainActivity;
import mzserver.MzServer;

/**
 * The app's start under Robolectric, its host here (README): the backend stand-in unless mozu.server
 * names one, MainActivity, its visible texts on the console and a screenshot in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // An address already given in mozu.server is used as is, and no local server is started.
        if (System.getProperty("mozu.server") == null) {
            MzServer server = MzServer.start(8080, System.getProperty("mozu.data", "src/test/resources/members.json"));
            System.setProperty("mozu.server", "http://127.0.0.1:" + server.getPort());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty rounds of idling and sleeping 100 ms give background requests about 4 seconds to
        // post their results to the main thread.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which comes from the configured screen
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
