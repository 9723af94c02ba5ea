package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

/** Stand-in for the backup SDK's restore plug-in. */
public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle args);
}
