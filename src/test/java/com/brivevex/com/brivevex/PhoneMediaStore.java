/*
 * Keeps an in-memory SQLite table of scanned images so that code under test can scan a file, look
 * it up and open it. call handles only the scan_file method. It upserts a row keyed by the file
 * path and returns that row's content Uri in a Bundle under EXTRA_STREAM. openFile maps such a
 * Uri's last path segment back to the stored path and opens the file. query passes straight
 * through to the table, and the write methods do nothing.
 */
package com.brivevex.com.brivevex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Stand-in for the phone's media store (authority "media"), which Robolectric, the host, lacks. It keeps the
 * images scanned into it in memory, answers queries on them, answers the platform's "scan_file" call (SDK 35
 * makes it for a camera's file:// output) with the file's content Uri, and opens that Uri's file.
 */
public class PhoneMediaStore extends ContentProvider {

    /**
     * Assigned in onCreate, so every other method relies on onCreate having run first.
     * SQLiteDatabase.create gives a memory-backed database (null selects the default cursor
     * factory), so nothing survives the provider.
     */
    private SQLiteDatabase images;

    @Override
    public boolean onCreate() {
        images = SQLiteDatabase.create(null);
        // _data is UNIQUE, so each path has at most one row. _id as INTEGER PRIMARY KEY is the
        // rowid, which becomes the last segment of the returned Uri.
        images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, mime_type TEXT, date_modified INTEGER)");
        return true;
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        // Any method other than scan_file falls back to ContentProvider's default handling.
        if (!"scan_file".equals(method)) {
            return super.call(method, path, extras);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(path));
        // lastModified is in milliseconds and is stored here in seconds. For a file that does not
        // exist, lastModified returns 0, so the column holds 0.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, new File(path).lastModified() / 1000);
        String[] where = {path};
        // Updating first and inserting only when no row matched keeps a path's _id stable. In an
        // empty table the first scan inserts _id 1, and a rescan of the same path updates row 1
        // and returns the same Uri again.
        if (images.update("images", row, "_data=?", where) == 0) {
            images.insert("images", null, row);
        }
        // The id is read back by path rather than taken from insert, because the update branch
        // produces no id.
        long id = DatabaseUtils.longForQuery(images, "SELECT _id FROM images WHERE _data=?", where);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Selection, arguments and order go to SQLite unchanged and the Uri is ignored, so every
        // Uri queries the same table.
        return images.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The Uri's last segment is used as the _id, so a Uri without a matching id simply finds
        // no row.
        Cursor row = images.query("images", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            // No row for the id is reported as FileNotFoundException, the exception openFile
            // declares.
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // parseMode turns a mode string such as "r" or "w" into open flags. The finally block
            // closes the cursor whether open succeeds or throws.
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            row.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
