package com.oplus.content;

import android.app.ActivityThread;

/** Stand-in for the device feature registry: features are the package manager's system features. */
public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return ActivityThread.currentApplication().getPackageManager().hasSystemFeature(name);
    }
}
