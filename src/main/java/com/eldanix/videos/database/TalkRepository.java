/*
 * Persists talks and thumb states through DatabaseHelper. A Talk is flattened into a Parcel,
 * marshalled to bytes, and stored with its id and a url key. Loading reverses this: the blob is
 * unmarshalled and Talk.CREATOR rebuilds the talk. saveTalk and updateTalk share one replace-by-id
 * insert, and lookups by id or by key share queryTalk. Thumb states are written to their own
 * table, keyed by the thumb's full url.
 */
package com.eldanix.videos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.entity.TalkThumb;

/**
 * Saves and loads talks and thumb states. A talk is found by its id or by its url key: the page
 * url up to its '?', wrapped in double quotes (as TalkDetailsFragImpActivity builds it).
 */
public class TalkRepository {

    private final DatabaseHelper databaseHelper;

    public TalkRepository(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /** Inserts the talk, replacing a saved one with the same id. */
    public void saveTalk(Talk talk) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Replace means saving again overwrites rather than duplicates, but only per id. Every
        // talk still at id -1 lands on the same row, so each such save replaces the previous one.
        db.insertWithOnConflict(DatabaseHelper.TABLE_TALKS, null, toValues(talk),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the talk's new state; a talk that was never saved (a streamed one whose sentences were
     * done in the exercise) is saved, so that its completion flags are kept.
     */
    public void updateTalk(Talk talk) {
        saveTalk(talk);
    }

    public void deleteTalk(long id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Deletes only the talks row; any thumbs row for the same url keeps its bookmark and
        // download states.
        db.delete(DatabaseHelper.TABLE_TALKS, DatabaseHelper.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /** The saved talk with this id, or null. */
    public Talk getTalkById(long id) {
        return queryTalk(DatabaseHelper.COLUMN_ID + " = ?", String.valueOf(id));
    }

    public boolean hasTalk(String key) {
        return getTalk(key) != null;
    }

    /** The saved talk with this url key, or null. */
    public Talk getTalk(String key) {
        // key must already be in the quoted form that urlKey returns; a raw page url matches no
        // row.
        return queryTalk(DatabaseHelper.COLUMN_URL_KEY + " = ?", key);
    }

    /** Stores the thumb's bookmark and download states under its url. */
    public void updateThumb(TalkThumb thumb) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_URL, thumb.getUrl());
        values.put(DatabaseHelper.COLUMN_BOOKMARK_STATE, thumb.getBookmarkState());
        values.put(DatabaseHelper.COLUMN_DOWNLOAD_STATE, thumb.getDownloadState());
        // The whole row for this url is replaced, so the two states are always written together,
        // never one alone.
        db.insertWithOnConflict(DatabaseHelper.TABLE_THUMBS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** "https://host/talks/name?language=en" gives "\"https://host/talks/name\"". */
    static String urlKey(String url) {
        // A talk with no url gets a null key, so it can be found only by its id.
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return "\"" + (query >= 0 ? url.substring(0, query) : url) + "\"";
    }

    private ContentValues toValues(Talk talk) {
        Parcel parcel = Parcel.obtain();
        // Flags 0 with the talk's own writeToParcel; queryTalk must read with Talk.CREATOR so the
        // field order matches.
        talk.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        // The bytes are taken before recycle returns the parcel to the pool; the parcel is not
        // used after this.
        parcel.recycle();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_ID, talk.getId());
        values.put(DatabaseHelper.COLUMN_URL_KEY, urlKey(talk.getUrl()));
        values.put(DatabaseHelper.COLUMN_DATA, data);
        return values;
    }

    private Talk queryTalk(String selection, String arg) {
        // A null id or key returns null at once, before a null would be bound as a selection
        // argument.
        if (arg == null) {
            return null;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(DatabaseHelper.TABLE_TALKS,
                new String[]{DatabaseHelper.COLUMN_DATA}, selection, new String[]{arg},
                null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            byte[] data = cursor.getBlob(0);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data; without rewinding to 0,
            // createFromParcel would start reading past the talk's fields.
            parcel.setDataPosition(0);
            Talk talk = Talk.CREATOR.createFromParcel(parcel);
            // Talk's parcel constructor copies every value out into fields, so recycling here
            // leaves the returned talk intact.
            parcel.recycle();
            return talk;
        } finally {
            // The finally block closes the cursor on both the no-row return and the found path.
            cursor.close();
        }
    }
}
