package com.color.settingslib.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the settings-search library: the settings app queries this provider, and the query
 * goes by URI path to raw data, xml resources or non-indexable keys.
 */
public abstract class ColorSearchIndexablesProvider extends ContentProvider {
    public static final String RAW_PATH = "settings/indexables_raw";
    public static final String XML_RES_PATH = "settings/indexables_xml_res";
    public static final String NON_INDEXABLES_KEYS_PATH = "settings/non_indexables_key";

    public abstract Cursor queryRawData(String[] projection);

    public abstract Cursor queryXmlResources(String[] projection);

    public abstract Cursor queryNonIndexableKeys(String[] projection);

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String path = uri.getPath() == null ? "" : uri.getPath().substring(1);
        switch (path) {
            case RAW_PATH:
                return queryRawData(projection);
            case XML_RES_PATH:
                return queryXmlResources(projection);
            case NON_INDEXABLES_KEYS_PATH:
                return queryNonIndexableKeys(projection);
            default:
                throw new UnsupportedOperationException("Unknown Uri " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
