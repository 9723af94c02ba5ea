package com.oplus.os;

import android.os.SystemProperties;

/**
 * Stand-in for the device OS build information. Values come from the system properties named
 * below, so a run can set an older OS; by default the OS is one where OsVersion's 23 and 26 checks
 * pass.
 */
public class OplusBuild {
    public static final String PROP_OS_VERSION = "stub.oplus.os.version";

    public static int getOplusOSVERSION() {
        return SystemProperties.getInt(PROP_OS_VERSION, 34);
    }

    public static class VERSION {
        public static final int SDK_VERSION = SystemProperties.getInt("stub.oplus.sdk.version", 34);
        public static final int SDK_SUB_VERSION = SystemProperties.getInt("stub.oplus.sdk.sub_version", 0);
    }
}
