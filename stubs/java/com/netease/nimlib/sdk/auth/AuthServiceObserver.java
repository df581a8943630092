// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK hears the online status from
// NetEase's cloud. Here login and logout report it, and raise() plays the cloud (e.g. a kick-out).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    private static final List<Observer<StatusCode>> observers = new ArrayList<Observer<StatusCode>>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register)
            observers.add(observer);
        else
            observers.remove(observer);
    }

    /**
     * Raises a status as the cloud would. KICKOUT and KICK_BY_OTHER_CLIENT log the account out first.
     */
    public void raise(StatusCode status) {
        if (status == StatusCode.KICKOUT || status == StatusCode.KICK_BY_OTHER_CLIENT)
            AuthService.account = null;
        report(status);
    }

    static void report(StatusCode status) {
        for (Observer<StatusCode> observer : new ArrayList<Observer<StatusCode>>(observers)) {
            observer.onEvent(status);
        }
    }
}
