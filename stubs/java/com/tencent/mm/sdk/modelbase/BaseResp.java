// Stand-in for the WeChat SDK (answer to a request): real payment needs the WeChat app and WeChat's
// servers, which don't exist here. See WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;// 0 成功, -1 错误, -2 用户取消
}
