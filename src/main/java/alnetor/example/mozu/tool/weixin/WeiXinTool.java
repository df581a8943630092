/*
 * Builds a payment request from order data the server has already prepared and sends it through
 * the WeChat API. The reply arrives in onResp and is rebroadcast to the app's screens. setData
 * must run before pay, because pay sends the request that setData built.
 */
package alnetor.example.mozu.tool.weixin;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：结果以 "weixin" 广播发给界面，int 型 errCode（0 成功，-1 失败，-2 取消）
 */
public class WeiXinTool implements IWXAPIEventHandler {
    private final Context context;
    private final IWXAPI api;
    private PayReq req;

    public WeiXinTool(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, null);
    }

    // body、spbill_create_ip、total_fee、trade_type、notify_url 属于统一下单（后台已下单），支付请求只用其余字段
    public void setData(String appid, String body, String mch_id, String nonce_str, String out_trade_no,
                        String spbill_create_ip, String total_fee, String trade_type, String sign, String notify_url) {
        // The app id is registered on every setData call, before any sendReq that uses it.
        api.registerApp(appid);
        req = new PayReq();
        req.appId = appid;
        req.partnerId = mch_id;
        req.nonceStr = nonce_str;
        req.sign = sign;
        req.extData = out_trade_no;
    }

    public void pay() {
        api.sendReq(req, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("weixin");
        // Limiting the broadcast to this package keeps other apps from receiving the payment
        // result.
        intent.setPackage(context.getPackageName());
        intent.putExtra("errCode", resp.errCode);
        context.sendBroadcast(intent);
    }
}
