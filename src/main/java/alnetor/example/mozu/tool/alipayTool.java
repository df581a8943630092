/*
 * Runs a payment through the payment SDK off the main thread and reports the outcome on the main
 * thread, showing a toast on failure. Call setalipayResultListener before pay, because the outcome
 * is delivered only to that listener.
 */
package alnetor.example.mozu.tool;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.example.mainlibrary.utils.common.ToastUtil;

import java.util.Map;

/**
 * 支付宝支付：后台给出订单信息和签名，结果在主线程回调
 */
public class alipayTool {
    private alipayResult listener;

    public void setalipayResultListener(alipayResult listener) {
        this.listener = listener;
    }

    public void pay(final Activity activity, String info, String sign) {
        // The signature is appended to the server-built order string as a URL-encoded sign
        // parameter.
        final String orderInfo = info + "&sign=" + Uri.encode(sign);
        final Handler handler = new Handler(Looper.getMainLooper());
        // payV2 blocks until the payment screen finishes, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String status = result.get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {// 9000 支付成功
                            listener.result(9000);
                        } else {
                            ToastUtil.toast2_bottom(activity, "支付失败");
                            listener.failure();
                        }
                    }
                });
            }
        }).start();
    }

    public interface alipayResult {
        void result(int result);

        void failure();
    }
}
