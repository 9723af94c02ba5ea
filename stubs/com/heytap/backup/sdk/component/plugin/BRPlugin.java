package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backup SDK's plug-in base: what the backup app hands in at onCreate, and file
 * descriptors for real files (kept open for the plug-in's lifetime).
 */
public abstract class BRPlugin {
    private Context context;
    private BRPluginHandler pluginHandler;
    private final List<ParcelFileDescriptor> openFiles = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        this.context = context;
        this.pluginHandler = handler;
    }

    public Context getContext() {
        return context;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public FileDescriptor getFileDescriptor(String path, int mode) throws FileNotFoundException {
        File file = new File(path);
        if ((mode & ParcelFileDescriptor.MODE_CREATE) != 0) {
            file.getParentFile().mkdirs();
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, mode);
        openFiles.add(pfd);
        return pfd.getFileDescriptor();
    }

    public abstract Bundle onPrepare(Bundle args);

    public abstract Bundle onPreview(Bundle args);

    public abstract void onPause(Bundle args);

    public abstract void onContinue(Bundle args);

    public abstract void onCancel(Bundle args);

    public abstract Bundle onDestroy(Bundle args);
}
