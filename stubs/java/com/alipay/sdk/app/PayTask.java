// Stand-in for the Alipay SDK: real payment needs the Alipay app or web page and Alipay's servers, which
// don't exist here. This billing stand-in answers every order with resultStatus 6001 (not paid: the user
// left the cashier), or 9000 (paid) only while the static switch `paid` is true. Only test code may set `paid`.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    // 真实SDK在此阻塞，需在子线程调用
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        return result;
    }
}
