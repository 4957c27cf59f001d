/*
 * Stand-in for the device's media store, as it serves an app on legacy storage (targetSdk 28): it
 * keeps the file path that the app inserts as _data, and finds a row by that path. Robolectric's
 * own media provider refuses _data, as a device does only for apps on scoped storage.
 */
package com.elnorix.YorkshireTerrierHDG;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows live only in this instance's list, and a row's id is its 1-based insertion position.
 */
public class LegacyMediaStore extends ContentProvider {

    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows whose _data is the one selection argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        for (int id = 1; id <= paths.size(); id++) {
            // Matches on the first selection argument alone; the selection text is not parsed, and
            // a null or empty selectionArgs throws. A path inserted twice yields two rows.
            if (paths.get(id - 1).equals(selectionArgs[0])) {
                rows.addRow(new Object[]{id});
            }
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only _data is kept; every other inserted value is dropped.
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The id is the list size after adding, so the first insert gives uri/1 and the second
        // uri/2.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
