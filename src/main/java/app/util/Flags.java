package app.util;

public class Flags {
    /**
     * Process-wide flag shared by every caller of the accessors below: set while the float panel
     * is starting the settings screen.
     */
    public static boolean sStartSetting = false;

    public static boolean isStartSetting() {
        return sStartSetting;
    }

    public static void setStartSetting(boolean startSetting) {
        sStartSetting = startSetting;
    }
}
