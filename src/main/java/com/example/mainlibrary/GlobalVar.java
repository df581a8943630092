package com.example.mainlibrary;

public class GlobalVar {
    public static String APP_FOLDER = "mozu";
    public static boolean isCheckUpdate = false;
    /**
     * These derived paths are fixed when the class loads, so a later setFolderName does not change
     * them.
     */
    public static final String APP_INSTALL_FOLDER = APP_FOLDER+"/install";

    public static final String APP_LOG_FOLDER = APP_FOLDER+"/logs";
    public static final String APP_IMAGE_FOLDER = APP_FOLDER+"/images";
    public static String version;//版本信息
    public static int screenHeight;//高
    public static int screenWidth;//宽
    public static String device;//设备信息

    /**
     * Changes only APP_FOLDER itself.
     */
    public static void setFolderName (String name) {
        APP_FOLDER = name;
    }
}
