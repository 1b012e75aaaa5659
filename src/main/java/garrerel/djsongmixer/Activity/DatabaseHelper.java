/*
 * Keeps three SQLite tables through SQLiteOpenHelper: the working playlist, the saved playlist
 * names, and the saved songs, which are keyed by list name. Each insert opens the writable
 * database. Each read queries the readable one, builds Song objects from a cursor and closes the
 * cursor before returning. Order comes only from the autoincrement id, so reads can return rows
 * oldest first or newest first without a stored time. Names and saved songs are linked only by
 * matching text, so a caller stores a name with insertPlay(String) and that list's songs with
 * insertSavedPlaylist under the same string.
 */
package garrerel.djsongmixer.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import garrerel.djsongmixer.model.Song;

/**
 * Stores the playlist filled by the file browser, the names of saved playlists and the songs saved
 * under each name. Rows keep the order they were added in, through their autoincrement id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "djsongmixer.db";
    /**
     * Version 1 is the only schema. onCreate builds it when the database file does not exist yet,
     * and SQLiteOpenHelper calls onUpgrade only when this number is raised.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids never reuse a deleted row's id, so rows added after clearPlaylist
        // still sort after earlier ones. Every getter here orders by id.
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
        db.execSQL("CREATE TABLE playnames (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // savedplaylist keeps a title rather than a file name, which is why getSavedPlaylist fills
        // Song.title and leaves Song.name null.
        db.execSQL("CREATE TABLE savedplaylist (id INTEGER PRIMARY KEY AUTOINCREMENT, listname TEXT, title TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a browsed song, by its file name and path, to the end of the playlist.
     */
    public void insertPlay(Song song) {
        ContentValues values = new ContentValues();
        values.put("name", song.name);
        values.put("path", song.path);
        getWritableDatabase().insert("playlist", null, values);
    }

    /**
     * The playlist, newest first when recent is true, otherwise in the order added. The file name
     * serves as the title.
     */
    public List<Song> getPlaylist(boolean recent) {
        List<Song> songs = new ArrayList<Song>();
        // Example: rows added as a then b read back as [a, b] when recent is false and as [b, a]
        // when recent is true.
        Cursor cursor = getReadableDatabase().query("playlist", new String[]{"name", "path"},
                null, null, null, null, recent ? "id DESC" : "id ASC");
        while (cursor.moveToNext()) {
            Song song = new Song();
            // The one stored name column fills both title and name, so a row shows the file name
            // whichever field the adapter prefers.
            song.title = cursor.getString(0);
            song.name = cursor.getString(0);
            song.path = cursor.getString(1);
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public void clearPlaylist() {
        // Every row is deleted but the table stays, so insertPlay can add to it again at once.
        getWritableDatabase().delete("playlist", null, null);
    }

    /**
     * Stores the name of a saved playlist.
     */
    public void insertPlay(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().insert("playnames", null, values);
    }

    public String[] getPlayNames() {
        Cursor cursor = getReadableDatabase().query("playnames", new String[]{"name"},
                null, null, null, null, "id ASC");
        // The array is sized from the cursor's row count before any row is read. An empty table
        // yields a zero-length array, not null.
        String[] names = new String[cursor.getCount()];
        // i advances together with moveToNext, so each row fills the next slot in id order.
        for (int i = 0; cursor.moveToNext(); i++) {
            names[i] = cursor.getString(0);
        }
        cursor.close();
        return names;
    }

    /**
     * Stores a song's title and path under a saved playlist's name.
     */
    public void insertSavedPlaylist(Song song, String listName) {
        ContentValues values = new ContentValues();
        values.put("listname", listName);
        values.put("title", song.title);
        values.put("path", song.path);
        getWritableDatabase().insert("savedplaylist", null, values);
    }

    /**
     * The songs saved under listName, ordered as in getPlaylist.
     */
    public List<Song> getSavedPlaylist(boolean recent, String listName) {
        List<Song> songs = new ArrayList<Song>();
        // listName is bound as a selection argument, so a name containing quotes is matched
        // literally and songs under other names are left out.
        Cursor cursor = getReadableDatabase().query("savedplaylist", new String[]{"title", "path"},
                "listname = ?", new String[]{listName}, null, null, recent ? "id DESC" : "id ASC");
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.title = cursor.getString(0);
            song.path = cursor.getString(1);
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
