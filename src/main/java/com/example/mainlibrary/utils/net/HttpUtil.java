/*
 * Sends POST requests on a shared, unbounded thread pool and delivers each answer on the main
 * thread. The public methods differ only in the file parts and in which callback they pass; post
 * shows the optional progress dialog, runs send in the background, turns the answer or the failure
 * into a JsonBaseBean and posts the callback. send opens the connection at the address rewritten
 * by url, writes either an encoded form or a multipart body, and returns the text of any 2xx
 * answer; other status codes and network errors arrive as IOException. The instance holds no
 * fields, so the single shared one serves every caller.
 */
package com.example.mainlibrary.utils.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.mainlibrary.utils.json.JsonBaseBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络请求：每个请求都是 POST，表单（有文件时为 multipart）在后台线程发送，回调在主线程。
 * A request that gets no answer still calls back, with a JsonBaseBean whose ret is -1.
 */
public class HttpUtil {
    /** 设置项：后台地址，如 http://127.0.0.1:8080 */
    public static final String SERVER_PROPERTY = "mozu.server";
    private static final Pattern ORIGIN = Pattern.compile("^https?://[^/]+");
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static HttpUtil sInstance;

    public interface GetTaskCallBack {
        void onTaskPostExecute(TransmitData datas);
    }

    /**
     * Gets the answer as raw text.
     */
    public interface RawGetTaskCallBack {
        void onTaskPostExecute(String datas);
    }

    public static synchronized HttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /**
     * The one place where the setting mozu.server applies: when set, it replaces the scheme, host
     * and port of url; unset, url is returned as written.
     */
    public static String url(String url) {
        // Read on every call, so changing the property affects the next request.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        Matcher m = ORIGIN.matcher(url);
        // Addresses without an http or https origin, such as relative paths, are left alone.
        if (!m.find()) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(m.end());
    }

    /**
     * @param progressMsg  text of the progress dialog
     * @param showProgress true shows a progress dialog until the answer arrives
     */
    public void doPost(RequestObject request, String progressMsg, boolean showProgress, GetTaskCallBack callBack) {
        post(request, null, null, progressMsg, showProgress, callBack, null);
    }

    public void doPostRaw(RequestObject request, String progressMsg, boolean showProgress, RawGetTaskCallBack callBack) {
        post(request, null, null, progressMsg, showProgress, null, callBack);
    }

    /**
     * Multipart: the form fields, then one file part per entry, named by its key.
     */
    public void doPostFile(Map<String, File> files, RequestObject request, String progressMsg,
                           boolean showProgress, GetTaskCallBack callBack) {
        // Names and files are paired by index, in the map's iteration order, which decides the
        // order of the parts.
        String[] names = files.keySet().toArray(new String[files.size()]);
        File[] parts = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            parts[i] = files.get(names[i]);
        }
        post(request, names, parts, progressMsg, showProgress, callBack, null);
    }

    /**
     * Multipart: the form fields, then the files in order, every part named "files". The array may
     * be empty.
     */
    public void doPostFileString(File[] files, RequestObject request, String progressMsg,
                                 boolean showProgress, GetTaskCallBack callBack) {
        // An empty array is still a non-null files array, so the request goes out as multipart
        // with only the form fields.
        String[] names = new String[files.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "files";
        }
        post(request, names, files, progressMsg, showProgress, callBack, null);
    }

    private void post(final RequestObject request, final String[] names, final File[] files,
                      String progressMsg, boolean showProgress,
                      final GetTaskCallBack callBack, final RawGetTaskCallBack rawCallBack) {
        final Context context = request.getContext();
        // Created on the calling thread, so requests with showProgress must start on the main
        // thread; null when no dialog can be shown.
        final ProgressDialog dialog = showProgress ? showDialog(context, progressMsg) : null;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                JsonBaseBean bean;
                try {
                    body = send(request, names, files);
                    bean = new JsonBaseBean();
                    // Text that isn't a JSON object doesn't throw here; analysisJson turns it into
                    // ret -1.
                    bean.analysisJson(body);
                } catch (IOException e) {
                    // A ServerException carries a status message such as "服务器错误（500）" to the user;
                    // timeouts and connection failures share one generic message.
                    bean = JsonBaseBean.error(e instanceof ServerException ? e.getMessage() : "网络连接失败，请检查网络");
                    // Raw callers get the error bean's JSON text holding ret -1 and msg, so both
                    // callback kinds see the same shape.
                    body = bean.getJsonData().toString();
                }
                final String result = body;
                final JsonBaseBean data = bean;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已经销毁就不再回调
                        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                            return;
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Each public method passes exactly one of the two callbacks; the raw one
                        // runs only when callBack is null.
                        if (callBack != null) {
                            callBack.onTaskPostExecute(new TransmitData(data));
                        } else {
                            rawCallBack.onTaskPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    private ProgressDialog showDialog(Context context, String msg) {
        // Only a live Activity can host the dialog; otherwise the request runs without one.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg == null || msg.length() == 0 ? "请稍候..." : msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Sends the request and returns the answer's text.
     */
    private String send(RequestObject request, String[] names, File[] files) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url(request.getUrl())).openConnection();
        try {
            // 10 s to connect and 30 s between reads; exceeding either raises an IOException,
            // reported as a network failure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // files decides the encoding: null means a URL-encoded form, any array, even an empty
            // one, means multipart.
            if (files == null) {
                writeForm(conn, request.getParams());
            } else {
                writeMultipart(conn, request.getParams(), names, files);
            }
            int code = conn.getResponseCode();
            // Any 2xx is accepted; other codes become a ServerException whose message names the
            // code.
            if (code < 200 || code >= 300) {
                throw new ServerException("服务器错误（" + code + "）");
            }
            // Decoded as UTF-8 whatever charset the answer declares.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // disconnect runs on success and failure alike.
            conn.disconnect();
        }
    }

    /**
     * Joins URL-encoded key=value pairs with '&', a null value sent empty: a field json with value
     * {"a":1} becomes json=%7B%22a%22%3A1%7D.
     */
    private void writeForm(HttpURLConnection conn, Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        // Closing the stream completes the body before getResponseCode reads the answer.
        out.close();
    }

    private void writeMultipart(HttpURLConnection conn, Map<String, String> params, String[] names,
                                File[] files) throws IOException {
        // The boundary is built from the current time, so it differs between requests made in
        // different milliseconds.
        String boundary = "----mozu" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        // Each field becomes a text/plain part, a null value sent empty.
        for (Map.Entry<String, String> e : params.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
        }
        for (int i = 0; i < files.length; i++) {
            // names[i] pairs with files[i]; the filename sent is the file's own name, without its
            // directory.
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names[i]
                    + "\"; filename=\"" + files[i].getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(files[i]);
            try {
                // Each file is read whole into memory before it is written.
                out.write(readAll(in));
            } finally {
                in.close();
            }
            // The CRLF ends this part's content before the next boundary line.
            write(out, "\r\n");
        }
        // The boundary followed by "--" ends the body.
        write(out, "--" + boundary + "--\r\n");
        out.close();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        // The finally closes the stream even when a read fails.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The server answered, but not with success: its message is shown as it is.
     */
    private static class ServerException extends IOException {
        /**
         * Being an IOException, it falls into post's single catch, where instanceof picks its
         * message over the generic one.
         */
        ServerException(String msg) {
            super(msg);
        }
    }
}
