/*
 * Converts custom message attachments between objects and JSON text: packData wraps an
 * attachment's fields together with its type, and parse reads that type back to pick the
 * attachment class.
 */
package alnetor.example.mozu.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析器: attachments travel as {"type": CustomAttachmentType, "data": {...}}.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        JSONObject object = JSON.parseObject(json);
        JSONObject data = object.getJSONObject(KEY_DATA);
        switch (object.getIntValue(KEY_TYPE)) {
            case CustomAttachmentType.SnapChat:
                return new SnapChatAttachment(data);
            case CustomAttachmentType.Gift:
                return new GiftAttachment(data);
            // 未知类型没有附件
            default:
                return null;
        }
    }

    /**
     * Inverse of parse: the type written here is the one parse switches on, so an attachment
     * packed with CustomAttachmentType.Gift comes back as a GiftAttachment.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        object.put(KEY_DATA, data);
        return object.toJSONString();
    }
}
