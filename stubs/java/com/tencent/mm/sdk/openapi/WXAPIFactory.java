// Stand-in for the WeChat SDK: real payment needs the WeChat app and WeChat's servers, which don't exist
// here. This billing stand-in answers every pay request on the main thread with errCode -1 (not paid),
// or 0 (paid) only while the static switch `paid` is true. Only test code may set `paid`.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static boolean paid;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(final PayReq req, final IWXAPIEventHandler handler) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BaseResp resp = new BaseResp();
                        resp.errCode = paid ? 0 : -1;
                        Log.i("WXPay", "order " + req.extData + (paid ? " paid" : " not paid"));
                        handler.onResp(resp);
                    }
                });
                return true;
            }
        };
    }
}
