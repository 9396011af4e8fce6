/*
 * Imitates the device's media provider over a SQLite database: inserts on the audio, playlist,
 * genre and member URIs fill tables, while albums, artists and member lists are read from views
 * that group and join the audio rows.
 */
package com.ixbedor.spintosing.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. It keeps
 * audio files, playlists, genres and their members in a real SQLite database and answers the
 * MediaStore audio URIs that MusicContentService queries, with their projections and selections.
 * Albums and artists are computed from the audio rows: an audio row carries its album_id,
 * artist_id and the album_art path of its album. Register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media") and fill it with
 * ContentResolver.insert on the same URIs.
 */
public class MediaProvider extends ContentProvider {

    private static final int MEDIA = 0;
    private static final int ALBUMS = 1;
    private static final int ARTISTS = 2;
    private static final int PLAYLISTS = 3;
    private static final int PLAYLIST_MEMBERS = 4;
    private static final int GENRES = 5;
    private static final int GENRE_MEMBERS = 6;

    /** Where each URI is read from, by its match. */
    private static final String[] QUERY_TABLES = {
            "audio", "albums", "artists", "playlists", "playlist_audio", "genres", "genre_audio"};
    /** Where each URI is written to, by its match; albums and artists are computed only. */
    private static final String[] INSERT_TABLES = {
            "audio", null, null, "playlists", "playlist_members", "genres", "genre_members"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        if (match == PLAYLIST_MEMBERS || match == GENRE_MEMBERS) {
            // Only the members of the group named in the URI, in their play order.
            String groupSelection = (match == PLAYLIST_MEMBERS ? "playlist_id" : "genre_id") + " = ?";
            selection = TextUtils.isEmpty(selection) ? groupSelection : groupSelection + " AND (" + selection + ")";
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = uri.getPathSegments().get(3);
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
            if (sortOrder == null) {
                sortOrder = "play_order";
            }
        }
        return mHelper.getReadableDatabase().query(QUERY_TABLES[match], projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (INSERT_TABLES[match] == null) {
            throw new UnsupportedOperationException("Computed from the audio rows: " + uri);
        }
        values = new ContentValues(values);
        if (match == PLAYLIST_MEMBERS || match == GENRE_MEMBERS) {
            values.put(match == PLAYLIST_MEMBERS ? "playlist_id" : "genre_id",
                    Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = mHelper.getWritableDatabase().insertOrThrow(INSERT_TABLES[match], null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The platform media provider updates rows; this stub throws on every update.
        throw new UnsupportedOperationException("Not used by the picker: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The platform media provider deletes rows; this stub throws on every delete.
        throw new UnsupportedOperationException("Not used by the picker: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform media provider reports a MIME type for its
        // audio URIs.
        return null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown media URI " + uri);
        }
        return match;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " _data TEXT, album TEXT, album_id INTEGER, album_art TEXT, artist TEXT,"
                    + " artist_id INTEGER, is_music INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " playlist_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER)");
            db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " genre_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER)");
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, MAX(album_art) AS album_art,"
                    + " artist, artist_id FROM audio GROUP BY album_id");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio GROUP BY artist_id");
            for (String group : new String[] {"playlist", "genre"}) {
                db.execSQL("CREATE VIEW " + group + "_audio AS SELECT m." + group + "_id, m.play_order,"
                        + " a._id AS audio_id, a.title, a._data, a.album, a.album_id, a.artist,"
                        + " a.artist_id FROM " + group + "_members m JOIN audio a ON a._id = m.audio_id");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
