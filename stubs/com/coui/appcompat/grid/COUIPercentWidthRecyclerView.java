package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

/**
 * Stand-in for the UI library's grid list, which indents itself on wide screens. On a phone-sized
 * screen it lays out as a plain list, and so does this stand-in, whatever it is set to.
 */
public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercentIndentEnabled(boolean enabled) {
    }

    public void setIsParentChildHierarchy(boolean parentChildHierarchy) {
    }

    public void setEnablePointerDownAction(boolean enable) {
    }
}
