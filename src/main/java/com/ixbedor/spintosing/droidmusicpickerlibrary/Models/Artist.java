/*
 * Holds one artist row for the picker lists: its id, name, album and track counts, art path and a
 * selected flag.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Models;

/**
 * An artist from the MediaStore. The counts are kept as the MediaStore gives them, as text.
 */
public class Artist {
    private long id;
    private String artist;
    /**
     * Kept as text; the artists tab shows the counts with words, e.g. "2 Albums - 3 Songs", and "1
     * Album - 1 Song" for counts of one.
     */
    private String numberAlbums;
    private String numberTracks;
    /**
     * A file path, not a decoded image; it can be null when no art is known.
     */
    private String albumArt;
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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getNumberAlbums() {
        return numberAlbums;
    }

    public void setNumberAlbums(String numberAlbums) {
        this.numberAlbums = numberAlbums;
    }

    public String getNumberTracks() {
        return numberTracks;
    }

    public void setNumberTracks(String numberTracks) {
        this.numberTracks = numberTracks;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
