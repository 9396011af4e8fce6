/*
 * Holds one genre row for the picker lists: its id, title, the path of the art shown for it and a
 * selected flag.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Models;

/**
 * A genre from the MediaStore, with the path of the art shown for it.
 */
public class Genre {
    private long id;
    private String title;
    /**
     * The service tests show this is the art of the first member song's artist's first album, so
     * it can be null.
     */
    private String albumArt;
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
