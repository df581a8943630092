package alnetor.example.mozu.config;

final class ServerEnvs {

    /**
     * 当前使用线上正式服务器。
     * <p>
     * 测试服务器: ServerEnv.TEST
     *  <p>
     * 预发布服务器: ServerEnv.PRE_REL
     *  <p>
     * 线上正式服务器: ServerEnv.REL
     */
    final static ServerConfig.ServerEnv SERVER = ServerConfig.ServerEnv.REL;
}
