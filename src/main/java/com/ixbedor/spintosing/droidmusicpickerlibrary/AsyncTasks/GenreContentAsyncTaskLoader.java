/*
 * Loads the full genre list in the background with no filter, calling GetGenres on the
 * MusicContentService that the base loader creates on its worker thread each time it starts.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Genre;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

public class GenreContentAsyncTaskLoader extends MusicContentAsyncTaskLoader<Genre> {

    public GenreContentAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    ArrayList<Genre> load(MusicContentService service) {
        return service.GetGenres();
    }
}
