/*
 * Holds one gift message's fields and moves them to and from JSON under five keys. On the sending
 * side a blank instance is filled through the setters, and toJson packs it with the gift type. On
 * the receiving side CustomAttachParser passes the "data" object to the JSON constructor.
 */
package alnetor.example.mozu.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 礼物消息附件: the gift record the server returned for a sent gift.
 */
public class GiftAttachment implements MsgAttachment {

    private static final String KEY_ID = "id";
    private static final String KEY_GIFT_NAME = "giftName";
    private static final String KEY_GIFT_ID = "giftId";
    private static final String KEY_GIFT_IMG = "giftImg";
    private static final String KEY_GIFT_VALUE = "giftValue";

    private String id;
    private String giftName;
    private String giftId;
    private String giftImg;
    private String giftValue;

    /**
     * Used when sending: every field starts null and is set one by one before the message goes
     * out.
     */
    public GiftAttachment() {

    }

    /**
     * A key that is absent from data leaves its field null, since fastjson's getString returns
     * null for a missing key.
     */
    public GiftAttachment(JSONObject data) {
        id = data.getString(KEY_ID);
        giftName = data.getString(KEY_GIFT_NAME);
        giftId = data.getString(KEY_GIFT_ID);
        giftImg = data.getString(KEY_GIFT_IMG);
        giftValue = data.getString(KEY_GIFT_VALUE);
    }

    /**
     * The send flag is not read, so the same JSON is produced either way.
     */
    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        data.put(KEY_ID, id);
        data.put(KEY_GIFT_NAME, giftName);
        data.put(KEY_GIFT_ID, giftId);
        data.put(KEY_GIFT_IMG, giftImg);
        data.put(KEY_GIFT_VALUE, giftValue);
        return CustomAttachParser.packData(CustomAttachmentType.Gift, data);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public void setGiftValue(String giftValue) {
        this.giftValue = giftValue;
    }
}
