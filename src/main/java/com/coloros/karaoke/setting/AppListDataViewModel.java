/*
 * Builds the app list for the settings screen from RulesEngine's package-to-switch map and
 * publishes it through LiveData. The load is queued with RulesEngine.post and the result is
 * published with postValue, so it can finish on a thread other than the caller's. Built rows are
 * cached per package so each label and icon is loaded once, and removeAppData drops an entry so
 * the next refresh rebuilds it. The remaining methods write the user's switch changes to
 * RulesEngine, preferences and AudioManager.
 */
package com.coloros.karaoke.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.karaoke.server.RulesEngine;

import app.util.AppManagerUtils;
import app.util.IconUtils;
import app.util.KaraokePrefs;
import app.util.Logger;
import app.util.StringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListDataViewModel extends ViewModel {

    /**
     * Receives a new list on every refresh, sorted by ascending time.
     */
    public final MutableLiveData<List<AppData>> appListLiveData = new MutableLiveData<>();

    /**
     * Cache of built rows, filled by addAppData and cleared per package by removeAppData.
     */
    public final HashMap<String, AppData> appDataByPackage = new HashMap<>();

    public void refreshAppList(Context context) {
        // With a null context nothing is queued and the last published list stays.
        if (context == null) {
            return;
        }

        RulesEngine.getInstance().post(() -> loadAppList(context));
    }

    private void loadAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppData> result = new ArrayList<>();
        RulesEngine.getInstance()
                .getAppStateMap()
                .forEach((pkg, isOpen) -> addAppData(pm, context, result, pkg, isOpen));
        // Ascending order puts the oldest app first: times 50 and 100 give the 50 row, then the
        // 100 row.
        result.sort(AppListDataViewModel::compareByInstallTime);
        Logger.debug("AppListDataViewModel", "refresh:" + result);
        appListLiveData.postValue(result);
    }

    private void addAppData(
            PackageManager pm,
            Context context,
            ArrayList<AppData> result,
            String pkg,
            Boolean isOpen) {
        // A cache hit reuses the loaded label and icon, and only its switch state is refreshed
        // from the map.
        AppData appData = appDataByPackage.get(pkg);
        if (appData == null) {
            try {
                // If the lookup fails, for example because the package is no longer installed,
                // that package is left out and not cached, so the next refresh tries again.
                PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
                final AppData item = new AppData();
                item.setAppPackage(pkg);
                item.setSwitchOpen(isOpen);
                // The sort key is the package's last update time, not its first install time.
                item.setInstallTime(packageInfo.lastUpdateTime);
                PackageItemInfo applicationInfo = packageInfo.applicationInfo;
                item.setAppName(applicationInfo.loadLabel(pm).toString());
                item.setAppIcon(IconUtils.getScaledAppIcon(context, applicationInfo.loadUnbadgedIcon(pm)));
                appDataByPackage.put(pkg, item);
                result.add(item);
            } catch (Exception e) {
                // ignore
            }
        } else {
            appData.setSwitchOpen(isOpen);
            result.add(appData);
        }
    }

    public void removeAppData(String pkgName) {
        appDataByPackage.remove(pkgName);
    }

    public void setAppStatus(Context context, String pkgName, boolean isSwitchOpen) {
        Logger.debug("AppListDataViewModel", "setAppStatus pkg" + pkgName + " isSwitchOpen:" + isSwitchOpen);
        if (context == null) {
            return;
        }
        RulesEngine.getInstance().setAppState(pkgName, isSwitchOpen);
        // Turning an app off also sets the KTV switch to false on the AudioManager. Turning one on
        // only records the state.
        if (!isSwitchOpen) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            AppManagerUtils.setKtvSwitch(audioManager, isSwitchOpen);
        }
    }

    public void setListenRecordSame(Context context, boolean isSwitchOpen) {
        Logger.debug("AppListDataViewModel", "setListenRecordSame:" + isSwitchOpen);
        if (context == null) {
            return;
        }
        // The preference is saved before the audio call, so it persists even when no AudioManager
        // is available.
        new KaraokePrefs().setListenRecordSame(isSwitchOpen);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setParameters(StringFormatter.format("ktv_to_record={0}", isSwitchOpen));
        }
    }


    /**
     * Long.compare returns a negative value when app1 is older, without the overflow risk of
     * subtracting the two times.
     */
    public static int compareByInstallTime(AppData app1, AppData app2) {
        return Long.compare(app1.getInstallTime(), app2.getInstallTime());
    }
}
