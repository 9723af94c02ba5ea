/*
 * Drives the karaoke backup and restore plug-ins end to end, calling their lifecycle in the order
 * a host would and returning each one's onDestroy bundle. Host records every progress bundle. run
 * sets known settings, backs up into a folder above the working directory and prints the written
 * files. It then changes the settings, restores, and prints the values again. The tests reuse
 * backup, restore and Host.
 */
package com.coloros.common.backuprestore;

import android.content.Context;
import android.os.Bundle;

import app.util.KaraokePrefs;

import com.coloros.karaoke.Device;
import com.coloros.karaoke.floatwindow.KaraokeModel;
import com.coloros.karaoke.server.RulesEngine;
import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backup app, which cannot be had: it creates the plug-ins and drives their
 * calls on a real folder. Not a test: mvn -q test -Dtest=BackupRestoreExample backs up the stub
 * device's karaoke settings, changes them, restores them and prints each step.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackupRestoreExample {

    /** The backup app's side of a run: it hears each progress bundle. */
    public static final class Host implements BRPluginHandler {
        /**
         * Bundles are kept in call order, so index 0 is the first report.
         */
        public final List<Bundle> progress = new ArrayList<>();

        @Override
        public void updateProgress(Bundle bundle) {
            progress.add(bundle);
        }
    }

    /**
     * The backup root goes in the config's first path, with the second left null; restore swaps
     * the two. The calls run prepare, preview, backup and destroy in that order. The last bundle
     * carries the result code and the item counts.
     */
    public static Bundle backup(Context context, File root, Host host) {
        KaraokeBackupPlugin plugin = new KaraokeBackupPlugin();
        plugin.onCreate(context, host, new BREngineConfig(root.getPath(), null));
        plugin.onPrepare(new Bundle());
        plugin.onPreview(new Bundle());
        plugin.onBackup(new Bundle());
        return plugin.onDestroy(new Bundle());
    }

    public static Bundle restore(Context context, File root, Host host) {
        KaraokeRestorePlugin plugin = new KaraokeRestorePlugin();
        plugin.onCreate(context, host, new BREngineConfig(null, root.getPath()));
        plugin.onPrepare(new Bundle());
        plugin.onRestore(new Bundle());
        return plugin.onDestroy(new Bundle());
    }

    @Test
    public void run() throws Exception {
        Device.startWithApps();
        Context context = Device.context();
        // Switching one app off and changing a model's volume gives values that differ from the
        // defaults. That lets the printout show the restore bringing them back.
        RulesEngine.getInstance().setAppState("com.changba", false);
        KaraokeModel model = KaraokeModel.createDefault();
        model.setVolume(7);
        new KaraokePrefs().saveModel("com.tencent.karaoke", model);

        // The path is relative, so the folder lands one level above the working directory.
        File root = new File("../backup-example");
        System.out.println("backup result " + backup(context, root, new Host()));
        for (String name : new String[]{"settings.xml", "karaokeApp.xml"}) {
            File file = new File(root, "Setting/Karaoke/" + name);
            System.out.println(file.getCanonicalPath() + ": " + Files.readString(file.toPath()));
        }

        // This clears the saved models and switches the app back on. The lines printed after the
        // restore then show the backed-up values returning.
        new KaraokePrefs().clearAll();
        RulesEngine.getInstance().setAppState("com.changba", true);
        System.out.println("changed: com.changba on, saved models cleared");
        System.out.println("restore result " + restore(context, root, new Host()));
        System.out.println("restored: com.changba on = " + RulesEngine.getInstance().isAppEnabled("com.changba")
                + ", com.tencent.karaoke model = " + new KaraokePrefs().getModel("com.tencent.karaoke"));
    }
}
