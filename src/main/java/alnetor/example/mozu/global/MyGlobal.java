package alnetor.example.mozu.global;

/**
 * 全局状态：登录、资料完善、会员、性别（memberCenter 返回后填写），屏幕尺寸（启动时填写），当前城市。
 */
public class MyGlobal {
    public static boolean isLogin = false;
    public static boolean isPerfect = false;//资料是否完善
    public static boolean isVIP = false;
    public static int mySex;
    public static int screenWidth;
    public static int screenHeight;
    public static String city = "";

    /**
     * 星座名，顺序与 ZodiacAdapter 相同：ZodiacPop 把格子位置作为 constellation 提交。
     */
    public static final String[] CONSTELLATIONS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    /**
     * Out-of-range indexes give "" (the callers hide an empty tag).
     */
    public static String getConstellation(int index) {
        if (index < 0 || index >= CONSTELLATIONS.length)
            return "";
        return CONSTELLATIONS[index];
    }
}
