package com.coui.appcompat.panel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Stand-in for the UI library's panel dialog: Material's bottom sheet dialog, with a drag handle
 * above the content and a listener for touches outside the sheet. Touches outside and swipes go
 * to the owner's listener and callback, which decide whether the panel closes.
 */
public class COUIBottomSheetDialog extends BottomSheetDialog {
    public interface OnOutsideViewTouchListener {
        boolean onOutsideViewTouch(View view, MotionEvent event);
    }

    /** The sheet's layout: the drag handle, then the content. */
    public static class DraggableLinearLayout extends LinearLayout {
        private final View dragView;

        public DraggableLinearLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable handle = new GradientDrawable();
            handle.setColor(0xFF9E9E9E);
            handle.setCornerRadius(2 * density);
            dragView = new View(context);
            dragView.setBackground(handle);
            LayoutParams params = new LayoutParams((int) (32 * density), (int) (4 * density));
            params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            params.topMargin = (int) (8 * density);
            addView(dragView, params);
        }

        public View getDragView() {
            return dragView;
        }
    }

    private DraggableLinearLayout dragableLinearLayout;
    private View contentView;
    private OnOutsideViewTouchListener outsideViewTouchListener;

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        dragableLinearLayout = new DraggableLinearLayout(getContext());
        dragableLinearLayout.addView(view);
        super.setContentView(dragableLinearLayout);
        // a swiped-away panel is closed by its owner's callback, not cancelled by the dialog
        getBehavior().setBottomSheetCallback(null);
        findViewById(com.google.android.material.R.id.touch_outside).setOnTouchListener((v, event) ->
                outsideViewTouchListener != null && outsideViewTouchListener.onOutsideViewTouch(v, event));
    }

    public View getContentView() {
        return contentView;
    }

    public DraggableLinearLayout getDragableLinearLayout() {
        return dragableLinearLayout;
    }

    public void setOutSideViewTouchListener(OnOutsideViewTouchListener listener) {
        outsideViewTouchListener = listener;
    }

    /** Opens the sheet at its full height rather than half-way. */
    public void setIsShowInMaxHeight(boolean maxHeight) {
        getBehavior().setSkipCollapsed(maxHeight);
        getBehavior().setState(maxHeight ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void setPanelBackgroundTintColor(int color) {
        findViewById(com.google.android.material.R.id.design_bottom_sheet)
                .setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setNavColor(int color) {
        getWindow().setNavigationBarColor(color);
    }
}
