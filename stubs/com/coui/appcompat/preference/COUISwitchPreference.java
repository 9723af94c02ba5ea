package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

/** Stand-in for the UI library's switch preference: a SwitchPreferenceCompat, its corners square. */
public class COUISwitchPreference extends SwitchPreferenceCompat {
    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderRectRadius(int dimenRes) {
    }
}
