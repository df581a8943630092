// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the real SDK needs NetEase's cloud.
package com.netease.nimlib.sdk.msg.attachment;

/**
 * The attachment of a custom message. It travels as the JSON toJson gives and is rebuilt by the
 * registered MsgAttachmentParser.
 */
public interface MsgAttachment {
    /**
     * @param send true for the copy sent to the other side (local-only fields left out)
     */
    String toJson(boolean send);
}
