package com.coui.appcompat.panel;

import android.content.Context;
import android.content.res.Resources;

/** Stand-in for the UI library's navigation bar helper: the framework's bar height. */
public class COUINavigationBarUtil {
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
