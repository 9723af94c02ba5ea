/*
 * Wraps a WindowManager to add, hide, resize, reposition and move overlay views. Both show methods
 * return early without the draw-over-apps permission, may fit the point on screen, build
 * TYPE_APPLICATION_OVERLAY params from the arguments and add the view, ignoring RuntimeException
 * from addView. The other methods act only on a view that has a parent; they edit its existing
 * LayoutParams and apply them with updateViewLayout. The status bar height is read once in the
 * constructor and passed to every on-screen fit.
 */
package floatwindow;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.coloros.karaoke.KaraokeApplication;
import com.coui.appcompat.panel.COUIPanelMultiWindowUtils;

import app.util.Logger;
import app.util.StatusBarUtils;

public class FloatWindowHelper {

    public WindowManager windowManager;
    public int statusBarHeight;

    public FloatWindowHelper(WindowManager wm) {
        windowManager = wm;
        statusBarHeight = COUIPanelMultiWindowUtils.getStatusBarHeight(KaraokeApplication.getAppContext());
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS is OR-ed into the caller's flags so the window may extend past the
     * screen bounds. A failing addView, such as for a view already added, is swallowed, leaving
     * the view unattached.
     */
    public void show(View layout, Point pt, int w, int h, int gravity, int flags, float amount, int animStyle, boolean keepScreen) {
        if (windowManager == null || !Settings.canDrawOverlays(KaraokeApplication.getAppContext())) {
            Logger.debug("FloatHelper", "no FLOATING WINDOWS permission");
            return;
        }
        if (keepScreen) {
            StatusBarUtils.keepInScreenMetrics(windowManager, pt, w, h, statusBarHeight);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = pt.x;
        params.y = pt.y;
        params.dimAmount = amount;
        params.windowAnimations = animStyle;
        try {
            windowManager.addView(layout, params);
        } catch (RuntimeException ignored) {
        }
    }
    /**
     * Like show, but without FLAG_LAYOUT_NO_LIMITS and with inset fitting. A negative insetsMode
     * keeps the defaults, 0 fits the status bars only, and a positive value also fits the
     * navigation bars; fitting ignores whether the bars are currently visible.
     */
    public void showWithInsets(View layout, Point pt, int w, int h, int gravity, int flags, float amount, int animStyle, boolean keepScreen, int insetsMode) {
        if (windowManager == null || !Settings.canDrawOverlays(KaraokeApplication.getAppContext())) {
            Logger.debug("FloatHelper", "no FLOATING WINDOWS permission");
            return;
        }
        if (keepScreen) {
            StatusBarUtils.keepInScreenMetrics(windowManager, pt, w, h, statusBarHeight);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = pt.x;
        params.y = pt.y;
        params.dimAmount = amount;
        params.windowAnimations = animStyle;
        if (insetsMode >= 0) {
            int types = WindowInsets.Type.statusBars();
            if (insetsMode > 0) {
                types |= WindowInsets.Type.navigationBars();
            }
            params.setFitInsetsTypes(types);
            params.setFitInsetsIgnoringVisibility(true);
        }
        try {
            windowManager.addView(layout, params);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Sets the view INVISIBLE first, then removes it right away if attached. For a view already
     * removed, a call only resets its visibility.
     */
    public void hide(View layout) {
        if (windowManager == null) {
            Logger.debug("FloatHelper", "hide mWindowManager == null");
            return;
        }
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);
            Logger.debug("FloatHelper", "[hide] INVISIBLE !");
            if (layout.getParent() != null) {
                Logger.debug("FloatHelper", "[hide] hide view !");
                windowManager.removeViewImmediate(layout);
            }
        }
    }

    /**
     * Changes only the width and, for insetsMode of 0 or more, the inset types, using the same
     * mode rules as showWithInsets.
     */
    public void updateWidth(View layout, int w, int insetsMode, Point pt) {
        if (windowManager == null) {
            Logger.debug("FloatHelper", "update mWindowManager == null");
            return;
        }
        if (layout != null) {
            if (layout.getParent() != null && windowManager != null) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
                params.width = w;
                if (insetsMode >= 0) {
                    int types = WindowInsets.Type.statusBars();
                    if (insetsMode > 0) {
                        types |= WindowInsets.Type.navigationBars();
                    }
                    params.setFitInsetsTypes(types);
                    params.setFitInsetsIgnoringVisibility(true);
                }
                windowManager.updateViewLayout(layout, params);
            }
        }
    }

    /**
     * Uses the view's current laid-out size for the on-screen fit, then writes point into the
     * window's x and y.
     */
    public void updateLocation(View layout, Point point, boolean keepScreen) {
        if (windowManager == null) {
            Logger.debug("FloatHelper", "updateLocation mWindowManager == null");
            return;
        }
        if (layout != null) {
            if (layout.getParent() != null) {
                int width = layout.getWidth();
                int height = layout.getHeight();
                if (keepScreen) {
                    StatusBarUtils.keepInScreenMetrics(windowManager, point, width, height, statusBarHeight);
                }
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
                params.x = point.x;
                params.y = point.y;
                windowManager.updateViewLayout(layout, params);
            }
        }
    }

    /**
     * Offsets are relative: x = 100 with dx = -20 gives 80.
     */
    public void move(View layout, int dx, int dy) {
        if (windowManager == null) {
            Logger.debug("FloatHelper", "move mWindowManager == null");
            return;
        }
        if (layout != null) {
            if (layout.getParent() != null) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
                params.x += dx;
                params.y += dy;
                windowManager.updateViewLayout(layout, params);
            }
        }
    }
}
