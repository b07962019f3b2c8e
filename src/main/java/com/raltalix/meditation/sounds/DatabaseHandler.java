/*
 * Wraps one SQLite database with four tables. offline caches API responses by URL, downloads has
 * one row per saved song file, playlist holds playlist names, and playlistchild links a playlist
 * id to a download did. Each public method opens the database through the helper and runs one
 * statement or query. Exceptions are caught and turned into a default of null, 0, false or an
 * empty list, so a failure reads the same as an empty result. The tables have no foreign keys, so
 * deleteSong removes the links itself.
 */
package com.raltalix.meditation.sounds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltalix.meditation.sounds.Model.Downloads;

import java.util.ArrayList;

/**
 * Keeps the downloaded songs, the playlists and their songs, and the last response of each API
 * URL for offline use. The database is never closed here: callers keep the instance returned by
 * getReadableDatabase() and run their own queries on it.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing installs, and onUpgrade drops every table together
     * with its data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "meditation_db";

    private static final String TABLE_OFFLINE = "offline";
    private static final String KEY_OFFLINE_ID = "id";
    /**
     * A url may have several rows in offline, and the row with the highest id is the newest.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_RESPONSE = "response";

    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String KEY_DID = "did";
    /**
     * dname is the stored file name. isExist, getstatus, updateRecord and getdname all use it as
     * the lookup key, while did is the id that playlistchild points to.
     */
    private static final String KEY_DNAME = "dname";
    private static final String KEY_SONGNAME = "songname";
    private static final String KEY_IMAGEURL = "imageurl";
    /**
     * favourite is an integer flag that addSong and updateRecord write and getstatus reads. The
     * column defaults to 0.
     */
    private static final String KEY_FAVOURITE = "favourite";

    private static final String TABLE_PLAYLIST = "playlist";
    private static final String KEY_PLAYLIST_ID = "id";
    private static final String KEY_PLAYLIST_NAME = "name";

    private static final String TABLE_PLAYLISTCHILD = "playlistchild";
    /**
     * pid sets the order of a playlist's songs: selectPlaylist sorts by it, so songs come back in
     * the order they were added.
     */
    private static final String KEY_CHILD_ID = "pid";
    private static final String KEY_CHILD_PLAYLISTID = "playlistid";
    /**
     * Nothing makes the playlist and did pair unique, so one playlist can link the same song more
     * than once.
     */
    private static final String KEY_CHILD_DID = "did";

    public DatabaseHandler(Context context) {
        // No table is created here. onCreate runs on the first getReadableDatabase or
        // getWritableDatabase call when the database file does not exist yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses a deleted one. getResponse and
        // getplaylistid rely on this when they treat the highest id as the newest.
        db.execSQL("CREATE TABLE " + TABLE_OFFLINE + " ("
                + KEY_OFFLINE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_URL + " TEXT, "
                + KEY_RESPONSE + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " ("
                + KEY_DID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_DNAME + " TEXT, "
                + KEY_SONGNAME + " TEXT, "
                + KEY_IMAGEURL + " TEXT, "
                + KEY_FAVOURITE + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " ("
                + KEY_PLAYLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PLAYLIST_NAME + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PLAYLISTCHILD + " ("
                + KEY_CHILD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CHILD_PLAYLISTID + " INTEGER, "
                + KEY_CHILD_DID + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four tables are dropped and rebuilt empty, so an upgrade loses downloads, playlists
        // and the cache.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLISTCHILD);
        onCreate(db);
    }

    // Offline cache

    public void addoffline(Contact contact) {
        // Each call adds a row even when the url is already cached. getResponse returns the newest
        // row, and deleteResponse clears them all.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_URL, contact.getUrl());
            values.put(KEY_RESPONSE, contact.getResponse());
            db.insert(TABLE_OFFLINE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest response stored for the url, or null when there is none.
     */
    public String getResponse(String url) {
        String response = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorting by id descending with limit 1 picks the newest of several rows. For example,
            // rows with ids 3 and 7 for the url return the response stored under 7.
            cursor = db.query(TABLE_OFFLINE, new String[]{KEY_RESPONSE}, KEY_URL + " = ?",
                    new String[]{url}, null, null, KEY_OFFLINE_ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                response = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return response;
    }

    public int getResponseCount(String url) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // queryNumEntries returns a long, which is cast to int here. A failure gives 0, the
            // same as no cached rows.
            return (int) DatabaseUtils.queryNumEntries(db, TABLE_OFFLINE, KEY_URL + " = ?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void deleteResponse(String url) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_OFFLINE, KEY_URL + " = ?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Downloads

    public void addSong(Downloads downloads) {
        try {
            // A second insert with the same dname adds another row. The dname lookups then read
            // only whichever row the query returns first.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DNAME, downloads.getDname());
            values.put(KEY_SONGNAME, downloads.getSname());
            values.put(KEY_IMAGEURL, downloads.getImageurl());
            values.put(KEY_FAVOURITE, downloads.getFav());
            db.insert(TABLE_DOWNLOADS, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExist(String dname) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // A count above 0 means the file is known. Any failure reads as not existing.
            return DatabaseUtils.queryNumEntries(db, TABLE_DOWNLOADS, KEY_DNAME + " = ?", new String[]{dname}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The favourite flag of the song stored under dname; 0 when there is no such row.
     */
    public int getstatus(String dname) {
        // This goes through getInt, so a missing dname and a stored 0 both return 0.
        return getInt(TABLE_DOWNLOADS, KEY_FAVOURITE, KEY_DNAME, dname);
    }

    /**
     * Sets the favourite flag of the song stored under dname and returns the number of rows
     * changed.
     */
    public int updateRecord(String dname, int fav) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_FAVOURITE, fav);
            // Every row with this dname is updated. A return of 0 means no row matched or the
            // update failed.
            return db.update(TABLE_DOWNLOADS, values, KEY_DNAME + " = ?", new String[]{dname});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The did of the song stored under the file name dname; 0 when there is no such row.
     */
    public int getdname(String dname) {
        return getInt(TABLE_DOWNLOADS, KEY_DID, KEY_DNAME, dname);
    }

    /**
     * The did of the song with this song name; 0 when there is no such row.
     */
    public int getsnameid(String songname) {
        // The lookup is by display name rather than file name. If two songs share a name, the
        // first row found wins.
        return getInt(TABLE_DOWNLOADS, KEY_DID, KEY_SONGNAME, songname);
    }

    /**
     * Deletes the downloads row with this did and takes the song out of every playlist.
     */
    public void deleteSong(int did) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] args = new String[]{String.valueOf(did)};
            // The playlist links are deleted first, and both deletes use the same did argument.
            // The two deletes do not run in one transaction.
            db.delete(TABLE_PLAYLISTCHILD, KEY_CHILD_DID + " = ?", args);
            db.delete(TABLE_DOWNLOADS, KEY_DID + " = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Playlists

    public void addplaylist(String name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_PLAYLIST_NAME, name);
            // Duplicate names are accepted. selectPlaylist matches by name, so it returns the
            // songs of every playlist with that name.
            db.insert(TABLE_PLAYLIST, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id of the newest playlist, so called right after addplaylist it returns the new one's
     * id; 0 when there is no playlist.
     */
    public int getplaylistid() {
        int id = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // For example, after playlists 1 and 2 exist, addplaylist creates 3 and this query
            // returns 3.
            cursor = db.query(TABLE_PLAYLIST, new String[]{KEY_PLAYLIST_ID}, null, null,
                    null, null, KEY_PLAYLIST_ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Every playlist in creation order, as Downloads holding the name in dname and the id in
     * playlistid.
     */
    public ArrayList<Downloads> loadplaylist() {
        ArrayList<Downloads> playlists = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_PLAYLIST, new String[]{KEY_PLAYLIST_ID, KEY_PLAYLIST_NAME},
                    null, null, null, null, KEY_PLAYLIST_ID + " ASC");
            // moveToNext starts before the first row and visits each row once, so an empty table
            // gives an empty list.
            while (cursor.moveToNext()) {
                Downloads playlist = new Downloads();
                playlist.setPlaylistid(cursor.getInt(0));
                // MyAdapter shows dname, so the picker rows display the playlist names.
                playlist.setDname(cursor.getString(1));
                playlists.add(playlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlists;
    }

    public void savePlaylist(int playlistid, int did) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_CHILD_PLAYLISTID, playlistid);
            values.put(KEY_CHILD_DID, did);
            // The playlist and song are not checked here. A link to a missing did is dropped later
            // by the join in selectPlaylist.
            db.insert(TABLE_PLAYLISTCHILD, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The songs of the playlist called name, in the order they were added.
     */
    public ArrayList<Downloads> selectPlaylist(Context context, String name) {
        ArrayList<Downloads> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The inner joins drop links whose playlist or song row is gone. name is bound as an
            // argument, so quotes in it are not read as SQL.
            cursor = db.rawQuery("SELECT d." + KEY_DNAME + ", d." + KEY_SONGNAME + ", d." + KEY_IMAGEURL
                    + ", d." + KEY_DID + ", p." + KEY_PLAYLIST_ID + ", d." + KEY_FAVOURITE
                    + " FROM " + TABLE_PLAYLISTCHILD + " c"
                    + " JOIN " + TABLE_PLAYLIST + " p ON c." + KEY_CHILD_PLAYLISTID + " = p." + KEY_PLAYLIST_ID
                    + " JOIN " + TABLE_DOWNLOADS + " d ON c." + KEY_CHILD_DID + " = d." + KEY_DID
                    + " WHERE p." + KEY_PLAYLIST_NAME + " = ?"
                    + " ORDER BY c." + KEY_CHILD_ID + " ASC", new String[]{name});
            while (cursor.moveToNext()) {
                // Column indexes 0 to 5 follow the SELECT list above, so reordering either the
                // SELECT or these reads changes which value each constructor argument gets.
                songs.add(new Downloads(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * Takes one entry of the song did out of the playlist; the song itself stays downloaded.
     */
    public void removePlaylistSong(int playlistid, int did) {
        try {
            // The subquery picks one pid for the pair, for example one of entries 4 and 9 for the
            // same song, and the outer delete removes only that row. With no match, nothing is
            // deleted.
            SQLiteDatabase db = this.getWritableDatabase();
            // A song added twice has two identical entries, and the screen drops only one row,
            // so only one entry goes here too.
            db.delete(TABLE_PLAYLISTCHILD, KEY_CHILD_ID + " = (SELECT " + KEY_CHILD_ID + " FROM "
                            + TABLE_PLAYLISTCHILD + " WHERE " + KEY_CHILD_PLAYLISTID + " = ? AND "
                            + KEY_CHILD_DID + " = ? LIMIT 1)",
                    new String[]{String.valueOf(playlistid), String.valueOf(did)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads column from the first row of table whose keyColumn equals value; 0 when none.
     */
    private int getInt(String table, String column, String keyColumn, String value) {
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Limit 1 with no ORDER BY reads a single matching row. When the key is duplicated,
            // SQLite decides which row that is.
            cursor = db.query(table, new String[]{column}, keyColumn + " = ?", new String[]{value},
                    null, null, null, "1");
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
