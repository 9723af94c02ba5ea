package com.coui.appcompat.panel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/** Stand-in for the UI library's panel window helper. */
public class COUIPanelMultiWindowUtils {
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** A phone-sized screen: less than 600 dp on its shorter side. */
    public static boolean isSmallScreen(Context context, Configuration configuration) {
        Configuration config = configuration != null
                ? configuration : context.getResources().getConfiguration();
        return config.smallestScreenWidthDp < 600;
    }
}
