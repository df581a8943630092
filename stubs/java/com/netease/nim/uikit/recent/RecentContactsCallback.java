// Stand-in for the NetEase UIKit (com.netease.nim.uikit): a source library that is not served.
package com.netease.nim.uikit.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
    void onRecentContactsLoaded();

    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /** The digest for a custom message; null gives the default. */
    String getDigestOfAttachment(MsgAttachment attachment);

    /** The digest for a tip message; null gives the tip's text. */
    String getDigestOfTipMsg(RecentContact recent);
}
