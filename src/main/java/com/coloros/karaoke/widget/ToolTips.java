/*
 * Builds a tip bubble once in the constructor: a padded TextView with white text on a rounded
 * background that takes its colour from the theme, wrapped in a PopupWindow sized to its content.
 * The other methods all act on that same view and popup, which are also reachable as public
 * fields.
 */
package com.coloros.karaoke.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coloros.karaoke.R;
import com.coui.appcompat.contextutil.COUIContextUtil;

/** A small bubble with a tip, shown beside an anchor view. */
public class ToolTips {
    public final PopupWindow popup;
    public final TextView textView;

    public ToolTips(Context context) {
        textView = new TextView(context);
        // The padding is eight density-independent pixels, for example 16 px at density 2. The
        // same value also sets the corner radius.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(0xFFFFFFFF);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(COUIContextUtil.getAttrColor(context, R.attr.couiColorPrimaryNeutral));
        bubble.setCornerRadius(padding);
        textView.setBackground(bubble);
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTipText(String text) {
        textView.setText(text);
    }

    public void setOutsideTouchable(boolean touchable) {
        popup.setOutsideTouchable(touchable);
    }

    /** Shows the tip to the right of the anchor, level with it. */
    public void showAt(View anchor) {
        // An x offset of the anchor's width moves the popup past the anchor's right edge. A y
        // offset of minus the anchor's height lifts it from below the anchor up to the anchor's
        // top.
        popup.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
    }

    public void dismiss() {
        popup.dismiss();
    }
}
