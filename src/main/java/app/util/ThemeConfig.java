/*
 * Process-wide theme values that loadTheme reads from resources and the static getters serve.
 * Until loadTheme runs they hold the Java defaults false and 0, and each later call overwrites
 * them for every reader.
 */
package app.util;

import android.content.Context;

import com.coloros.karaoke.R;
import com.coui.appcompat.contextutil.COUIContextUtil;

public class ThemeConfig {
    public static boolean immersiveTheme;

    public static int cardBackgroundColor;

    public static boolean statusWhite;

    public static boolean getImmersiveTheme() {
        return immersiveTheme;
    }

    /**
     * 获取卡片背景色
     *
     * @return 卡片背景色
     */
    public static int getCardBackgroundColor() {
        return cardBackgroundColor;
    }

    /**
     * 获取状态栏图标颜色
     *
     * @return boolean true时状态栏图标为白色
     */
    public static boolean getStatusWhite() {
        return statusWhite;
    }

    /**
     * loadTheme 加载风格配置
     *
     * @param context 上下文
     */
    public static void loadTheme(Context context) {
        immersiveTheme = context.getResources().getBoolean(R.bool.is_immersive_theme);
        statusWhite = context.getResources().getBoolean(R.bool.is_status_white);
        // The attribute is resolved against the given context's theme, so the context passed
        // decides the colour.
        cardBackgroundColor = COUIContextUtil.getAttrColor(context, R.attr.couiColorBackgroundWithCard);
    }
}
