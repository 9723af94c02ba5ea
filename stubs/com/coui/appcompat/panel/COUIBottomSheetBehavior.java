package com.coui.appcompat.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stand-in for the UI library's panel behavior: Material's bottom sheet behavior. The dialog's
 * sheet gets it through the bottom_sheet_behavior string of stubs/res.
 */
public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public abstract static class COUIBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    public COUIBottomSheetBehavior() {
    }

    public COUIBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelState(int state) {
        setState(state);
    }
}
