package com.coui.appcompat.theme;

import android.content.Context;

/**
 * Plain stand-in for the UI library's theme overlay, which layers the device's system colours on a
 * theme. There are no system colours here, so the theme is left as the app set it.
 */
public class COUIThemeOverlay {
    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Context context) {
    }
}
