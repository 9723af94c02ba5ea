/*
 * Reads and writes boolean flags in the default shared preferences and decides whether the
 * more-apps option is shown. On a null context or an IllegalStateException, writes do nothing and
 * reads return the given default. isMoreAppEnabled combines the init state from FeatureUtils, the
 * stored more_app_setting flag and the state of the market package.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.preference.PreferenceManager

object SharedPreferencesUtils {

    @JvmStatic
    fun putBoolean(context: Context?, key: String, value: Boolean) {
        if (context == null) {
            return
        }
        try {
            // apply() writes to disk asynchronously, but reads in this process see the new value
            // at once.
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean(key, value).apply()
        } catch (e: IllegalStateException) {
            Logger.error("SharedPreferencesUtil", e.message)
        }
    }

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean {
        if (context == null) {
            return defaultValue
        }
        return try {
            PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defaultValue)
        } catch (e: IllegalStateException) {
            Logger.error("SharedPreferencesUtil", e.message)
            defaultValue
        }
    }

    @JvmStatic
    fun setMoreAppEnabled(context: Context?, value: Boolean) {
        putBoolean(context, "more_app_setting", value)
    }

    @JvmStatic
    fun isMoreAppEnabled(context: Context?): Boolean {
        if (context == null) {
            Logger.debug("SharedPreferencesUtil", "context null ")
            return true
        }
        //如果init在启动，隐藏more开关
        if (FeatureUtils.getInitStarted()) {
            return false
        }
        val flag = getBoolean(context, "more_app_setting", true)
        if (!flag) {
            return false
        }
        return isMarketAppEnabled(context)
    }

    @JvmStatic
    fun isMarketAppEnabled(context: Context?): Boolean {
        try {
            val packageManager = context?.packageManager ?: return false
            // This is the same package name as MarketUtils.MARKET_PACKAGE. If the package is not
            // installed, NameNotFoundException is thrown and the result is false.
            val packageInfo = packageManager.getPackageInfo("com.heytap.market", 0)
                ?: return false
            val applicationInfo = packageInfo.applicationInfo ?: return false
            return applicationInfo.enabled
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("SharedPreferencesUtil", "checkAppStateEnable error e = " + e.message)
        }
        return false
    }

}
