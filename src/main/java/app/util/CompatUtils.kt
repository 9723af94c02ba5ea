package app.util

import android.os.Build
import com.oplus.os.OplusBuild
import com.oplus.wrapper.os.SystemProperties
import com.oplus.wrapper.os.UserHandle
import exceptions.WrapperException
import wrapper.SystemPropertiesWrapper
import wrapper.UserHandleWrapper

object CompatUtils {
    @JvmStatic
    fun isOplusAndroid13OrLater(): Boolean {
        // Below Android 13 (TIRAMISU) this stays false whatever the OS SDK version is.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val sdkVersion = OplusBuild.VERSION.SDK_VERSION
            // A version above 30 passes; exactly 30 also needs sub-version 1 or later.
            result = if (sdkVersion > 30) {
                true
            } else if (sdkVersion == 30) {
                OplusBuild.VERSION.SDK_SUB_VERSION >= 1
            } else {
                false
            }
        }
        return result
    }

    /**
     * Retrieve the currently running user-id.
     *
     * [wrapper API]
     * @return the currently running user id, or -1 if the wrapper call fails.
     */
    @JvmStatic
    val myUserId: Int
        get() {
            // This returns -1 only when the older wrapper call throws; the newer path returns the
            // value directly.
            var userId = -1
            // The direct API is used on newer builds; older builds go through the wrapper, which
            // can throw.
            if (isOplusAndroid13OrLater()) {
                userId = UserHandle.myUserId()
            } else {
                try {
                    userId = UserHandleWrapper.getMyUserId()
                } catch (e: WrapperException) {
                    Logger.error("CompatUtils", "[getMyUserId] " + e.message)
                }
            }
            return userId
        }

    /**
     * Get a system boolean property.
     *
     * [wrapper API]
     *
     * @param key Property name.
     * @param defaultVal The value to return if the named property does not exist.
     * @return The value of the property.
     *  returns true if the property exists and its value is true; false if the property exists and its value is false; defaultVal if the property does not exist or its value is not true or false.
     */
    @JvmStatic
    fun getBooleanSystemProperty(key: String, defaultVal: Boolean): Boolean {
        var booleanProperty = defaultVal
        // Same split as myUserId; a wrapper failure is logged and defaultVal is returned.
        if (isOplusAndroid13OrLater()) {
            booleanProperty = SystemProperties.getBoolean(key, defaultVal)
        } else {
            try {
                booleanProperty = SystemPropertiesWrapper.getBoolean(key, defaultVal)
            } catch (e: WrapperException) {
                Logger.error(
                    "CompatUtils",
                    "[getBooleanSystemProperties] " + key + " " + e.message
                )
            }
        }
        return booleanProperty
    }
}
