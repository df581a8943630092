package alnetor.example.mozu.config;

/**
 * APP 内部使用，服务器地址统一配置
 */
public class DemoServers {

    // UI 服务器
    private static final String API_SERVER = "https://app.netease.im/api/";
    private static final String API_SERVER_TEST = "https://apptest.netease.im/api/";

    public static final String apiServer() {
        return ServerConfig.testServer() ? API_SERVER_TEST : API_SERVER;
    }

    // 聊天室服务器
    public static final String chatRoomAPIServer() {
        return apiServer() + "chatroom/";
    }
}
