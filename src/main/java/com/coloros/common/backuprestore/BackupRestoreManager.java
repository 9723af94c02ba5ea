/*
 * Converts the karaoke feature's stored state into JSON strings for backup and applies such
 * strings back on restore. Two independent method pairs handle two payloads: per-app karaoke
 * models keyed by package name, and a flat map of settings held as boolean strings. The backup
 * side reads KaraokePrefs, SharedPreferencesUtils and the RulesEngine app-state map. The restore
 * side writes those same stores back and also pushes audio parameters or switch state to
 * AudioManager. One shared instance, reached through getInstance, holds the KaraokePrefs helper
 * that all four methods use.
 */
package com.coloros.common.backuprestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.coloros.karaoke.floatwindow.KaraokeModel;
import com.coloros.karaoke.server.RulesEngine;

import app.util.AppManagerUtils;
import app.util.KaraokePrefs;
import app.util.Logger;
import app.util.ModelJsonParser;
import app.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupRestoreManager {
    private static final String TAG = "BackupRestoreManager";
    private static final String PREFS_FILE = "app_loopback_switch";
    private static final String SP_NAME = "sp_karaoke";
    private static final String KEY_LISTEN_RECORD_SAME = "key_listen_record_same";
    private static final String KEY_MORE_APP_SETTING = "key_more_app_setting";

    private KaraokePrefs mSpHelper = new KaraokePrefs();
    private static volatile BackupRestoreManager sInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see only a fully
     * built instance, and the second check inside the lock stops two racing threads from each
     * creating one.
     */
    public static BackupRestoreManager getInstance() {
        if (sInstance == null) {
            synchronized (BackupRestoreManager.class) {
                if (sInstance == null) {
                    sInstance = new BackupRestoreManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds one entry for each package in the RulesEngine app-state map that also has a stored
     * model. Packages without a model are left out, so no models gives "{}". The state value of
     * each map entry is not used.
     */
    public String handleAppBackup(Context context) {
        Logger.debug(TAG, "handleBackup");
        JSONObject dataJsonObject = new JSONObject();
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        RulesEngine.getInstance().getAppStateMap().forEach((packageName, state) -> {
            KaraokeModel model = mSpHelper.getModel(packageName);
            if (model != null) {
                try {
                    dataJsonObject.put(packageName, model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return dataJsonObject.toString();
    }

    /**
     * Reverses handleAppBackup. Each key is a package name and each value a model string for
     * ModelJsonParser. A parsed model is saved and also applied at once through
     * AudioManager.setParameters. A JSON parse error is logged and ends the loop, and keys handled
     * before it stay saved.
     */
    public void handleAppRestore(Context context, String contentString) {
        Logger.debug(TAG, "handleRestore");
        if (contentString == null || TextUtils.isEmpty(contentString)) {
            return;
        }
        try {
            JSONObject dataJsonObject = new JSONObject(contentString);
            Iterator<String> iterator = dataJsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String settingString = dataJsonObject.getString(key);
                // An empty value stops the loop, so keys after it in iteration order are not
                // restored.
                if (TextUtils.isEmpty(settingString)) {
                    break;
                }
                KaraokeModel model = ModelJsonParser.parseModel(settingString);
                if (model != null) {
                    mSpHelper.saveModel(key, model);
                    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setParameters(model.buildParams());
                }
            }
        } catch (JSONException e) {
            Logger.debug("add data error", e.getMessage());
        }

    }

    /**
     * Puts the more-app flag, the listen-record-same flag and every entry of the per-app loopback
     * preference file into one object, with every value as a string. The file's entries are added
     * after the two fixed keys, so a file key equal to either fixed key replaces it.
     */
    public String handleSettingBackup(Context context) {
        Logger.debug(TAG, "handleBackup");

        JSONObject dataJsonObject = new JSONObject();
        Map<String, String> map = new HashMap<>();
        SharedPreferences sp;

        map.put(KEY_MORE_APP_SETTING, String.valueOf(SharedPreferencesUtils.isMoreAppEnabled(context)));

        map.put(KEY_LISTEN_RECORD_SAME, String.valueOf(mSpHelper.getListenRecordSame()));

        // Per-app loopback switches.
        sp = KaraokePrefs.openPrefs(context, PREFS_FILE);
        Map<String, ?> preValues = sp.getAll();
        for (String key : preValues.keySet()) {
            String value = preValues.get(key).toString();
            map.put(key, value);
        }

        map.forEach((key, value) -> {
            try {
                dataJsonObject.put(key, value);
            } catch (JSONException e) {
                Logger.debug("put data error", e.getMessage());
            }
        });
        return dataJsonObject.toString();
    }

    /**
     * Sends the two fixed keys to their own stores and treats every other key as a package name
     * for the RulesEngine app state. Values go through Boolean.parseBoolean, so only "true" in any
     * letter case means on; "1" or "yes" restores as off.
     */
    public void handleSettingRestore(Context context, String contentString) {
        Logger.debug(TAG, "handleRestore");

        try {
            JSONObject dataJsonObject = new JSONObject(contentString);

            Map<String, String> map = new HashMap<>();
            // Values are first copied out as strings. A key whose value getString cannot read is
            // logged and skipped, and the other keys still restore.
            dataJsonObject.keys().forEachRemaining(key -> {
                try {
                    map.put(key, dataJsonObject.getString(key));
                } catch (JSONException e) {
                    Logger.debug("add data error", e.getMessage());
                }
            });

            map.forEach((key, value) -> {
                if (KEY_LISTEN_RECORD_SAME.equals(key)) {
                    SharedPreferences sp = KaraokePrefs.openPrefs(context, SP_NAME);
                    sp.edit().putBoolean(key, Boolean.parseBoolean(value)).apply();
                } else if (KEY_MORE_APP_SETTING.equals(key)) {
                    SharedPreferencesUtils.setMoreAppEnabled(context, Boolean.parseBoolean(value));
                } else {
                    RulesEngine.getInstance().setAppState(key,  Boolean.parseBoolean(value));
                    // Only a restored off state touches the audio switch, and it passes false; an
                    // on state changes only the RulesEngine entry.
                    if (!Boolean.parseBoolean(value)) {
                        AppManagerUtils.setKtvSwitch((AudioManager)context.getSystemService(Context.AUDIO_SERVICE),
                                Boolean.parseBoolean(value));
                    }
                }
            });
        } catch (JSONException e) {
            Logger.debug("add data error", e.getMessage());
        }
    }
}
