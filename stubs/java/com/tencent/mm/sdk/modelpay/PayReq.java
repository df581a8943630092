// Stand-in for the WeChat SDK (pay request): real payment needs the WeChat app and WeChat's servers,
// which don't exist here. See WXAPIFactory.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;// 商户号
    public String nonceStr;
    public String sign;
    public String extData;
}
