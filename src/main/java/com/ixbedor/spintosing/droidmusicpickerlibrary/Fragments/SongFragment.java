/*
 * Lists songs from one of three sources, chosen by which id is nonzero: an album, a playlist or a
 * genre. Tapping a row adds that song to the activity's selection. newInstance stores the ids,
 * onResume turns them into a loader id, onCreateLoader maps that id to a loader class, and
 * onLoadFinished marks selected songs and builds the list. updateSelectedStatus copies marks from
 * the activity's SongIds after each load and again whenever the base class's active-page flag is
 * set to true. A back press on the active page goes to the activity's save prompt.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Activities.PickerActivity;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Adapters.SongAdapter;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.GenreSongsContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.PlaylistSongsContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.SongContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Constants.Consts;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.util.ArrayList;

public class SongFragment extends BasePagingFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<Song>>, AdapterView.OnItemClickListener {

    /**
     * Keys used both in the arguments bundle and in saved instance state for the three source ids.
     */
    private static final String SONG_FRAG_ALBUMIDARG = "song_frag_albumidarg";
    private static final String SONG_FRAG_PLAYLISTIDARG = "song_frag_playlistidarg";
    private static final String SONG_FRAG_GENREIDARG = "song_frag_genreidarg";
    /**
     * Source ids, where 0 means unset; onResume checks them in a fixed order to choose the loader.
     */
    private long mAlbumId;
    private long mPlaylistId;
    private long mGenreId;
    private ArrayList<Song> mSongs = new ArrayList<>();
    private static final String TITLE = "Songs";
    private RecyclerView recyclerView;
    public boolean mIsChildFragment = false;
    private SongAdapter mAdapter;
    private static final String TAG = "SongFragment";
    /**
     * Assigned in onCreate; setIsActivePage, the receiver, the loaders' callbacks and clicks all
     * read it.
     */
    private PickerActivity mPickerActivity;
    /**
     * Loader ids that onResume passes to restartLoader and onCreateLoader switches on, one per
     * song source.
     */
    private static final int SONG_LOADER_ID = 1;
    private static final int PLAYLIST_LOADER_ID = 2;
    private static final int GENRE_LOADER_ID = 3;

    /**
     * All three ids are 0, so onResume falls through to SONG_LOADER_ID with album id 0.
     */
    public static SongFragment newInstance() {
        return newInstance(0, 0, 0);
    }

    /**
     * Sets the fields directly so a fresh instance can load at once, and also puts the ids in its
     * arguments. After recreation, onCreate takes them from saved state instead.
     */
    public static SongFragment newInstance(long albumId, long playlistId, long genreId) {
        SongFragment fragment = new SongFragment();
        Bundle args = new Bundle();
        args.putLong(SONG_FRAG_ALBUMIDARG, albumId);
        args.putLong(SONG_FRAG_PLAYLISTIDARG, playlistId);
        args.putLong(SONG_FRAG_GENREIDARG, genreId);
        fragment.mAlbumId = albumId;
        fragment.mPlaylistId = playlistId;
        fragment.mGenreId = genreId;
        fragment.Title = TITLE;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title = TITLE;
        // Only nonzero ids are written by onSaveInstanceState, and absent keys read back as 0, so
        // unset sources stay unset.
        if (savedInstanceState != null) {
            mAlbumId = savedInstanceState.getLong(SONG_FRAG_ALBUMIDARG);
            mPlaylistId = savedInstanceState.getLong(SONG_FRAG_PLAYLISTIDARG);
            mGenreId = savedInstanceState.getLong(SONG_FRAG_GENREIDARG);
        }
        // Set here rather than in onResume so that setIsActivePage can use it as soon as the
        // fragment is created.
        mPickerActivity = (PickerActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAlbumId != 0) {
            outState.putLong(SONG_FRAG_ALBUMIDARG, mAlbumId);
        }
        if (mPlaylistId != 0) {
            outState.putLong(SONG_FRAG_PLAYLISTIDARG, mPlaylistId);
        }
        if (mGenreId != 0) {
            outState.putLong(SONG_FRAG_GENREIDARG, mGenreId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(Consts.ONBACKPRESSED_BROADCAST));
        // Playlist outranks genre, and genre outranks album. (0, 5, 0) gives loader 2, (0, 0, 7)
        // gives loader 3, and (12, 0, 0) gives loader 1 for album 12. If both a playlist and a
        // genre id were set, the playlist would win.
        if (mPlaylistId != 0) {
            getLoaderManager().restartLoader(PLAYLIST_LOADER_ID, null, this);
        } else if (mGenreId != 0) {
            getLoaderManager().restartLoader(GENRE_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(SONG_LOADER_ID, null, this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void setIsActivePage(boolean isActivePage) {
        super.setIsActivePage(isActivePage);
        // The null check defers the refresh until onCreate has stored the activity; later
        // activations re-read SongIds into the list.
        if (isActivePage && mPickerActivity != null) {
            //Update selection
            updateSelectedStatus();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // onResume registers this receiver only with the back-press filter, so each delivery
            // is treated as a back press. When this fragment sits inside a genre or playlist pane,
            // the parent fragment receives the same broadcast.
            boolean isActive = getIsActivePage();
            Log.d(TAG, "OnBackPressed isactive " + isActive);
            if (isActive) {
                mPickerActivity.ConfirmSaveJsonPlaylist();
            }
        }
    };

    @Override
    public Loader<ArrayList<Song>> onCreateLoader(int id, Bundle args) {
        // The three cases cover every id onResume passes; any other id would return null.
        AsyncTaskLoader<ArrayList<Song>> songAsyncTaskLoader = null;
        switch (id) {
            case SONG_LOADER_ID:
                songAsyncTaskLoader = new SongContentAsyncTaskLoader(getContext(), mAlbumId, 0);
                break;
            case PLAYLIST_LOADER_ID:
                songAsyncTaskLoader = new PlaylistSongsContentAsyncTaskLoader(getContext(), mPlaylistId);
                break;
            case GENRE_LOADER_ID:
                songAsyncTaskLoader = new GenreSongsContentAsyncTaskLoader(getContext(), mGenreId);
                break;
        }
        return songAsyncTaskLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Song>> loader, ArrayList<Song> data) {
        // A null result leaves the previous list untouched.
        if (data != null) {
            mSongs = data;
            // Marks are set before the new adapter is built, so the first bind already shows them.
            // An adapter left from an earlier load is refreshed as well.
            updateSelectedStatus();
            recyclerView = getView().findViewById(R.id.recyclerSong);
            mAdapter = new SongAdapter(getContext(), mSongs, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation());
            // A reload reuses the list, which keeps the divider it already has.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
            recyclerView.setAdapter(mAdapter);


        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Song>> loader) {
        // Until a load has created the adapter there is nothing to clear; afterwards both
        // references are dropped and the list is redrawn empty.
        if (mAdapter != null) {
            mAdapter.mSongs = null;
            mSongs = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when mSongs is null, as after a loader reset. For each id in SongIds it scans
     * all songs and sets matches to selected, never clearing a flag. SongIds {10, 30} over songs
     * 10, 20 and 30 marks 10 and 30.
     */
    private void updateSelectedStatus() {
        if (mSongs != null) {
            for (Long id :
                    mPickerActivity.SongIds) {
                for (int i = 0; i < mSongs.size(); ++i) {
                    Song song = mSongs.get(i);
                    if (song.getId() == id) {
                        song.setSelected(true);
                    }
                }
            }

            //This updates selection if user goes back to the fragment later.
            if (mAdapter != null) {
                // Points the existing adapter at the current mSongs, which a reload may have
                // replaced, before redrawing.
                mAdapter.mSongs = mSongs;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any click in the row adds the song to the activity's selection; unlike the genre and
        // playlist pages, there is no navigation here.
        Song clickedItem = mAdapter.getItem(position);
        Log.d(TAG, "Position Clicked " + position + " title " + clickedItem.getTitle());
        mPickerActivity.AddSongToList(clickedItem);
    }

}
