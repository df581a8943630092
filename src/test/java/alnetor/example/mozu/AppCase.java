package alnetor.example.mozu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mainlibrary.utils.common.SessionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import alnetor.example.mozu.activity.DetailActivity;
import alnetor.example.mozu.global.MyGlobal;
import mzserver.MzServer;

/**
 * Base of the job tests: a fresh backend stand-in on a free port for each test (with the members of
 * src/test/resources/members.json), the mozu.server setting pointed at it, and waits that let the
 * background requests answer on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppCase {
    protected MzServer server;

    @Before
    public void startServer() throws Exception {
        server = MzServer.start(0, data());
        System.setProperty("mozu.server", server());
        MyGlobal.isLogin = false;
        MyGlobal.isVIP = false;
        MyGlobal.isPerfect = false;
    }

    /** The start data of the backend stand-in: members, balances and what else a test begins with. */
    protected String data() {
        return "src/test/resources/members.json";
    }

    @After
    public void stopServer() {
        server.stop();
        if (bare != null) bare.stop(0);
        System.clearProperty("mozu.server");
    }

    private HttpServer bare;

    /** Points the app at a backend that answers every call with answer, as a real one may. */
    protected void answerAll(final String answer) throws Exception {
        bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = answer.getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        bare.start();
        System.setProperty("mozu.server", "http://127.0.0.1:" + bare.getAddress().getPort());
    }

    /** Stores the member as logged in, as LoginFragment does. */
    protected static void loginAs(String memberId) {
        SessionUtils.storeMemberId(RuntimeEnvironment.getApplication(), memberId);
        MyGlobal.isLogin = true;
    }

    /** Idles the main looper until the condition holds (answers come from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static void waitFinished(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Lets pending requests answer. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Opens a screen the way the app does: DetailActivity with fragment_index. */
    protected static DetailActivity open(int index, Intent extras) throws Exception {
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("fragment_index", index);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Asks the backend stand-in directly, to check its state. */
    protected JSONObject call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        out.close();
        return JSONObject.parseObject(read(c.getInputStream()));
    }

    /** A member's balance, as the backend stand-in holds it. */
    protected int balance(String member) throws Exception {
        return call("/mz/recharge/getBalance", "{\"memberId\":\"" + member + "\"}").getJSONObject("data").getIntValue("balance");
    }

    /** The backend stand-in's address, as the app is pointed at it. */
    protected String server() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The whole stream as UTF-8 text; closes it. */
    protected static String read(InputStream in) throws Exception {
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Follows the app into the screen it started last (a DetailActivity). */
    protected static DetailActivity follow(Activity from) throws Exception {
        return follow(Shadows.shadowOf(from).getNextStartedActivity());
    }

    /** Goes into the screen the intent opens. */
    protected static DetailActivity follow(Intent intent) throws Exception {
        DetailActivity next = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        settle();
        return next;
    }

    /** The first shown TextView under v that reads exactly text, or null. */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean hasText(View v, String text) {
        return withText(v, text) != null;
    }

    /** Waits until a view under root reads text. */
    protected static void waitText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(root, text);
            }
        });
    }

    /** The first view of the type under v. */
    protected static <T> T findView(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findView(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
