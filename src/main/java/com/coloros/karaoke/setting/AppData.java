/*
 * A row model for the settings app list. Content rows carry an app's icon, label, package, time
 * and switch state, while header and footer rows carry only a type tag that the list adapter uses
 * as its view type.
 */
package com.coloros.karaoke.setting;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

@Keep
public class AppData {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;
    /**
     * Negative so it can't clash with the header (0) or content (1) values, since all three are
     * used directly as RecyclerView view types.
     */
    public static final int TYPE_FOOTER = -1;
    /**
     * Rows built with the no-argument constructor are app rows by default.
     */
    protected int mType = TYPE_CONTENT;
    /**
     * App 图标
     */
    private Drawable mAppIcon;
    /**
     * App 名称
     */
    private String mAppName;
    /**
     * App 包名
     */
    private String mAppPackage;
    /**
     * App 安装时间
     */
    private long mInstallTime;
    /**
     * app是否打开ktv开关
     */
    private boolean mIsSwitchOpen;

    public void setAppIcon(Drawable icon) {
        this.mAppIcon = icon;
    }

    public void setAppName(String name) {
        this.mAppName = name;
    }

    public void setAppPackage(String packageName) {
        this.mAppPackage = packageName;
    }

    public void setInstallTime(long time) {
        this.mInstallTime = time;
    }

    public void setSwitchOpen(boolean isSwitchOpen) {
        this.mIsSwitchOpen = isSwitchOpen;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public long getInstallTime() {
        return mInstallTime;
    }

    public boolean isSwitchOpen() {
        return mIsSwitchOpen;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public AppData() {

    }

    /**
     * Used for header and footer placeholder rows, whose other fields stay unset.
     */
    public AppData(int type) {
        mType = type;
    }
}
