/*
 * Loads the songs of one playlist in the background. The playlist id is fixed at construction and
 * passed to GetPlaylistSongs on each start; the service tests show the songs come back in the
 * playlist's member order.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

public class PlaylistSongsContentAsyncTaskLoader extends MusicContentAsyncTaskLoader<Song> {

    private long mPlaylistId;

    public PlaylistSongsContentAsyncTaskLoader(Context context, long playlistId) {
        super(context);
        mPlaylistId = playlistId;
    }

    @Override
    ArrayList<Song> load(MusicContentService service) {
        return service.GetPlaylistSongs(mPlaylistId);
    }
}
