/*
 * Asks for the notification posting permission only while it is not granted and the system does
 * not want a rationale shown.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

object PermissionUtils {
    @JvmStatic
    fun requestPostNotificationsPermission(activity: Activity) {
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (!activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                // The result comes back to the activity's onRequestPermissionsResult with request
                // code 1000.
                activity.requestPermissions(
                    arrayOf<String?>(Manifest.permission.POST_NOTIFICATIONS),
                    1000
                )
            } else {
                // When a rationale is due, no request or dialog is made and the call only logs.
                Logger.debug("PermissionUtils", "[showGetPostNotificationsPermissionDialog]:User has denied authorization")
            }
        }
    }
}
