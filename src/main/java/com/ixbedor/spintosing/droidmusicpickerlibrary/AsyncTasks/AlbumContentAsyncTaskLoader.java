/*
 * Loads one artist's albums in the background: the base loader creates a MusicContentService on
 * its worker thread and calls load, which passes the stored artist id to GetAlbums.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Album;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

public class AlbumContentAsyncTaskLoader extends MusicContentAsyncTaskLoader<Album> {

    /**
     * Set once in the constructor, so showing another artist's albums needs a new loader.
     */
    private long mArtistId;

    /**
     * @param artistId the artist whose albums are loaded, or 0 for all albums
     */
    public AlbumContentAsyncTaskLoader(Context context, long artistId) {
        super(context);
        mArtistId = artistId;
    }

    @Override
    ArrayList<Album> load(MusicContentService service) {
        return service.GetAlbums(mArtistId);
    }
}
