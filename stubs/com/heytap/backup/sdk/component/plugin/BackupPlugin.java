package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/** Stand-in for the backup SDK's backup plug-in: writes go to new files under the backup root. */
public abstract class BackupPlugin extends BRPlugin {
    public FileDescriptor getFileDescriptor(String path) throws FileNotFoundException {
        return getFileDescriptor(path, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    public abstract void onBackup(Bundle args);
}
