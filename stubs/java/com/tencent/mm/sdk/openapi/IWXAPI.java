// Stand-in for the WeChat SDK (the API handle): real payment needs the WeChat app and WeChat's servers,
// which don't exist here. See WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    // the real SDK answers through the app's WXPayEntryActivity; this stand-in answers the handler directly
    boolean sendReq(PayReq req, IWXAPIEventHandler handler);
}
