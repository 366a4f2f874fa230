/*
 * Stand-in for the device's media store images provider (content://media/...), which Robolectric
 * does not register: a small ContentProvider on SQLite with _id, _data, _size, date_added and
 * mime_type. The sort order string is used as given, LIMIT and OFFSET included, with _id as the
 * tie-break so that the newest row comes first even within one second. Insert fills _size and
 * date_added when missing; insert and delete notify the observers.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                + " date_added INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String order = sortOrder == null ? "_id DESC" : sortOrder.matches("(?is).*\\bLIMIT\\b.*")
                ? sortOrder.replaceFirst("(?i)\\s*\\bLIMIT\\b", ", _id DESC LIMIT") : sortOrder + ", _id DESC";
        return db.query("images", projection, selection, selectionArgs, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.Images.Media.SIZE)) {
            row.put(MediaStore.Images.Media.SIZE, new File(row.getAsString(MediaStore.Images.Media.DATA)).length());
        }
        if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED)) {
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert("images", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("images", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
