/*
 * Reports whether a package counts as enabled, and treats it as disabled only when it is a system
 * app whose enabled flag is off.
 */
package app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log

object PackageUtils {
    @JvmStatic
    fun isAppEnabled(context: Context?, packageName: String): Boolean {
        if (context == null) {
            Log.e("PackageUtils", "[isAppEnable] context is null !")
            return true
        }
        // A missing package, a null context and a NullPointerException all resolve to true, so an
        // uninstalled package reads as enabled.
        return try {
            val pi: ApplicationInfo =
                context.packageManager.getApplicationInfo(packageName, 0)
            if (pi.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                pi.enabled
            } else {
                true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("PackageUtils", "[isAppEnable] exception = $e")
            true
        } catch (e: NullPointerException) {
            Log.e("PackageUtils", "[isAppEnable] exception = $e")
            true
        }
    }
}
