/*
 * Loads the songs of one genre in the background. The genre id is fixed at construction and passed
 * to GetGenreSongs each time the base loader starts, so another genre needs a new loader.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

public class GenreSongsContentAsyncTaskLoader extends MusicContentAsyncTaskLoader<Song> {

    private long mGenreId;

    public GenreSongsContentAsyncTaskLoader(Context context, long genreId) {
        super(context);
        mGenreId = genreId;
    }

    @Override
    ArrayList<Song> load(MusicContentService service) {
        return service.GetGenreSongs(mGenreId);
    }
}
