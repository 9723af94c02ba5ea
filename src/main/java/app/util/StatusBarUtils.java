/*
 * Configures system bar appearance and keeps a view's position inside the screen. The two bar
 * methods read the decor view's visibility flags, adjust the light-icon flags by night mode and
 * ThemeConfig, and write the flags back. For that reason ThemeConfig.loadTheme should run before
 * them, or they see false and 0. The keepInScreen variants clamp a Point in place through
 * clampValue. They use the display rotation and isInCenterBand to reserve extra space on one side
 * in landscape when the view sits near the vertical middle.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.coloros.karaoke.R;
import com.coui.appcompat.contextutil.COUIContextUtil;
import com.coui.appcompat.darkmode.COUIDarkModeUtil;
import com.coui.appcompat.panel.COUINavigationBarUtil;
import com.coui.appcompat.panel.COUIPanelMultiWindowUtils;

public class StatusBarUtils {
    private static final String TAG = "StatusBarUtils";
    /**
     * Half-width of the band around the screen middle used by isInCenterBand, in the same units as
     * the coordinates. The band is 140 tall.
     */
    private static final int STATUSBAR_OFFSET = 70;

    /**
     * Night mode clears both light-icon flags. Day mode sets the light navigation flag, and either
     * the light status flag or, when ThemeConfig reports white, only LAYOUT_STABLE, leaving the
     * light status bit as read.
     */
    public static void setTransparentStatusBar(Activity activity) {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        // Takes the colour cached by ThemeConfig, which is 0 if loadTheme has not run.
        window.setNavigationBarColor(ThemeConfig.getCardBackgroundColor());
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int uiVisibility = decorView.getSystemUiVisibility();
        if (isNightMode(activity)) {
            uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            if (ThemeConfig.getStatusWhite()) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        // Set in every case, so content lays out under the transparent status bar.
        uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiVisibility);
    }

    /**
     * Uses the same icon-flag logic as setTransparentStatusBar and adds LAYOUT_HIDE_NAVIGATION, so
     * content also extends under the navigation bar.
     */
    public static void setTransparentNavigationBar(Activity activity) {
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        // setNavigationBarColor has no effect while FLAG_TRANSLUCENT_NAVIGATION is set, so the
        // flag is cleared before the colour is applied below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int uiVisibility = decorView.getSystemUiVisibility();
        if (isNightMode(activity)) {
            uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            uiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            if (ThemeConfig.getStatusWhite()) {
                uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiVisibility);
        // The card background colour is applied only while the bar is shown. When the bar is
        // hidden, its colour is left as it was.
        if (!isNavigationBarHidden(activity)) {
            final int navigationColor = COUIContextUtil.getAttrColor(activity, R.attr.couiColorBackgroundWithCard);
            window.setNavigationBarColor(navigationColor);
        }
    }

    public static boolean isNavigationBarHidden(Activity activity) {
        // The setting defaults to 0 when absent, and only the values 2 and 3 count as hidden.
        int mode = Settings.Secure.getInt(activity.getBaseContext().getContentResolver(), "hide_navigationbar_enable", 0);
        return 2 == mode || 3 == mode;
    }

    /**
     * 判断当前是否为夜间模式
     *
     * @param context 上下文
     * @return boolean 是否为夜间模式
     */
    public static boolean isNightMode(Context context) {
        return COUIDarkModeUtil.isNightMode(context);
    }

    /**
     * 调整 view 的位置到不超过屏幕边界
     *
     * @param context 上下文
     * @param point 位置信息和要移动到的位置
     * @param width view 宽度
     * @param height view 高度
     * @param originalCornerX 原始 X 轴坐标界限
     */
    public static void keepInScreen(Context context, Point point, int width, int height, int originalCornerX) {
        // A null context or point leaves the point untouched. Otherwise point is changed in place.
        if (context == null || point == null) {
            return;
        }
        int statusBarHeight = COUIPanelMultiWindowUtils.getStatusBarHeight(context);
        int navigationBarHeight = COUINavigationBarUtil.getNavigationBarHeight(context);
        int screenWidth = getScreenWidth(context);
        int screenHeight = getScreenHeight(context);
        Display display = getWindowManager(context).getDefaultDisplay();
        Logger.debug(TAG, " screenWidth: screenHeight = " + screenWidth + "|" + screenHeight);
        int degrees = display.getRotation();
        Logger.debug(TAG, "degree = " + degrees);
        // In every rotation, y stays between statusBarHeight and screenHeight minus height and
        // navigationBarHeight. In ROTATION_90, a view left of originalCornerX/2 that is in the
        // centre band gets statusBarHeight as its left bound. For example, x 10, statusBarHeight
        // 80 and screenWidth 2400 with width 200 give clampValue(10, 80, 2200) = 80.
        switch (degrees) {
            case Surface.ROTATION_90:
                if (point.x < originalCornerX / 2 && isInCenterBand(point.y, height, screenHeight)) {
                    point.x = clampValue(point.x, statusBarHeight, screenWidth - width);
                } else {
                    point.x = clampValue(point.x, 0, screenWidth - width);
                }
                point.y = clampValue(point.y, statusBarHeight, screenHeight - height - navigationBarHeight);
                break;
            case Surface.ROTATION_270:
                // Mirrors the ROTATION_90 case on the right. For a view past originalCornerX/2 in
                // the band, the right bound shrinks by statusBarHeight.
                if (point.x > originalCornerX / 2 && isInCenterBand(point.y, height, screenHeight)) {
                    point.x = clampValue(point.x, 0, screenWidth - width - statusBarHeight);
                } else {
                    point.x = clampValue(point.x, 0, screenWidth - width);
                }
                point.y = clampValue(point.y, statusBarHeight, screenHeight - height - navigationBarHeight);
                break;
            default:
                point.x = clampValue(point.x, 0, screenWidth - width);
                point.y = clampValue(point.y, statusBarHeight, screenHeight - height - navigationBarHeight);
        }
    }

    /**
     * 调整 view 的位置到不超过屏幕边界
     *
     * @param windowManager {@link WindowManager}
     * @param point 位置信息和要移动到的位置
     * @param width view 宽度
     * @param height view 高度
     * @param originCornerX 界限
     */
    public static void keepInScreenMetrics(WindowManager windowManager, Point point, int width, int height,
            int originCornerX) {
        if (windowManager == null || point == null) {
            return;
        }
        // Real metrics cover the full display and drive the x bounds in landscape. The regular
        // metrics, which can be smaller, bound y.
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final DisplayMetrics displayRealMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        display.getRealMetrics(displayRealMetrics);
        final int degrees = display.getRotation();
        switch (degrees) {
            case Surface.ROTATION_90:
                if (point.x < displayRealMetrics.widthPixels / 2
                        && isInCenterBand(point.y, height, displayRealMetrics.heightPixels)) {
                    // Here the ROTATION_90 left inset comes from the originCornerX argument, not
                    // the status bar height, and the half-width test uses the real display width.
                    point.x = clampValue(point.x, originCornerX, displayRealMetrics.widthPixels - width);
                } else {
                    point.x = clampValue(point.x, 0, displayRealMetrics.widthPixels - width);
                }
                point.y = clampValue(point.y, 0, displayMetrics.heightPixels - height);
                break;
            case Surface.ROTATION_270:
                if (point.x > displayRealMetrics.widthPixels / 2
                        && isInCenterBand(point.y, height, displayRealMetrics.heightPixels)) {
                    point.x = clampValue(point.x, 0, displayRealMetrics.widthPixels - originCornerX - width);
                } else {
                    point.x = clampValue(point.x, 0, displayRealMetrics.widthPixels - width);
                }
                point.y = clampValue(point.y, 0, displayMetrics.heightPixels - height);
                break;
            case Surface.ROTATION_180:
                point.x = clampValue(point.x, 0, displayMetrics.widthPixels - width);
                point.y = clampValue(point.y, 0, displayMetrics.heightPixels - height);
                break;
            default:
                point.x = clampValue(point.x, 0, displayMetrics.widthPixels - width);
                // In the default case originCornerX shifts the vertical range: y runs from
                // originCornerX to heightPixels + originCornerX - height. For example, 50, 2000
                // and 200 give 50 to 1850.
                point.y = clampValue(point.y, originCornerX, displayMetrics.heightPixels + originCornerX - height);
        }
    }

    /**
     * Always false unless FeatureUtils.isHeteromorphic() is true. Otherwise it is true when the
     * view's centre lies within STATUSBAR_OFFSET of extent/2. For example, extent 1080, top 450
     * and height 100 give a centre of 500 inside the band 470 to 610.
     */
    public static boolean isInCenterBand(int top, int height, int extent) {
        if (!FeatureUtils.isHeteromorphic()) {
            return false;
        }
        int center = extent / 2;
        int viewCenter = top + height / 2;
        return viewCenter <= center + STATUSBAR_OFFSET && viewCenter >= center - STATUSBAR_OFFSET;
    }

    /**
     * If start exceeds end, start wins: clampValue(5, 80, 40) returns 80. A view larger than the
     * available space is therefore pinned to the start bound.
     */
    public static int clampValue(int point, int start, int end) {
        return Math.max(start, Math.min(point, end));
    }

    @SuppressLint("ObsoleteSdkInt")
    public static int getScreenHeight(Context context) {
        WindowManager mWindowManager = getWindowManager(context);
        WindowMetrics windowMetrics = mWindowManager.getMaximumWindowMetrics();
        return windowMetrics.getBounds().bottom;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static int getScreenWidth(Context context) {
        WindowManager mWindowManager = getWindowManager(context);
        WindowMetrics windowMetrics = mWindowManager.getMaximumWindowMetrics();
        return windowMetrics.getBounds().right;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
