/*
 * Resolves the elevated background color from the current theme attribute through the COUI context
 * helper and returns it as a color int.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import com.coloros.karaoke.R
import com.coui.appcompat.contextutil.COUIContextUtil

object ThemeColors {
    @SuppressLint("PrivateResource")
    @JvmStatic
    fun getElevatedBackgroundColor(context: Context): Int {
        return COUIContextUtil.getAttrColor(
            context,
            R.attr.couiColorBackgroundElevated
        )
    }
}
