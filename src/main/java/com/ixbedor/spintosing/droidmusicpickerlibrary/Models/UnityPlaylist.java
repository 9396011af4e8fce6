package com.ixbedor.spintosing.droidmusicpickerlibrary.Models;

import java.util.ArrayList;

/**
 * Allows Unity to access the list of {@link com.ixbedor.spintosing.droidmusicpickerlibrary.Models.UnitySong}
 * selected for a device playlist
 */
public class UnityPlaylist {
    /**
     * Playlist selected by user from the device playlists
     */
    public String DevicePlaylistName;
    /**
     * List of {@link com.ixbedor.spintosing.droidmusicpickerlibrary.Models.UnitySong} selected by the user
     */
    public ArrayList<UnitySong> Songs;
}
