package alnetor.example.mozu.chat;

public class ReminderId {

    public static final int INVALID = -1;       // 无效 Reminder
    public static final int SESSION = 0;        // 近期联系人 Model
    public static final int CONTACT = 1;        // 账号、群组、黑名单、自定义通讯录 Model


}
