/*
 * Supplies the system settings search with one entry for the karaoke settings screen.
 * queryXmlResources builds a single-row cursor whose searchable titles come from getSearchTitles,
 * which joins localized titles with semicolons. On newer OS versions, those titles prefer strings
 * read from the system settings package through getSettingsString, and fall back to this app's own
 * resources when that lookup gives empty text. Raw data and non-indexable keys are always returned
 * as empty cursors.
 */
package com.coloros.karaoke.setting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Log;

import search.SearchColumns;

import com.color.settingslib.provider.ColorSearchIndexablesProvider;
import com.coloros.karaoke.R;

import app.util.FeatureUtils;
import app.util.OsVersion;

/**
 * 设置应用搜索索引数据提供者
 */
public class SettingsSearchIndexablesProvider extends ColorSearchIndexablesProvider {
    /**
     * 分隔符
     */
    private static final String SEPARATOR = ";";

    @Override
    public boolean onCreate() {
        // Creation always reports success because nothing is prepared ahead; each query builds its
        // cursor when called.
        return true;
    }

    /**
     * 将可搜索标题数组拼接成 ; 分隔的字符串
     *
     * @param values 设置项标题
     * @return ; 分隔的字符串
     */
    public static String joinValues(final String[] values) {
        StringBuilder sb = new StringBuilder();
        final int size = values.length;
        for (int i = 0; i < size; ++i) {
            sb.append(values[i]);
            // The separator goes only between items, so {"A","B","C"} yields "A;B;C" with no
            // trailing semicolon, while an empty array yields "".
            if (i != size - 1) {
                sb.append(SEPARATOR);
            }
        }
        return sb.toString();
    }

    /**
     * 获取可搜索的标题列表
     *
     * @param context Context
     * @return ; 分隔的字符串
     */
    public static String getSearchTitles(final Context context) {
        String appTitle = context.getString(R.string.app_name);
        String[] titleList;
        // On OS 23 or later, the sound and advanced settings titles come before the app name,
        // giving for example "Sound;Advanced;App".
        if (OsVersion.isOs23OrLater()) {
            String soundVibration = getSoundAndVibratorTitle(context);
            String advancedSetting = getAdvancedSettingsTitle(context);
            titleList = new String[]{soundVibration, advancedSetting, appTitle};
        } else {
            titleList = new String[]{appTitle};
        }
        return joinValues(titleList);
    }

    /**
     * 获取平台版本的“高级设置”标题
     *
     * @param context Context
     * @return 标题
     */
    public static String getAdvancedSettingsTitle(final Context context) {
        final String moreSettingsText = getSettingsString(context, "location_more_settings");
        String title = context.getString(R.string.advanced_settings);
        // The system "more settings" label replaces the local string only on OS 26 or later, and
        // only when the lookup returned non-empty text.
        if (OsVersion.isOs26OrLater() && !TextUtils.isEmpty(moreSettingsText)) {
            title = moreSettingsText;
        }
        return title;
    }

    /**
     * 从系统设置应用中读取字符串资源，读取不到时返回空字符串
     */
    public static String getSettingsString(final Context context, final String name) {
        String string = "";
        try {
            // Loading the system settings package lets titles reuse its wording; if that package
            // is missing, the exception is logged and the empty default is returned.
            Context settingsContext = context.createPackageContext("com.android.settings",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = settingsContext.getResources();
            int id = resources.getIdentifier(name, "string", "com.android.settings");
            // getIdentifier returns 0 when no string of that name exists, which keeps the empty
            // default.
            if (id > 0) {
                string = resources.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SettingsSearchIndexablesProvider", Log.getStackTraceString(e));
        }
        return string;
    }

    /**
     * 获取平台版本的“声音震动”标题
     *
     * @param context Context
     * @return 标题
     */
    public static String getSoundAndVibratorTitle(final Context context) {
        final String soundText = getSettingsString(context, "sound_and_vibrator");
        // An empty system string means the lookup failed, so the app's own resource is used
        // instead.
        return !TextUtils.isEmpty(soundText)
                ? soundText : context.getString(R.string.sound_and_vibrator);
    }

    @Override
    public Cursor queryRawData(final String[] projection) {
        return new MatrixCursor(SearchColumns.RAW_DATA_COLUMNS);
    }

    @Override
    public Cursor queryNonIndexableKeys(final String[] projection) {
        return new MatrixCursor(SearchColumns.NON_INDEXABLE_COLUMNS);
    }

    @Override
    public Cursor queryXmlResources(final String[] projection) {
        // When the feature is unsupported, the method returns null and no entry is indexed.
        if (FeatureUtils.isKaraokeV2Supported()) {
            Context context = getContext();
            if (null == context) {
                return null;
            }
            String[] columns = SearchColumns.XML_COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            // Slots not assigned below stay null in the added row.
            Object[] xmlRefs = new Object[columns.length];
            xmlRefs[0] = 0;
            xmlRefs[1] = context.getString(R.string.app_name);
            // The semicolon-joined titles here are the terms this entry is matched on.
            xmlRefs[6] = getSearchTitles(context);
            xmlRefs[7] = SettingActivity.class.getName();
            xmlRefs[8] = R.drawable.settings_ic_sound_settings;
            // Indices 9 to 11 carry an intent action, this package's name and the SettingActivity
            // class name.
            xmlRefs[9] = "oppo.intent.action.KARAOKE_SETTINGS";
            xmlRefs[10] = context.getPackageName();
            xmlRefs[11] = SettingActivity.class.getName();
            xmlRefs[12] = "coloros_karaoke_search_key";
            cursor.addRow(xmlRefs);
            return cursor;
        }
        return null;
    }
}
