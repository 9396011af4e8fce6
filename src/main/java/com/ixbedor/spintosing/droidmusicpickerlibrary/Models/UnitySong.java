package com.ixbedor.spintosing.droidmusicpickerlibrary.Models;

/**
 * A song that Unity reads from the saved playlist
 */
public class UnitySong {
    /**
     * Place of the song in the playlist; its artwork is saved as &lt;Id&gt;.png
     */
    public int Id;
    /**
     * Path of the audio file, which is what MusicManager.Play takes
     */
    public String PersistentId;
    public String Title;
    public String Artist;
    public String Album;

    public static UnitySong createFromSong(Song song, int id) {
        UnitySong unitySong = new UnitySong();
        unitySong.Id = id;
        unitySong.PersistentId = song.getData();
        unitySong.Title = song.getTitle();
        unitySong.Artist = song.getArtist();
        unitySong.Album = song.getAlbum();
        return unitySong;
    }

    public int getId() {
        return Id;
    }
}
