package alnetor.example.mozu.chat;

public class ReminderSettings {

    public static final int MAX_UNREAD_SHOW_NUMBER = 99;  // 未读数显示上限

    public static int unreadMessageShowRule(int unreadCount) {
        return Math.min(MAX_UNREAD_SHOW_NUMBER, unreadCount);
    }

}
