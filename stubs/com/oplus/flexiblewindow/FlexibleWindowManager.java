package com.oplus.flexiblewindow;

/** Stand-in for the device's flexible-window service; the app only checks that it exists. */
public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }
}
