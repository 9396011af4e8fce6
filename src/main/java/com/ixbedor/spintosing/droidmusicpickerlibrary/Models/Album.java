/*
 * Holds one album row for the picker lists: its id and names as read from the media library, the
 * path of its art and a selected flag.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Models;

/**
 * An album from the MediaStore, with the path of its art.
 */
public class Album {
    private long id;
    private String album;
    /**
     * A file path rather than decoded pixels; the service tests check it is set for an album whose
     * songs carry art.
     */
    private String albumArt;
    private String artist;
    /**
     * Picked state of the row; false until set.
     */
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
