/*
 * Horizontal row of icon-and-label choices where one index is highlighted: the selected item gets
 * a foreground drawable and the selected text color, and the others get the normal color. setData
 * reads theme colors, stores the items and inflates one holder per item. Clicks, setSelectIndex
 * and setEnabledState update selectIndex or the enabled flag, then restyle every holder. While
 * disabled, icons are dimmed, the highlight is removed and clicks are ignored.
 */
package com.coloros.karaoke.floatwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.util.CharSequenceUtils;

import com.coloros.karaoke.R;
import com.coui.appcompat.contextutil.COUIContextUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateView extends LinearLayout {
    public final ArrayList<ItemHolder> itemHolders = new ArrayList<>();
    public Drawable selectedForeground;
    public List<TemplateItem> items;
    public int selectIndex = 0;
    public boolean enabled = true;
    /**
     * Icon drawable alpha on the 0 to 255 scale; static, so every instance shares these values.
     */
    public static int enabledAlpha = 255;
    public static int disabledAlpha = 30;
    public int selectedColor;
    public int normalColor;
    public int disabledColor;

    private void onItemClicked(ItemHolder holder, View view) {
        // A disabled view keeps its selection and tells no one.
        if (!enabled) {
            return;
        }
        // The row restyles before the callback, so the listener sees the new selection already
        // drawn.
        selectIndex = holder.index;
        refreshItemStyles();
        if (callback != null) {
            // The name falls back to empty when the label has no text.
            String name = "";
            if (holder.label != null && !CharSequenceUtils.isEmpty(holder.label.getText())) {
                //noinspection ConstantConditions
                name = holder.label.getText().toString();
            }
            callback.onSelected(holder.index, name);
        }
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        refreshItemStyles();
    }

    /**
     * Holders and views are appended to any already present; nothing is removed first.
     */
    public final void buildItems() {
        if (items == null || items.isEmpty()) {
            return;
        }
        int count = items.size();
        for (int i = 0; i < count; i++) {
            TemplateItem item = items.get(i);
            ItemHolder holder = new ItemHolder(this, i);
            // Initial styling assumes enabled; call setEnabledState afterwards to dim.
            holder.icon.setForeground(i == selectIndex ? selectedForeground : null);
            holder.icon.setOnClickListener(view -> onItemClicked(holder, view));
            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.nameRes);
            holder.label.setTextColor(i == selectIndex ? selectedColor : normalColor);
            // The content description copies the resolved label text.
            holder.icon.setContentDescription(holder.label.getText());
            holder.icon.setForceDarkAllowed(false);
            itemHolders.add(holder);
            // Width 0 with weight 1 splits the row evenly, e.g. four items each get a quarter.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            addView(holder.itemView, layoutParams);
        }
    }

    public void setData(List<TemplateItem> items, @IntRange(from = 0) int defSelected) {
        // Theme colors are resolved here, before buildItems reads them.
        selectedColor = COUIContextUtil.getAttrColor(getContext(), R.attr.couiColorPrimaryNeutral);
        normalColor = COUIContextUtil.getAttrColor(getContext(), R.attr.couiColorSecondNeutral);
        disabledColor =
            COUIContextUtil.getAttrColor(getContext(), R.attr.couiColorDisabledNeutral);
        this.items = items;
        // defSelected is not checked against the list size; an index past the end highlights no
        // item.
        this.selectIndex = defSelected;
        buildItems();
    }

    public final void refreshItemStyles() {
        for (ItemHolder holder : itemHolders) {
            // Alpha is applied to each icon's drawable on every refresh, in both states.
            holder.icon.getDrawable().setAlpha(enabled ? enabledAlpha : disabledAlpha);
            if (enabled) {
                holder.icon.setForeground(holder.index == selectIndex ? selectedForeground : null);
                holder.label.setTextColor(holder.index == selectIndex ? selectedColor : normalColor);
            } else {
                // Disabling hides the highlight but keeps selectIndex, so re-enabling restores it.
                holder.icon.setForeground(null);
                holder.label.setTextColor(disabledColor);
            }
        }
    }

    public void setCallback(OnSelectListener callback) {
        this.callback = callback;
    }

    /**
     * Null until setCallback is called; clicks then only restyle.
     */
    public OnSelectListener callback;

    public interface OnSelectListener {
        /**
         * 用户点击了指定item
         *
         * @param index 点击的index
         * @param name  点击的item名称
         */
        void onSelected(int index, String name);
    }

    public void setSelectIndex(@IntRange(from = 0) int index) {
        // A selection made in code restyles the row but does not call the callback.
        selectIndex = index;
        refreshItemStyles();
    }

    public void setSelectedRes(@DrawableRes int resId) {
        // Only affects items built or refreshed after this call.
        selectedForeground = getContext().getDrawable(resId);
    }

    public static class ItemHolder {
        public View itemView;
        public ImageView icon;
        public TextView label;
        public final int index;

        public ItemHolder(ViewGroup parent, int index) {
            // Inflated without attaching; buildItems adds itemView with its own layout params.
            this.itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.float_setting_template, parent, false);
            icon = itemView.findViewById(R.id.float_iv_template_icon);
            label = itemView.findViewById(R.id.float_tv_template_name);
            this.index = index;
        }
    }

    /**
     * Resource ids for one choice.
     */
    public static class TemplateItem {
        @DrawableRes
        public int iconRes;
        @StringRes
        public int nameRes;

        public TemplateItem(@DrawableRes int iconRes, @StringRes int nameRes) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
