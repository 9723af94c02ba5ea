/*
 * Writes the karaoke backup as two UTF-8 files under the host's backup root: one holds the
 * settings JSON and one the per-app model JSON, both built by BackupRestoreManager. The host
 * drives the plugin through lifecycle callbacks. onCreate stores the config and sets the item
 * count to one, onPrepare and onPreview report that count and an estimated size, onBackup writes
 * the files, and onDestroy reports the outcome. onPause, onContinue and onCancel come in apart
 * from onBackup and reach it through the pause and cancel flags and the shared lock.
 */
package com.coloros.common.backuprestore;

import android.content.Context;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.compat.DataSizeUtils;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import app.util.Logger;

public class KaraokeBackupPlugin extends BackupPlugin {
    private static final String TAG = "KaraokeBackupPlugin";

    private static final String PARENT_FOLDER = "Setting";
    private static final String BACKUP_FOLDER = PARENT_FOLDER + File.separator + "Karaoke";
    private static final String SETTING_BACKUP_FILE = "settings.xml";
    private static final String KARAOKE_APP_BACKUP_FILE = "karaokeApp.xml";

    private int mMaxCount;
    private int mCompleteCount;
    private boolean mIsPause;
    private boolean mIsCancel;
    private boolean mIsFailed;
    private Object mPauseLock = new Object();

    private BREngineConfig mBackupConfig;

    /**
     * Fixed at one because a single pass writes a whole JSON object to each file, which covers all
     * the data.
     */
    private int getMaxCount() {
        return 1;
    }

    @Override
    public void onBackup(Bundle args) {
        BufferedWriter outputSettingStream = null;
        BufferedWriter outputAppStream = null;
        try {
            String settingFile = mBackupConfig.getBackupRootPath() + File.separator
                    + BACKUP_FOLDER + File.separator + SETTING_BACKUP_FILE;
            String backupAppFile = mBackupConfig.getBackupRootPath() + File.separator
                    + BACKUP_FOLDER + File.separator + KARAOKE_APP_BACKUP_FILE;

            // Descriptors come from the plugin base class for paths under the config's backup
            // root.
            FileDescriptor settingDestFd = getFileDescriptor(settingFile);
            FileDescriptor appDestFd = getFileDescriptor(backupAppFile);

            outputSettingStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    settingDestFd), "UTF-8"));
            outputAppStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    appDestFd), "UTF-8"));

            // With one item the loop makes a single pass. The pause wait comes before the writes,
            // so a pause holds the backup only if it arrives before them.
            if (mMaxCount > 0) {
                while (!mIsCancel && mCompleteCount < mMaxCount) {
                    synchronized (mPauseLock) {
                        // Waits in a loop so that a wake-up while still paused goes back to
                        // waiting. onCancel clears the pause flag, which ends the wait, and the
                        // outer loop then stops on the cancel flag.
                        while (mIsPause) {
                            try {
                                Logger.debug(TAG, "on pause wait lock here");
                                mPauseLock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    outputSettingStream.write(BackupRestoreManager.getInstance().handleSettingBackup(getContext()));
                    outputAppStream.write(BackupRestoreManager.getInstance().handleAppBackup(getContext()));

                    mCompleteCount++;
                    Bundle progress = new Bundle();
                    ProgressHelper.putMaxCount(progress, mMaxCount);
                    ProgressHelper.putCompletedCount(progress, mCompleteCount);
                    // Progress is reported after each item, so the host sees 1 of 1 after the
                    // single pass.
                    getPluginHandler().updateProgress(progress);
                }
                outputSettingStream.flush();
                outputAppStream.flush();
            }
        } catch (IOException e) {
            // A write or close error marks the run failed, and onDestroy reports that as 2 unless
            // a cancel also happened.
            mIsFailed = true;
            Logger.debug(TAG, e.getMessage());
        } finally {
            try {
                if (outputSettingStream != null) {
                    outputSettingStream.close();
                }
                if (outputAppStream != null) {
                    outputAppStream.close();
                }
            } catch (IOException e) {
                mIsFailed = true;
                Logger.debug(TAG, e.getMessage());
            }
        }
        Logger.debug(TAG, "onBackup");
    }

    @Override
    public void onCancel(Bundle args) {
        // Clears the pause flag before notifying, so a thread blocked in onBackup's wait loop
        // leaves it instead of waiting again.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debug(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle args) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debug(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context ctx, BRPluginHandler brPluginHandler, BREngineConfig config) {
        super.onCreate(ctx, brPluginHandler, config);
        mMaxCount = getMaxCount();
        mBackupConfig = config;
        Logger.debug(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(Bundle args) {
        Bundle bundle = new Bundle();
        // 3: cancelled, 2: failed, 1: completed
        ProgressHelper.putBRResult(bundle, (mIsCancel) ? 3 : (mIsFailed) ? 2 : 1);
        ProgressHelper.putMaxCount(bundle, mMaxCount);
        ProgressHelper.putCompletedCount(bundle, mCompleteCount);
        Logger.debug(TAG, "onDestroy:" + bundle);
        return bundle;
    }

    @Override
    public void onPause(Bundle args) {
        mIsPause  = true;
    }

    @Override
    public Bundle onPrepare(Bundle args) {
        Bundle outExtras = new Bundle();
        outExtras.putInt("max_count", mMaxCount);
        Logger.debug(TAG, "onPrepare:" + outExtras);
        return outExtras;
    }

    @Override
    public Bundle onPreview(Bundle args) {
        Bundle previewResult = new Bundle();
        int itemSize = 336;
        long dataSize = DataSizeUtils.estimateSize(itemSize, mMaxCount);

        ProgressHelper.putMaxCount(previewResult, mMaxCount);
        ProgressHelper.putPreviewDataSize(previewResult, dataSize);
        Logger.debug(TAG, "onPreview:" + previewResult);
        return previewResult;
    }
}
