/*
 * Checks the karaoke backup and restore plug-ins through BackupRestoreExample's drivers against a
 * temporary folder, starting the device with its listed apps before each test. Backup tests parse
 * the JSON written to Setting/Karaoke/settings.xml and karaokeApp.xml. Restore tests write those
 * files by hand, then check app switches, preferences, saved models and the values sent to the
 * audio HAL. The last test covers the failure, cancel and pause results.
 */
package com.coloros.common.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.util.KaraokePrefs;
import app.util.SharedPreferencesUtils;

import com.coloros.karaoke.Device;
import com.coloros.karaoke.floatwindow.KaraokeModel;
import com.coloros.karaoke.server.RulesEngine;
import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackupRestoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One host serves each test, so progress bundles from several runs within a test pile up in
     * order.
     */
    private final BackupRestoreExample.Host host = new BackupRestoreExample.Host();

    @Before
    public void start() throws Exception {
        Device.startWithApps();
    }

    private File file(String name) {
        return new File(folder.getRoot(), "Setting/Karaoke/" + name);
    }

    /**
     * mkdirs creates Setting/Karaoke first, because Files.writeString does not create missing
     * parent folders.
     */
    private void writeBackup(String settings, String apps) throws Exception {
        file("settings.xml").getParentFile().mkdirs();
        Files.writeString(file("settings.xml").toPath(), settings);
        Files.writeString(file("karaokeApp.xml").toPath(), apps);
    }

    /**
     * Each call runs a full backup into the same folder and overwrites settings.xml. It requires
     * result 1 and one completed item before parsing the file.
     */
    private JSONObject backedUpSettings() throws Exception {
        Bundle result = BackupRestoreExample.backup(Device.context(), folder.getRoot(), host);
        assertEquals(1, result.getInt(ProgressHelper.BR_RESULT));
        assertEquals(1, result.getInt(ProgressHelper.COMPLETED_COUNT));
        return new JSONObject(Files.readString(file("settings.xml").toPath()));
    }

    @Test
    public void backupWritesSettingsAndSavedModels() throws Exception {
        Device.install("com.heytap.market", 1, "Market");
        RulesEngine.getInstance().setAppState("com.changba", false);
        new KaraokePrefs().setListenRecordSame(false);
        KaraokeModel model = KaraokeModel.createDefault();
        model.setTone(-2);
        new KaraokePrefs().saveModel("com.tencent.karaoke", model);

        JSONObject settings = backedUpSettings();
        assertEquals(1, host.progress.get(0).getInt(ProgressHelper.COMPLETED_COUNT));
        // Settings are stored as strings, so a switched-off app reads "false" rather than a JSON
        // boolean.
        assertEquals("false", settings.getString("com.changba"));
        assertEquals("false", settings.getString("key_listen_record_same"));
        // The more-apps switch backs up as "true" before anything sets it. After
        // setMoreAppEnabled(false), a second backup writes "false".
        assertEquals("true", settings.getString("key_more_app_setting"));
        SharedPreferencesUtils.setMoreAppEnabled(Device.context(), false);
        assertEquals("false", backedUpSettings().getString("key_more_app_setting"));
        JSONObject apps = new JSONObject(Files.readString(file("karaokeApp.xml").toPath()));
        // Each karaokeApp.xml value is a model serialised as a JSON string, so it is parsed a
        // second time. The tone of -2 comes back under mTone.
        assertEquals(-2, new JSONObject(apps.getString("com.tencent.karaoke")).getInt("mTone"));
        // Only apps with a saved model get an entry.
        assertFalse("an app with no saved model", apps.has("com.changba"));
    }

    @Test
    public void restoreAppliesSwitchesSettingsAndModels() throws Exception {
        // The model sits as an escaped JSON string inside the outer object, in the same format the
        // backup test reads.
        writeBackup("{\"com.changba\":\"false\",\"key_listen_record_same\":\"false\","
                        + "\"key_more_app_setting\":\"false\"}",
                "{\"com.tencent.karaoke\":\"{\\\"state\\\":3,\\\"mVisible\\\":true,\\\"mSwitchOpen\\\":true,"
                        + "\\\"mVolume\\\":4,\\\"mMixSoundType\\\":1,\\\"mTone\\\":2,\\\"mEqualizerType\\\":3}\"}");
        Bundle result = BackupRestoreExample.restore(Device.context(), folder.getRoot(), host);
        assertEquals(1, result.getInt(ProgressHelper.BR_RESULT));
        assertFalse(RulesEngine.getInstance().isAppEnabled("com.changba"));
        // Restoring an app as off also sends oplus_ktv_switch=false to the HAL.
        assertEquals("false", Device.halParam(Device.context(), "oplus_ktv_switch"));
        assertFalse(new KaraokePrefs().getListenRecordSame());
        assertFalse(SharedPreferencesUtils.getBoolean(Device.context(), "more_app_setting", true));
        assertEquals(4, new KaraokePrefs().getModel("com.tencent.karaoke").getVolume());
        // The restored volume 4, equalizer 3, tone 2 and mix sound 1 reach ktvparam as its second
        // to fifth values.
        assertEquals("0,4,3,2,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", Device.halParam(Device.context(), "ktvparam"));
    }

    @Test
    public void restoreSkipsALineThatIsNotJsonAndSwitchingOnLeavesTheKtvSwitch() throws Exception {
        RulesEngine.getInstance().setAppState("com.changba", false);
        // One line is not JSON and one is. Both count as items, and the bad line is skipped
        // without failing the restore.
        writeBackup("not json\n{\"com.changba\":\"true\"}", "");
        Bundle result = BackupRestoreExample.restore(Device.context(), folder.getRoot(), host);
        assertEquals(2, result.getInt(ProgressHelper.MAX_COUNT));
        assertEquals(2, result.getInt(ProgressHelper.COMPLETED_COUNT));
        assertTrue(RulesEngine.getInstance().isAppEnabled("com.changba"));
        // Switching an app on sends nothing for oplus_ktv_switch, so the key stays unset.
        assertNull(Device.halParam(Device.context(), "oplus_ktv_switch"));
    }

    @Test
    public void cancelGivesResult3FailureResult2AndPauseHoldsTheBackupUntilContinue() throws Exception {
        // A plain file given as the backup root makes the backup fail with result 2.
        File notAFolder = folder.newFile("backup-root");
        assertEquals(2, BackupRestoreExample.backup(Device.context(), notAFolder, host)
                .getInt(ProgressHelper.BR_RESULT));

        KaraokeBackupPlugin cancelled = new KaraokeBackupPlugin();
        cancelled.onCreate(Device.context(), host, new BREngineConfig(folder.getRoot().getPath(), null));
        // Cancelling before onBackup sticks: the later backup call does not undo it, and onDestroy
        // reports 3.
        cancelled.onCancel(new Bundle());
        cancelled.onBackup(new Bundle());
        assertEquals(3, cancelled.onDestroy(new Bundle()).getInt(ProgressHelper.BR_RESULT));

        KaraokeBackupPlugin paused = new KaraokeBackupPlugin();
        paused.onCreate(Device.context(), host, new BREngineConfig(folder.getRoot().getPath(), null));
        assertEquals(1, paused.onPrepare(new Bundle()).getInt("max_count"));
        // The plug-in is paused before onBackup, so the backup thread must block. Still running
        // after 300 ms counts as held. onContinue then lets it finish within the 5 s join.
        paused.onPause(new Bundle());
        Thread backup = new Thread(() -> paused.onBackup(new Bundle()));
        backup.start();
        backup.join(300);
        assertTrue("held while paused", backup.isAlive());
        paused.onContinue(new Bundle());
        backup.join(5000);
        assertEquals(1, paused.onDestroy(new Bundle()).getInt(ProgressHelper.COMPLETED_COUNT));
    }
}
