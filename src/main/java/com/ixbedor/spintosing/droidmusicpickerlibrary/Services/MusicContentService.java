/*
 * Reads the device's audio library from the Android MediaStore through the context's
 * ContentResolver and turns each cursor row into a Song, Artist, Album, Playlist or Genre model.
 * Each public method builds a content URI, a column projection and an optional selection, walks
 * the cursor from its first row to past its last, then closes it. Artists, playlists and genres
 * get their cover picture through extra nested queries: a playlist or genre takes the artist of
 * its first member, and an artist takes the art of the first album listed for it. The one context
 * passed to the constructor is shared by every query and is handed to each Song built.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Services;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Album;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Artist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Genre;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Playlist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;

import java.util.ArrayList;

public class MusicContentService {

    /**
     * Log tag, used when an album query finds no rows.
     */
    private static final String TAG = "MusicContentService";

    /**
     * Source of the ContentResolver for every query here; set once by the constructor and also
     * passed to each Song when its artwork is set.
     */
    private Context mContext;

    public MusicContentService(Context context) {
        mContext = context;
    }

    /**
     * Return a list of all of the songs. If an album id or an artist id is
     * passed in, it will be a list of the songs for that album or for that
     * artist, respectively.
     * @return an array of songs
     */
    public ArrayList<Song> GetSongs(long albumId, long artistId) {
        // Stays empty when no row matches, so callers get an empty list rather than null.
        ArrayList<Song> songs = new ArrayList<Song>();

        // Base filter keeps only rows whose IS_MUSIC flag is nonzero, so audio not flagged as
        // music is left out.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

        // An id of 0 or less means no filter. Both filters can apply at once: albumId 7 and
        // artistId 3 give "is_music != 0 and album_id = 7 and artist_id = 3", that is, the songs
        // on album 7 by artist 3.
        if (albumId > 0) {
            selection += " and " + MediaStore.Audio.Media.ALBUM_ID + " = " + albumId;
        }

        if (artistId > 0) {
            selection += " and " + MediaStore.Audio.Media.ARTIST_ID + " = " + artistId;
        }

        final Uri mediaMainStoreUrl = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Columns are later found by name with getColumnIndexOrThrow, so the order of this
        // projection does not matter. Asking for a column outside it would throw.
        final String[] mediaCols = new String[] {
                BaseColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ARTIST
        };

        // No selection arguments and no sort order, so rows arrive in the provider's default
        // order.
        final Cursor mountedMainMediaCursor = mContext.getContentResolver().query(
                mediaMainStoreUrl,
                mediaCols,
                selection,
                null, null);

        // With no rows the loop is skipped and the empty list is returned.
        if(mountedMainMediaCursor.getCount() > 0) {
            // Visits each row once, from the first row until the cursor moves past the last.
            for(mountedMainMediaCursor.moveToFirst(); !mountedMainMediaCursor.isAfterLast(); mountedMainMediaCursor.moveToNext()) {
                Song song = new Song();

                song.setId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(BaseColumns._ID)));
                song.setTitle(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)));
                song.setData(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)));
                song.setAlbum(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM)));
                song.setAlbumId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                // Passes the shared context. The song's album and album id are already set at this
                // point.
                song.setArtwork(mContext);
                song.setArtist(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST)));

                songs.add(song);
            }
        }

        // Closes the cursor before returning so its resources are released.
        mountedMainMediaCursor.close();

        return songs;
    }

    /**
     * Return a list of all of the artists with at least one song on the device.
     * @return an array of artists
     */
    public ArrayList<Artist> GetArtists() {
        // One Artist per row of the artists table, with no filter applied.
        ArrayList<Artist> artists = new ArrayList<Artist>();

        final Uri mediaMainStoreUrl = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        final String[] mediaCols = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };

        final Cursor mountedMainMediaCursor = mContext.getContentResolver().query(
                mediaMainStoreUrl,
                mediaCols,
                null,
                null, null);

        if(mountedMainMediaCursor.getCount() > 0) {
            for (mountedMainMediaCursor.moveToFirst();
                 !mountedMainMediaCursor.isAfterLast(); mountedMainMediaCursor.moveToNext()) {
                Artist artist = new Artist();

                artist.setId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID)));
                artist.setArtist(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
                // The album and track counts are read with getString and stored as text, not
                // numbers.
                artist.setNumberAlbums(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)));
                artist.setNumberTracks(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)));
                // Runs one extra albums query per artist, so the number of queries grows with the
                // number of artists.
                artist.setAlbumArt(getFirstAlbumArtForArtist(artist.getId()));

                artists.add(artist);
            }
        }

        mountedMainMediaCursor.close();

        return artists;
    }

    /**
     * Return a list of all of the playlists
     * @return an array of playlists
     */
    public ArrayList<Playlist> GetPlaylists() {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();

        final Uri mediaMainStoreUrl = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        final String[] mediaCols = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };

        final Cursor mountedMainMediaCursor = mContext.getContentResolver().query(
                mediaMainStoreUrl,
                mediaCols,
                null,
                null, null);

        // Each playlist row is printed and then mapped, in the same pass.
        if(mountedMainMediaCursor.getCount() > 0) {
            for (mountedMainMediaCursor.moveToFirst();
                 !mountedMainMediaCursor.isAfterLast(); mountedMainMediaCursor.moveToNext()) {
                // Prints every column of the current row to standard output before the row is read
                // into the model.
                DumpCursor(mountedMainMediaCursor);

                Playlist playlist = new Playlist();

                playlist.setId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)));
                playlist.setTitle(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
                // The playlist's art comes from two further queries: first the playlist's members,
                // then that artist's albums.
                playlist.setAlbumArt(getFirstAlbumArtForPlaylist(playlist.getId()));

                playlists.add(playlist);
            }
        }

        mountedMainMediaCursor.close();

        return playlists;
    }

    /**
     * Return a list of all of the songs in a playlist
     * @return a list of all of the songs in a playlist
     */
    public ArrayList<Song> GetPlaylistSongs(long playlistId) {
        ArrayList<Song> songs = new ArrayList<Song>();

        // Members URI for this playlist on the external volume; each row is one entry in the
        // playlist.
        final Uri mediaMainStoreUrl = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        final String[] mediaCols = new String[] {
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.DATA,
                MediaStore.Audio.Playlists.Members.ALBUM,
                MediaStore.Audio.Playlists.Members.ALBUM_ID,
                MediaStore.Audio.Playlists.Members.ARTIST
        };

        final Cursor mountedMainMediaCursor = mContext.getContentResolver().query(
                mediaMainStoreUrl,
                mediaCols,
                null,
                null, null);

        if(mountedMainMediaCursor.getCount() > 0) {
            for (mountedMainMediaCursor.moveToFirst();
                 !mountedMainMediaCursor.isAfterLast(); mountedMainMediaCursor.moveToNext()) {
                Song song = new Song();

                // Uses AUDIO_ID, the track's own id, rather than the member row's id, so the value
                // matches the _ID that GetSongs returns for the same track.
                song.setId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID)));

                song.setTitle(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE)));

                song.setData(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA)));
                song.setAlbum(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM)));

                song.setAlbumId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM_ID)));
                song.setArtwork(mContext);

                song.setArtist(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST)));

                songs.add(song);
            }
        }

        mountedMainMediaCursor.close();

        return songs;
    }

    /**
     * Return a list of all of the albums. If an artist id is passed in, it
     * will be a list of the albums specific to that artist.
     * @return an array of albums
     */
    public ArrayList<Album> GetAlbums(long artistId) {
        ArrayList<Album> albums = new ArrayList<Album>();

        // The albums table on the external volume.
        Uri uri = MediaStore.Audio.Albums.getContentUri("external");
        // Left empty when no artist is given; artistId 12 turns it into " artist_id = 12".
        String selection = "";
        if (artistId > 0) {
            selection = " " + MediaStore.Audio.AlbumColumns.ARTIST_ID + " = " + artistId;
        }

        String[] columns = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ALBUM_ART,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ARTIST_ID
        };
        Cursor cursor = mContext.getContentResolver().query(
                uri,
                columns,
                selection,
                null,
                null);

        if (cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Album album = new Album();

                album.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
                album.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM)));
                // Albums carry their art path in a column of their own, so no nested lookup is
                // needed here, unlike for artists, playlists and genres.
                album.setAlbumArt(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART)));
                album.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST)));

                albums.add(album);
            }
        } else {
            // Logged only when the query returns no rows; an empty list is still returned.
            Log.d(TAG, "No mArtists found");
        }

        cursor.close();

        return albums;
    }

    /**
     * Return the first album art found for a playlist
     * @param playlistId id of the playlist
     * @return path of the album art, or null if none was found
     */
    private String getFirstAlbumArtForPlaylist(long playlistId)
    {
        // Stays null when the playlist has no members.
        String firstAlbumArt = null;

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        // Only the artist id is needed to go on to the albums lookup.
        String[] columns = new String[] {
            MediaStore.Audio.Playlists.Members.ARTIST_ID
        };

        Cursor cursor = mContext.getContentResolver().query(
                uri,
                columns,
                null,
                null,
                null);

        if (cursor.getCount() > 0) {
            // Only the first member, in the provider's order, decides the art; the rest are
            // ignored.
            cursor.moveToFirst();

            long artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST_ID));

            // May still return null if that artist's first album has no art.
            firstAlbumArt = getFirstAlbumArtForArtist(artistId);
        }

        cursor.close();

        return firstAlbumArt;
    }

    /**
     * Return the first album art found for a genre
     * @param genreId id of the genre
     * @return path of the album art, or null if none was found
     */
    private String getFirstAlbumArtForGenre(long genreId)
    {
        // Stays null when the genre has no members.
        String firstAlbumArt = null;

        // Members URI for this genre on the external volume.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        String[] columns = new String[] {
                MediaStore.Audio.Genres.Members.ARTIST_ID
        };

        Cursor cursor = mContext.getContentResolver().query(
                uri,
                columns,
                null,
                null,
                null);

        if (cursor.getCount() > 0) {
            // The first member in the provider's order picks the artist; the other members are not
            // read.
            cursor.moveToFirst();

            long artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ARTIST_ID));

            // Reuses the artist lookup, so the genre's art is the art of that artist's first
            // album.
            firstAlbumArt = getFirstAlbumArtForArtist(artistId);
        }

        cursor.close();

        return firstAlbumArt;
    }

    /**
     * Return the first album art found for an artist
     * @param artistId id of the artist
     * @return path of the album art, or null if none was found
     */
    private String getFirstAlbumArtForArtist(long artistId)
    {
        // Returned as null if no album matches. The ALBUM_ART column itself may also hold null for
        // an album with no art.
        String albumArt = null;

        Uri uri = MediaStore.Audio.Albums.getContentUri("external");
        String selection = "";
        // With an id of 0 or less no artist filter is added, so the first album in the whole table
        // supplies the art.
        if (artistId > 0) {
            selection = " " + MediaStore.Audio.AlbumColumns.ARTIST_ID + " = " + artistId;
        }

        String[] columns = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ALBUM_ART,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ARTIST_ID
        };
        Cursor cursor = mContext.getContentResolver().query(
                uri,
                columns,
                selection,
                null,
                null);

        if (cursor.getCount() > 0) {
            // Takes the first matching album only; the art of that artist's other albums is not
            // looked at.
            cursor.moveToFirst();

            albumArt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
        } else {
            // Logged whenever the artist has no albums, even though callers still go on with a
            // null result.
            Log.d(TAG, "No album art found");
        }

        cursor.close();

        return albumArt;
    }

    /**
     * Return a list of all of the genres on the device.
     * @return an array of genres
     */
    public ArrayList<Genre> GetGenres() {
        // One Genre per row of the genres table, with no filter applied.
        ArrayList<Genre> genres = new ArrayList<Genre>();

        final Uri mediaMainStoreUrl = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        final String[] mediaCols = new String[] {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };

        final Cursor mountedMainMediaCursor = mContext.getContentResolver().query(
                mediaMainStoreUrl,
                mediaCols,
                null,
                null, null);

        if(mountedMainMediaCursor.getCount() > 0) {
            for (mountedMainMediaCursor.moveToFirst();
                 !mountedMainMediaCursor.isAfterLast(); mountedMainMediaCursor.moveToNext()) {
                Genre genre = new Genre();

                genre.setId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)));
                genre.setTitle(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
                // A members query plus an albums query for each genre, as with playlists.
                genre.setAlbumArt(getFirstAlbumArtForGenre(genre.getId()));

                genres.add(genre);
            }
        }

        mountedMainMediaCursor.close();

        return genres;
    }

    /**
     * Return a list of all of the songs in a genre
     * @return a list of all of the songs in a genre
     */
    public ArrayList<Song> GetGenreSongs(long genreId) {
        ArrayList<Song> songs = new ArrayList<Song>();

        // Members URI for this genre; each row is one track in the genre.
        final Uri mediaMainStoreUrl = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        final String[] mediaCols = new String[] {
                MediaStore.Audio.Genres.Members.AUDIO_ID,
                MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.ALBUM,
                MediaStore.Audio.Genres.Members.ALBUM_ID,
                MediaStore.Audio.Genres.Members.ARTIST
        };

        final Cursor mountedMainMediaCursor = mContext.getContentResolver().query(
                mediaMainStoreUrl,
                mediaCols,
                null,
                null, null);

        if(mountedMainMediaCursor.getCount() > 0) {
            for (mountedMainMediaCursor.moveToFirst();
                 !mountedMainMediaCursor.isAfterLast(); mountedMainMediaCursor.moveToNext()) {
                Song song = new Song();

                // AUDIO_ID again, so song ids line up with those from GetSongs and
                // GetPlaylistSongs.
                song.setId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.AUDIO_ID)));

                song.setTitle(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.TITLE)));

                song.setData(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.DATA)));
                song.setAlbum(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ALBUM)));

                song.setAlbumId(mountedMainMediaCursor.getLong(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ALBUM_ID)));
                // Same context hand-off as in the other song-building loops.
                song.setArtwork(mContext);

                song.setArtist(mountedMainMediaCursor.getString(mountedMainMediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ARTIST)));

                songs.add(song);
            }
        }

        mountedMainMediaCursor.close();

        return songs;
    }

    /**
     * Prints the current row as "name: value, " pairs on one line. The cursor must already be on a
     * row, as it is inside the loop in GetPlaylists, its only caller here.
     */
    private void DumpCursor(Cursor cursor)
    {
        // Covers every column in the projection, in projection order.
        for(int i=0; i<cursor.getColumnCount(); i++)
        {
            System.out.print(cursor.getColumnName(i) + ": ");
            // getType picks the matching getter so each value prints in its stored type. Nulls
            // print as "null", blobs as "blob", and any other type prints only the name and
            // separator.
            switch (cursor.getType(i)){
                case Cursor.FIELD_TYPE_NULL:
                    System.out.print("null");
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    System.out.print(cursor.getInt(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    System.out.print(cursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    System.out.print(cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    System.out.print("blob");
                    break;
                default:
                    break;
            }
            System.out.print(", ");
        }
        // Ends the line so each row's dump appears on a line of its own.
        System.out.println("");
    }
}
