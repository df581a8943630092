// Stand-in for the Umeng share SDK (platforms): the real SDK hands shares and sign-ins to the QQ and
// WeChat apps and their servers, none of which exist here.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
