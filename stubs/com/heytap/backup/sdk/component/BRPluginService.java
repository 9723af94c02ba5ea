package com.heytap.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the backup SDK's plug-in service, the component the backup app binds to find this
 * app's plug-ins. The backup app itself cannot be had, so the binder only marks the service live.
 */
public class BRPluginService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
