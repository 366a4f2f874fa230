/*
 * Keeps the upload history in SQLite in two tables: one parent row per upload and child rows that
 * point back to it through parent_id. A caller inserts the parent first, then passes the returned
 * id to insertIntoChild for each image. getUploads walks one client's parents and queries the
 * children of each, one query per upload plus one.
 */
package com.ixlero.imageplus.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlero.imageplus.model.ParentModel;

import java.util.ArrayList;

/**
 * Upload history: one parent row per upload and one child row per uploaded image.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "imageplus.db";
    /**
     * onUpgrade is empty, so raising this version would leave the existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE parent (id INTEGER PRIMARY KEY AUTOINCREMENT, client_id TEXT, client_hash TEXT,"
                + " type TEXT, value TEXT, date TEXT, time TEXT)");
        // parent_id is a plain INTEGER without a foreign key, so rows are linked only by the
        // values callers pass in.
        db.execSQL("CREATE TABLE child (id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, path TEXT,"
                + " date TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertIntoParent(String clientId, String clientHash, String type, String value, String date, String time) {
        ContentValues values = new ContentValues();
        values.put("client_id", clientId);
        values.put("client_hash", clientHash);
        values.put("type", type);
        values.put("value", value);
        values.put("date", date);
        values.put("time", time);
        // The first database open creates the file and runs onCreate to make both tables.
        return getWritableDatabase().insert("parent", null, values);
    }

    /**
     * parentId is an int while insertIntoParent returns a long, so callers narrow the id before
     * passing it.
     */
    public long insertIntoChild(int parentId, String path, String date, String time) {
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        values.put("path", path);
        values.put("date", date);
        values.put("time", time);
        return getWritableDatabase().insert("child", null, values);
    }

    /**
     * The client's uploads, newest first, each with its image paths.
     */
    public ArrayList<ParentModel> getUploads(String clientId) {
        ArrayList<ParentModel> uploads = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // ORDER BY id DESC gives newest first because AUTOINCREMENT ids grow with each insert.
        try (Cursor parents = db.rawQuery("SELECT id, type, value, date, time FROM parent WHERE client_id = ? ORDER BY id DESC",
                new String[]{clientId})) {
            while (parents.moveToNext()) {
                ArrayList<String> paths = new ArrayList<>();
                try (Cursor children = db.rawQuery("SELECT path FROM child WHERE parent_id = ? ORDER BY id",
                        new String[]{parents.getString(0)})) {
                    while (children.moveToNext()) {
                        paths.add(children.getString(0));
                    }
                }
                // A parent with no child rows still appears, with an empty path list.
                uploads.add(new ParentModel(parents.getString(1), parents.getString(2), parents.getString(3), parents.getString(4), paths));
            }
        }
        return uploads;
    }
}
