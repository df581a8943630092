// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK hears of new messages from
// NetEase's cloud. Here MsgService tells these observers when the logged-in account's data change.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {
    static final List<Observer<List<RecentContact>>> recentContactObservers = new ArrayList<Observer<List<RecentContact>>>();
    static final List<Observer<List<IMMessage>>> receiveMessageObservers = new ArrayList<Observer<List<IMMessage>>>();

    /** Hears the recent contacts of the logged-in account that changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        if (register)
            recentContactObservers.add(observer);
        else
            recentContactObservers.remove(observer);
    }

    /** Hears the messages the logged-in account receives. */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register)
            receiveMessageObservers.add(observer);
        else
            receiveMessageObservers.remove(observer);
    }

    /**
     * Stand-in internal: hands all recent contacts of the logged-in account to their observers, as
     * the cloud's sync does at login.
     */
    public static void reportRecentContacts() {
        report(recentContactObservers, MsgService.recentContacts());
    }

    static <T> void report(List<Observer<T>> observers, T event) {
        for (Observer<T> observer : new ArrayList<Observer<T>>(observers)) {
            observer.onEvent(event);
        }
    }
}
