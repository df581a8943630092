/*
 * File attachment for the snap-chat custom type. It writes its fields to JSON for sending and
 * reads them back from parsed JSON.
 */
package alnetor.example.mozu.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 阅后即焚消息附件
 */
public class SnapChatAttachment extends FileAttachment {

    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    public SnapChatAttachment() {

    }

    public SnapChatAttachment(JSONObject object) {
        load(object);
    }

    /**
     * 构造要发往对方的消息附件信息
     *
     * @param send 为true时不包含本地路径
     */
    @Override
    public String toJson(boolean send) {
        JSONObject obj = new JSONObject();
        try {
            // When send is true the local path is left out, so the receiver gets only md5, url and
            // size. md5 is skipped whenever it is empty.
            if (!send && !TextUtils.isEmpty(path)) {
                obj.put(KEY_PATH, path);
            }

            if (!TextUtils.isEmpty(md5)) {
                obj.put(KEY_MD5, md5);
            }

            obj.put(KEY_URL, url);
            obj.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is wrapped with the SnapChat type code by CustomAttachParser.packData before it
        // is returned.
        return CustomAttachParser.packData(
                CustomAttachmentType.SnapChat, obj);
    }

    private void load(JSONObject obj) {
        path = obj.getString(KEY_PATH);
        md5 = obj.getString(KEY_MD5);
        url = obj.getString(KEY_URL);
        // A missing size key gives 0 instead of failing. The other keys go through fastjson
        // getString, so an absent one becomes null.
        size = obj.containsKey(KEY_SIZE) ? obj.getLong(KEY_SIZE) : 0L;
    }
}
