package com.coui.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

/** Stand-in for the UI library's theme helper. */
public class COUIContextUtil {
    /** The colour the context's theme gives the attribute, 0 when it gives none. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }
}
