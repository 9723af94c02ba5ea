/*
 * Stores karaoke settings in a per-user SharedPreferences file: two plain values plus one model
 * per app package, serialized as JSON with Gson. getModel and saveModel form the JSON round trip
 * keyed by package name, and clearAll wipes the file and then puts the listen-record default back.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.karaoke.KaraokeApplication;
import com.coloros.karaoke.floatwindow.KaraokeModel;
import com.google.gson.Gson;

public class KaraokePrefs {

    public Gson gson = new Gson();
    public SharedPreferences prefs;

    public KaraokePrefs() {
        prefs = openPrefs(KaraokeApplication.getAppContext(), "sp_karaoke");
    }

    @TargetApi(30)
    public static SharedPreferences openPrefs(@NonNull Context context, @NonNull String name) {
        // Prefixing the file name with the current user id gives each user a separate file.
        return context.getSharedPreferences(CompatUtils.getMyUserId() + "_" + name, Context.MODE_PRIVATE);
    }

    public boolean getListenRecordSame() {
        return prefs.getBoolean("key_listen_record_same", true);
    }

    /**
     * Returns null for an empty package name, a missing entry, or JSON that Gson cannot read.
     */
    @Nullable
    public KaraokeModel getModel(String packageName) {
        if (CharSequenceUtils.isEmpty(packageName)) {
            return null;
        }
        String modelData = prefs.getString(packageName, null);
        if (CharSequenceUtils.isEmpty(modelData)) {
            return null;
        }
        try {
            return gson.fromJson(modelData, KaraokeModel.class);
        } catch (Exception ignored) {

        }
        return null;
    }

    public int getShowTipCount() {
        // The tip count starts at 3 when nothing has been saved.
        return prefs.getInt("key_show_tip_count", 3);
    }

    public void saveModel(String packageName, @NonNull KaraokeModel model) {
        if (CharSequenceUtils.isEmpty(packageName)) {
            return;
        }
        prefs.edit().putString(packageName, gson.toJson(model)).apply();
    }

    /**
     * commit clears synchronously, so the apply that follows cannot be overtaken by the clear.
     */
    public void clearAll() {
        prefs.edit().clear().commit();
        setListenRecordSame(true);
    }

    public void setListenRecordSame(boolean enabled) {
        prefs.edit().putBoolean("key_listen_record_same", enabled).apply();
    }

    public void setShowTipCount(int count) {
        prefs.edit().putInt("key_show_tip_count", count).apply();
    }
}
