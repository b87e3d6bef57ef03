/*
 * Creates and versions the app's SQLite file with two tables that TalkRepository reads and writes.
 * The talks table keeps each talk as one opaque blob, so only the id and url key can be searched.
 * The thumbs table keeps two small integer states per page url. onCreate runs once, when the file
 * is first made; onUpgrade runs when DATABASE_VERSION is raised, and it rebuilds both tables empty
 * rather than migrating them.
 */
package com.eldanix.videos.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: a talks table holding each saved talk whole (a marshalled Parcel) under its
 * id and url key, and a thumbs table holding the bookmark and download state of each talk url.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "talks.db";
    /**
     * Raising this runs onUpgrade, which drops both tables, so every saved talk and thumb state is
     * lost. Saved blobs are read back in Talk's current parcel order, so rows written before a
     * change to that order are read with the new order.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_TALKS = "talks";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_URL_KEY = "url_key";
    public static final String COLUMN_DATA = "data";

    public static final String TABLE_THUMBS = "thumbs";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_BOOKMARK_STATE = "bookmark_state";
    public static final String COLUMN_DOWNLOAD_STATE = "download_state";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so the CONFLICT_REPLACE insert in
        // saveTalk overwrites the row that has the same talk id.
        db.execSQL("CREATE TABLE " + TABLE_TALKS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_URL_KEY + " TEXT, "
                + COLUMN_DATA + " BLOB)");
        // url_key is indexed but not unique, so getTalk avoids a table scan, yet two ids could
        // share one key; the lookup's limit of 1 then returns just one of them.
        db.execSQL("CREATE INDEX talks_url_key ON " + TABLE_TALKS + " (" + COLUMN_URL_KEY + ")");
        // url is the primary key, so updateThumb's replace insert keeps one row per url and
        // rewrites both state columns each time.
        db.execSQL("CREATE TABLE " + TABLE_THUMBS + " ("
                + COLUMN_URL + " TEXT PRIMARY KEY, "
                + COLUMN_BOOKMARK_STATE + " INTEGER DEFAULT 0, "
                + COLUMN_DOWNLOAD_STATE + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TALKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_THUMBS);
        onCreate(db);
    }
}
