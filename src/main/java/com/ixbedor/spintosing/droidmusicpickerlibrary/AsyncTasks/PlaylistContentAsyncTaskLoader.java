/*
 * Loads the full playlist list in the background with no filter, calling GetPlaylists on the
 * MusicContentService that the base loader creates on its worker thread each time it starts.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Playlist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

public class PlaylistContentAsyncTaskLoader extends MusicContentAsyncTaskLoader<Playlist> {

    public PlaylistContentAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    ArrayList<Playlist> load(MusicContentService service) {
        return service.GetPlaylists();
    }
}
