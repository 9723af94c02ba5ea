package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/** Stand-in for the UI library's a footer text at the end of a screen. */
public class COUIPagerFooterPreference extends Preference {
    public COUIPagerFooterPreference(Context context) {
        super(context);
    }

    public COUIPagerFooterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
