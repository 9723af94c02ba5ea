/*
 * Hosts the settings fragment. It applies the theme before the base onCreate and keeps the screen
 * in portrait unless the folding-mode setting or the tablet flag allows user rotation. While that
 * global setting exists, it watches the setting for changes. It pads the fragment container above
 * a tall bottom system bar. It asks once for notification permission after the enter animation,
 * and carries that one-time flag across recreation in the saved state.
 */
package com.coloros.karaoke.setting;

import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.R;
import com.coui.appcompat.theme.COUIThemeOverlay;

import app.util.FeatureUtils;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.StatusBarUtils;
import app.util.ThemeConfig;

public class SettingActivity extends AppCompatActivity {

    /**
     * The main-looper handler makes onChange, and so setRequestedOrientation, run on the UI
     * thread.
     */
    public final class FoldingModeObserver extends ContentObserver {
        public FoldingModeObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateOrientation();
        }
    }

    /**
     * -1 means the global setting is absent. updateOrientation refreshes this value.
     */
    public int mFoldingMode = -1;
    public boolean mRequestNotificationSwitch = true;
    public ContentObserver mFoldingModeObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        KaraokeApplication.registerActivity(this);
        // The theme overlays and theme are set before super.onCreate so that views inflated
        // afterwards use them.
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        setTheme(R.style.DarkForceStyle);
        super.onCreate(savedInstanceState);
        ThemeConfig.loadTheme(this);
        StatusBarUtils.setTransparentNavigationBar(this);
        // This must run before isFoldingActive, which reads the mode it loads. Otherwise the value
        // would still be -1 and no observer would be registered.
        updateOrientation();
        if (isFoldingActive()) {
            registerFoldingObserver();
        }
        setContentView(R.layout.activity_setting);

        View container = findViewById(R.id.fragment_container);
        if (container != null) {
            int limitHeight = getResources()
                    .getDimensionPixelSize(R.dimen.navigation_gesture_limit);
            container.setOnApplyWindowInsetsListener(
                    (v, insets) -> applyBottomInset(limitHeight, v, insets)
            );
        }

        Fragment fragment =
                getSupportFragmentManager()
                        .findFragmentByTag("SettingFragment");
        // A fragment restored by the FragmentManager after recreation is reused under the same
        // tag, so no second copy is created.
        if (fragment == null) {
            fragment = new NewSettingFragment();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, "SettingFragment")
                .commit();
    }

    public static WindowInsets applyBottomInset(
            int limitHeight, View container, WindowInsets insets) {
        // Example: with a 30 px limit, a 20 px gesture bar gets no padding, while a 100 px button
        // bar gets 100 px of bottom padding.
        int bottom = insets.getInsets(WindowInsets.Type.systemBars()).bottom;
        container.setPadding(0, 0, 0, bottom <= limitHeight ? 0 : bottom);
        return insets;
    }

    public final void registerFoldingObserver() {
        // The observer is created once and reused if registration happens again.
        if (mFoldingModeObserver == null) {
            mFoldingModeObserver = new FoldingModeObserver();
        }

        Uri uri = Settings.Global.getUriFor("oplus_system_folding_mode");
        getContentResolver().registerContentObserver(uri, false, mFoldingModeObserver);
    }

    public final boolean isFoldingActive() {
        return mFoldingMode != -1;
    }

    public final void unregisterFoldingObserver() {
        if (mFoldingModeObserver != null) {
            getContentResolver().unregisterContentObserver(mFoldingModeObserver);
            // Setting the field to null makes a repeated unregister do nothing.
            mFoldingModeObserver = null;
        }
    }

    public void updateOrientation() {
        mFoldingMode =
                Settings.Global.getInt(
                        getContentResolver(),
                        "oplus_system_folding_mode",
                        -1);
        // User rotation is allowed on tablets, or when remap display isn't disabled and the mode
        // equals 1. Every other case is locked to portrait.
        if ((!FeatureUtils.isFoldRemapDisplayDisabled() && mFoldingMode == 1)
                || FeatureUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Logger.debug(
                "SettingActivity",
                "updateOrientation mFoldingMode = "
                        + mFoldingMode
                        + ",isRemapDisplay = "
                        + FeatureUtils.isFoldRemapDisplayDisabled());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KaraokeApplication.unregisterActivity(this);
        // The observer is registered only when the setting existed at creation. Otherwise the
        // field is still null, so this check and the null check both hold.
        if (isFoldingActive()) {
            unregisterFoldingObserver();
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (mRequestNotificationSwitch) {
            // The flag is cleared before the request so it fires once per activity instance. The
            // saved state stops it firing again after recreation.
            mRequestNotificationSwitch = false;
            PermissionUtils.requestPostNotificationsPermission(this);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the key is missing, the value is false, so no request is made after a restore without
        // it.
        mRequestNotificationSwitch = savedInstanceState.getBoolean("request_permission_statue");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("request_permission_statue", mRequestNotificationSwitch);
    }
}
