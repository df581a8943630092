/*
 * Shared key names for Intent extras, so code that writes an extra and code that reads it use the
 * same string.
 */
package alnetor.example.mozu;

/**
 * Intent extra 的键名，避免硬编码字段名。
 */
public interface Extras {
    public static final String EXTRA_DATA = "data";


    String EXTRA_ACCOUNT = "account";

    //来自通知消息
    String EXTRA_FROM_NOTIFICATION = "from_notification";
    //单聊跳转
    String EXTRA_JUMP_P2P = "EXTRA_JUMP_P2P";
    String EXTRA_FROM = "from";
}
