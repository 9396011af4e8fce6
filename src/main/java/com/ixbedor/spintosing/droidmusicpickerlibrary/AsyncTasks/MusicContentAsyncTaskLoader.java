package com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Services.MusicContentService;

import java.util.ArrayList;

/**
 * Loads one list from the {@link MusicContentService} off the main thread each time it is started.
 */
abstract class MusicContentAsyncTaskLoader<T> extends AsyncTaskLoader<ArrayList<T>> {

    MusicContentAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<T> loadInBackground() {
        return load(new MusicContentService(getContext()));
    }

    abstract ArrayList<T> load(MusicContentService service);
}
