package alnetor.example.mozu.config;

/**
 * Usage: 根据服务端环境切换访问地址
 */

public final class ServerConfig {

    public enum ServerEnv {

        TEST("t"),        // 开发测试
        PRE_REL("p"),     // 预发布服务器
        REL("r");         // 线上服务器

        String tag;

        private ServerEnv(String tag) {
            this.tag = tag;
        }
    }

    public static boolean testServer() {
        return ServerEnvs.SERVER == ServerEnv.TEST;
    }
}
