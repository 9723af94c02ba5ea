/*
 * Converts drawables into bitmaps and rescales them. toBitmap renders a drawable at its intrinsic
 * size, scaleDrawable runs that bitmap through a scaling matrix and wraps the result in a new
 * BitmapDrawable, and getScaledAppIcon takes its square target size from the app icon dimension
 * resource.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.coloros.karaoke.R

/**
 * 描述：图标工具类
 */
object IconUtils {
    @JvmStatic
    fun toBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Opaque drawables get RGB_565, which stores no alpha; anything translucent or transparent
        // gets ARGB_8888 so that its transparency survives.
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        // The bounds must match the bitmap so the drawable fills the whole canvas at one-to-one
        // scale.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    @JvmStatic
    fun getScaledAppIcon(context: Context, icon: Drawable): Drawable {
        return scaleDrawable(
            context,
            icon,
            context.resources.getDimension(R.dimen.app_icon_size).toInt(),
            context.resources.getDimension(R.dimen.app_icon_size).toInt()
        )
    }

    @JvmStatic
    fun scaleDrawable(
        context: Context,
        drawable: Drawable,
        newWidth: Int,
        newHeight: Int
    ): Drawable {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val oldbmp = toBitmap(drawable)
        val matrix = Matrix()
        // Each factor is the target size over the intrinsic size, so a 96 by 96 icon scaled to 48
        // by 48 gives 0.5 on each axis.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height

        matrix.postScale(scaleWidth, scaleHeight)
        val newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true)
        oldbmp.recycle()
        return BitmapDrawable(context.resources, newbmp)
    }
}
