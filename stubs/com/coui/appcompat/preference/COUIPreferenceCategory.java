package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/** Stand-in for the UI library's a preference category. */
public class COUIPreferenceCategory extends PreferenceCategory {
    public COUIPreferenceCategory(Context context) {
        super(context);
    }

    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
