package com.example.mainlibrary;

public class GlobalVar {
    public static String APP_FLODER = "mozu";
    public static boolean isCheckUpdate = false;
    /**
     * These derived paths are fixed when the class loads, so a later setFloderName does not change
     * them.
     */
    public static final String APP_INSTALL_FLODER = APP_FLODER+"/install";

    public static final String APP_LOG_FLODER = APP_FLODER+"/logs";
    public static final String APP_IMAGE_FLODER = APP_FLODER+"/images";
    public static String version;//版本信息
    public static int screenHeight;//高
    public static int screenWidth;//宽
    public static String device;//设备信息

    /**
     * Changes only APP_FLODER itself.
     */
    public static void setFloderName (String name) {
        APP_FLODER = name;
    }
}
