/*
 * Writes debug and error logs under a tag prefixed with karaoke-, but only after loadDebugFlag has
 * switched enabled on from a boolean system property; until then both calls do nothing.
 */
package app.util;

import android.annotation.TargetApi;
import android.util.Log;

public class Logger {

    public static boolean enabled = false;

    @TargetApi(30)
    public static void debug(String prefix, String message) {
        if (enabled) {
            Log.d("karaoke-" + prefix, message);
        }
    }

    @TargetApi(30)
    public static void error(String prefix, String message) {
        if (enabled) {
            Log.e("karaoke-" + prefix, message);
        }
    }

    @TargetApi(30)
    public static void loadDebugFlag() {
        enabled = CompatUtils.getBooleanSystemProperty("persist.sys.assert.panic", false);
    }

}
