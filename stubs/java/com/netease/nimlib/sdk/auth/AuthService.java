// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud to check
// tokens. This one logs in any account with a non-empty token.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public class AuthService {
    /** The account logged in now, null when none. */
    static String account;

    /**
     * Stand-in internal: the account logged in now, or null.
     */
    public static String getAccount() {
        return account;
    }

    /**
     * An empty account or token fails with 302 (wrong account or password). A success reports
     * LOGINED to the online-status observers and, like the cloud's sync at login, hands the account's
     * recent contacts to their observers.
     */
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final boolean ok = !TextUtils.isEmpty(info.account) && !TextUtils.isEmpty(info.token);
        if (ok) {
            account = info.account;
            AuthServiceObserver.report(StatusCode.LOGINED);
            MsgServiceObserve.reportRecentContacts();
        }
        return new AbortableFuture<LoginInfo>() {
            @Override
            public void setCallback(RequestCallback<LoginInfo> callback) {
                if (ok)
                    callback.onSuccess(info);
                else
                    callback.onFailed(302);
            }
        };
    }

    public void logout() {
        account = null;
        AuthServiceObserver.report(StatusCode.UNLOGIN);
    }
}
