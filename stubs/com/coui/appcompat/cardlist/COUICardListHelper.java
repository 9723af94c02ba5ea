package com.coui.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.coloros.karaoke.R;
import com.coui.appcompat.contextutil.COUIContextUtil;

/** Stand-in for the UI library's card list helper: rows of one card, rounded at its ends. */
public class COUICardListHelper {
    public static final int FULL = 0;
    public static final int HEAD = 1;
    public static final int MIDDLE = 2;
    public static final int TAIL = 3;

    public static int getPositionInGroup(int count, int position) {
        if (count == 1) {
            return FULL;
        }
        if (position == 0) {
            return HEAD;
        }
        return position == count - 1 ? TAIL : MIDDLE;
    }

    public static void setItemCardBackground(View view, int positionInGroup) {
        float r = view.getResources().getDimension(R.dimen.border_rect_radius);
        float top = positionInGroup == FULL || positionInGroup == HEAD ? r : 0;
        float bottom = positionInGroup == FULL || positionInGroup == TAIL ? r : 0;
        GradientDrawable card = new GradientDrawable();
        card.setColor(COUIContextUtil.getAttrColor(view.getContext(), R.attr.couiColorBackgroundWithCard));
        card.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(card);
    }
}
