package com.ixbedor.spintosing.droidmusicpickerlibrary.Models;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * A music file from the MediaStore. Two songs with the same id are equal, so a song reached
 * through two picked groups is kept once in the picker's list.
 */
public class Song {
    private long id;
    private String title;
    private String data;
    private String album;
    private long albumId;
    private String artist;
    // Left out of the JSON that keeps the picks across recreation.
    private transient Bitmap artwork;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the path of the audio file
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * @return the art of the song's album, or null when the album has none
     */
    public Bitmap getArtwork() {
        return artwork;
    }

    /**
     * Loads the art of the song's album, so the album id must be set first.
     */
    public void setArtwork(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.AlbumColumns.ALBUM_ART },
                MediaStore.Audio.Albums._ID + " = ?",
                new String[] { String.valueOf(albumId) },
                null);

        artwork = null;
        if (cursor.moveToFirst() && cursor.getString(0) != null) {
            artwork = BitmapFactory.decodeFile(cursor.getString(0));
        }
        cursor.close();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Song && ((Song) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
