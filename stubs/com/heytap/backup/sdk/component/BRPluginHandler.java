package com.heytap.backup.sdk.component;

import android.os.Bundle;

/** Stand-in: the backup app's side of a plug-in run, which hears its progress. */
public interface BRPluginHandler {
    void updateProgress(Bundle progress);
}
