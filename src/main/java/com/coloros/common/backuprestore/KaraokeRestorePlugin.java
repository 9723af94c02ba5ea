/*
 * Reads the two karaoke backup files from the host's restore root and replays them line by line
 * through BackupRestoreManager. onPrepare loads both files, splits each into lines and takes the
 * item count from the settings file's line count. onRestore then passes line i of the settings
 * file to handleSettingRestore and, when it exists, line i of the app file to handleAppRestore,
 * reporting progress after each line. Pause, continue and cancel arrive through separate callbacks
 * and reach the restore loop through shared flags and a lock.
 */
package com.coloros.common.backuprestore;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util.Logger;

public class KaraokeRestorePlugin extends RestorePlugin {
    private static final String TAG = "KaraokeRestorePlugin";

    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final String PARENT_FOLDER = "Setting";
    private static final String RESTORE_FOLDER = PARENT_FOLDER + File.separator + "Karaoke";
    private static final String SETTING_RESTORE_FILE = "settings.xml";
    private static final String KARAOKE_APP_RESTORE_FILE = "karaokeApp.xml";

    private int mMaxCount;
    private int mCompleteCount;
    private boolean mIsPause;
    private boolean mIsCancel;
    private Object mPauseLock = new Object();

    private BRPluginHandler mBRPluginHandler;
    private BREngineConfig mRestoreConfig;
    /**
     * Lines of each restored file, filled by onPrepare. The app array stays null when its file is
     * empty or when the settings file is empty.
     */
    private String[] mSettingContent;
    private String[] mAppContent;

    /**
     * Reads the whole file through a read-only descriptor in 512-byte chunks and decodes it as
     * UTF-8. Any I/O, null-pointer or index error is logged and returns null, which onPrepare
     * treats the same as empty content.
     */
    private String getContent(String path) {
        InputStream rawOriginStream = null;
        try {
            FileDescriptor originFd = getFileDescriptor(path, ParcelFileDescriptor.MODE_READ_ONLY);
            rawOriginStream = new FileInputStream(originFd);

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[DEFAULT_BUFFER_SIZE];
            int read = 0;
            // Each chunk is written with the count actually read, because the last read is usually
            // shorter than the buffer.
            while ((read = rawOriginStream.read(b, 0, DEFAULT_BUFFER_SIZE)) != -1) {
                bo.write(b, 0, read);
            }
            return bo.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Logger.debug(TAG, e.getMessage());
            return null;
        } catch (NullPointerException e) {
            Logger.debug(TAG, e.getMessage());
            return null;
        } catch (IndexOutOfBoundsException e) {
            Logger.debug(TAG, e.getMessage());
            return null;
        } finally {
            try {
                if (rawOriginStream != null) {
                    rawOriginStream.close();
                }
            } catch (IOException e) {
                Logger.debug(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onCancel(Bundle arg0) {
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debug(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle arg0) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.debug(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        super.onCreate(context, handler, config);
        mBRPluginHandler = handler;
        mRestoreConfig = config;
        Logger.debug(TAG, "onCreate:" + config);
    }

    @Override
    public Bundle onDestroy(Bundle arg0) {
        Bundle result = new Bundle();
        // 3: cancelled, 1: completed
        ProgressHelper.putBRResult(result, (mIsCancel) ? 3 : 1);
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putCompletedCount(result, mCompleteCount);
        Logger.debug(TAG, "onDestroy:" + result);
        return result;
    }

    @Override
    public void onPause(Bundle arg0) {
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle arg0) {
        String settingFile = mRestoreConfig.getRestoreRootPath() + File.separator
                + RESTORE_FOLDER + File.separator + SETTING_RESTORE_FILE;
        String appFile = mRestoreConfig.getRestoreRootPath() + File.separator
                + RESTORE_FOLDER + File.separator + KARAOKE_APP_RESTORE_FILE;
        String settingContent = getContent(settingFile);
        String appContent = getContent(appFile);

        // The settings file sets the item count. If it is missing or empty, mMaxCount stays 0 and
        // the app file is not split, so onRestore does nothing even when app data exists.
        if (!TextUtils.isEmpty(settingContent)) {
            // split drops trailing empty strings, so one JSON object with or without a final
            // newline gives one line and a count of 1. org.json's compact toString writes no raw
            // newlines, so each backed-up object fits on one line.
            mSettingContent = settingContent.split("\n");
            mMaxCount = mSettingContent.length;
            if (!TextUtils.isEmpty(appContent)) {
                mAppContent = appContent.split("\n");
            }
        } else {
            Logger.debug(TAG, "content is empty");
        }

        Bundle outExtras = new Bundle();
        outExtras.putInt("max_count", mMaxCount);
        Logger.debug(TAG, "onPrepare:" + outExtras);
        return outExtras;
    }

    @Override
    public Bundle onPreview(Bundle arg0) {
        // Restore reports no preview data.
        return null;
    }

    @Override
    public void onRestore(Bundle arg0) {
        // Each pass restores the settings line at the current index. The app line at that index is
        // applied only if the app file has that many lines: with 2 settings lines and 1 app line,
        // app data is restored on the first pass only.
        if (mMaxCount > 0) {
            while (!mIsCancel && mCompleteCount < mMaxCount) {
                synchronized (mPauseLock) {
                    // Loops so that a wake-up while still paused waits again; onCancel clears the
                    // pause flag so the wait ends and the outer loop stops.
                    while (mIsPause) {
                        try {
                            Logger.debug(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                BackupRestoreManager.getInstance().handleSettingRestore(getContext(), mSettingContent[mCompleteCount]);
                if (mAppContent != null && mCompleteCount < mAppContent.length) {
                    BackupRestoreManager.getInstance().handleAppRestore(getContext(), mAppContent[mCompleteCount]);
                }
                Logger.debug(TAG, "onRestore, content =" + mSettingContent[mCompleteCount]);
                // The count rises only after both restores for the index, so the completed count
                // in onDestroy covers only fully handled lines. A cancel takes effect before the
                // next line starts.
                mCompleteCount++;

                Bundle progress = new Bundle();
                ProgressHelper.putMaxCount(progress, mMaxCount);
                ProgressHelper.putCompletedCount(progress, mCompleteCount);
                mBRPluginHandler.updateProgress(progress);
            }
        }
        Logger.debug(TAG, "onRestore");
    }
}
