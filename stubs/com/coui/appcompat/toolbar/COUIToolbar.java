package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/** Stand-in for the UI library's toolbar: an AppCompat Toolbar, its title at the start. */
public class COUIToolbar extends Toolbar {
    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTitleCenterStyle(boolean titleCenterStyle) {
    }
}
