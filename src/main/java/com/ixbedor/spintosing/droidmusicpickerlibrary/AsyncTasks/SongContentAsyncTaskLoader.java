/*
 * Loads songs filtered by album and artist in the background, passing both ids, album first, to
 * GetSongs on each start. The two filters combine: the service tests give album 71 with artist 8
 * an empty list.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

public class SongContentAsyncTaskLoader extends MusicContentAsyncTaskLoader<Song> {

    private long mAlbumId;
    private long mArtistId;

    /**
     * An id of 0 applies no filter, so both at 0 load every song.
     */
    public SongContentAsyncTaskLoader(Context context, long albumId, long artistId) {
        super(context);
        mAlbumId = albumId;
        mArtistId = artistId;
    }

    @Override
    ArrayList<Song> load(MusicContentService service) {
        return service.GetSongs(mAlbumId, mArtistId);
    }
}
