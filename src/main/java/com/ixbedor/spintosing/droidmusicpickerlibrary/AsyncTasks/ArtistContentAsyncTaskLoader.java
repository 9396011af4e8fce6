/*
 * Loads the full artist list in the background with no filter, calling GetArtists on the
 * MusicContentService that the base loader creates on its worker thread each time it starts.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Artist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

public class ArtistContentAsyncTaskLoader extends MusicContentAsyncTaskLoader<Artist> {

    public ArtistContentAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    ArrayList<Artist> load(MusicContentService service) {
        return service.GetArtists();
    }
}
