// Stand-in for the WeChat SDK (answer handler): real payment needs the WeChat app and WeChat's servers,
// which don't exist here. See WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
