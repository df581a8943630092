/*
 * Holds custom permission name strings in a nested permission class, read as
 * Manifest.permission.NAME.
 */
package alnetor.example.mozu;

public final class Manifest {
    public static final class permission {
        /**
         * 极光推送权限
         */
        public static final String JPUSH_MESSAGE = "alnetor.example.mozu.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG = "alnetor.example.mozu.permission.RECEIVE_MSG";
    }
}
