/*
 * Opens the market page for supported karaoke apps. It builds a deep link by filling the app's
 * label text into a format string, then sends it as an ACTION_VIEW intent limited to
 * MARKET_PACKAGE. It returns true after the launch, and false if any exception is thrown.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.coloros.karaoke.R
import java.text.MessageFormat

object MarketUtils {
    @JvmField
    val MARKET_PACKAGE = "com.heytap.market"
    fun launchMarket(context: Context?): Boolean {
        try {
            val deepLinkUrl = MessageFormat.format(
                "oaps://mk/recapp?rtp=kmusic&goback=1&t={0}",
                context?.getString(R.string.setting_support_karaoke_app)
            )

            val uri = Uri.parse(deepLinkUrl)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage(MARKET_PACKAGE)
            intent.data = uri
            context?.startActivity(intent)
            return true
        } catch (e: Exception) {
            Log.e("MarketDeeplink", "launchMarket: e" + e.message)
        }
        return false
    }
}
