package com.ixbedor.spintosing.droidmusicpickerlibrary.GooglePlay;

/**
 * Get Music from Google Play
 * Get:
 *   All Playlists
 *   Browse Music
 */
public class GooglePlay {

    /**
     * Value returned from picker
     */
    private String sourceId = null;

    /**
     * Function used to add necessary permissions for GooglePlay
     */
    public void GetPermissions(){
    }

    /**
     * Retrieves songs from Google Play; currently does nothing.
     */
    public void GetSongs(){}
}
