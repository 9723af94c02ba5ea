/*
 * Reads the platform OS version once, caches it in osVersion, and compares it with fixed
 * thresholds. 0 marks the cache as unread, so if the platform itself reports 0, every call queries
 * it again.
 */
package app.util;

import com.oplus.os.OplusBuild;

public class OsVersion {
    public static int osVersion = 0;

    public static boolean isOs23OrLater() {
        if (osVersion == 0) {
            osVersion = OplusBuild.getOplusOSVERSION();
        }
        return osVersion >= 23;
    }

    public static boolean isOs26OrLater() {
        if (osVersion == 0) {
            osVersion = OplusBuild.getOplusOSVERSION();
        }
        return osVersion >= 26;
    }

    public static boolean isOs34OrLater() {
        if (osVersion == 0) {
            osVersion = OplusBuild.getOplusOSVERSION();
        }
        return osVersion >= 34;
    }

    public static boolean isOs22OrLater() {
        if (osVersion == 0) {
            osVersion = OplusBuild.getOplusOSVERSION();
        }
        return osVersion >= 22;
    }

    public static boolean isOsExactly29() {
        if (osVersion == 0) {
            osVersion = OplusBuild.getOplusOSVERSION();
        }
        return osVersion == 29;
    }
}
