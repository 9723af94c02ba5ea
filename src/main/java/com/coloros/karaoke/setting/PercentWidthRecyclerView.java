/*
 * A RecyclerView that can force its own width to a fraction of the window's visible display frame.
 * The fraction comes from a float resource referenced by the gridPercentWidth attribute, and
 * percentIndentEnabled turns the limit on or off. The setter requests a layout so the new setting
 * takes effect.
 */
package com.coloros.karaoke.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.coloros.karaoke.R;

public class PercentWidthRecyclerView extends COUIRecyclerView {

    public int percentResId;
    public boolean percentIndentEnabled = true;

    public PercentWidthRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentWidthRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(attrs);
    }

    public final void initAttr(AttributeSet attrs) {
        // The attributes are read once at construction, so later changes to percentResId are not
        // picked up from XML.
        if (getContext() != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.PercentWidthRecyclerView);
            // A missing resource gives 0, which disables the limit.
            percentResId = typedArray.getResourceId(
                    R.styleable.PercentWidthRecyclerView_gridPercentWidth, 0);
            // The limit is on unless the layout turns it off.
            percentIndentEnabled = typedArray.getBoolean(
                    R.styleable.PercentWidthRecyclerView_percentIndentEnabled, true);
            typedArray.recycle();
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (percentIndentEnabled) {
            final Rect availableRect = new Rect();
            // The limit is measured against the visible window frame, not the parent's width.
            this.getWindowVisibleDisplayFrame(availableRect);
            float widthPercent = 0.f;
            if (percentResId != 0) {
                widthPercent = getResources().getFloat(percentResId);
            }
            // Restrict the width to the configured fraction of the visible window.
            if (widthPercent < 1.f && widthPercent > 0.f) {
                // For example, with a 2000 px frame and 0.6, the width becomes exactly 1200 px. A
                // fraction of 0 or below, or of 1 or above, keeps the parent's spec.
                widthSpec = MeasureSpec.makeMeasureSpec((int) (availableRect.width() * widthPercent),
                        MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setPercentIndentEnabled(boolean enable) {
        this.percentIndentEnabled = enable;
        // The new value takes effect on the next layout, when onMeasure runs again.
        requestLayout();
    }
}
