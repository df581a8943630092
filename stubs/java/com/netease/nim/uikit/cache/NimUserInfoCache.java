// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served.
package com.netease.nim.uikit.cache;

import com.netease.nimlib.sdk.RequestCallback;

public class NimUserInfoCache {
    private static final NimUserInfoCache instance = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    /**
     * The stand-in cloud keeps no user profiles, so there is nothing to fetch: screens show the
     * account itself.
     */
    public void getUserInfoFromRemote(String account, RequestCallback<Void> callback) {
    }
}
