package com.oplus.wrapper.os;

/** Stand-in for the OS wrapper API: hands on to android.os.SystemProperties. */
public class SystemProperties {
    public static boolean getBoolean(String key, boolean defaultValue) {
        return android.os.SystemProperties.getBoolean(key, defaultValue);
    }
}
