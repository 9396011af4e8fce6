/*
 * Shows the device's genres as a list page and, when a genre row is opened, swaps that list for a
 * child SongFragment holding that genre's songs inside the same layout. Each resume restarts the
 * genre loader. onLoadFinished then marks genres already in the activity's GenreIds, rebuilds the
 * list, and reopens the song pane if mGenreId is nonzero. mGenreId is the shared state:
 * navigateToSongs sets it, a back press resets it to 0, and saved instance state carries it across
 * recreation. A back press closes an open song pane first and reaches the activity's save prompt
 * only while the genre list itself is showing.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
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
import android.widget.FrameLayout;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Activities.PickerActivity;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Adapters.GenreAdapter;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.GenreContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Constants.Consts;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Genre;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.util.ArrayList;

public class GenreFragment extends BasePagingFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<Genre>>, AdapterView.OnItemClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores mGenreId and onCreate reads it back.
     */
    private static final String GENRE_FRAG_GENREID_ARG = "genre_frag_genreid_arg";
    /**
     * Id of the genre whose songs are open. A value of 0 means the genre list is showing and
     * nothing is reopened after a reload.
     */
    public long mGenreId;
    private ArrayList<Genre> mGenres = new ArrayList<>();
    private static final String TITLE = "Genres";
    private RecyclerView mRecyclerView;
    private GenreAdapter mAdapter;
    private static final String TAG = "GenreFragment";
    /**
     * Set from getActivity in onResume before the loader restarts, so the load and click callbacks
     * can read GenreIds and add selections.
     */
    private PickerActivity mPickerActivity;
    /**
     * Child showing the open genre's songs; null while no song pane is open.
     */
    private SongFragment mSongFragment;
    /**
     * Set by navigateToSongs and nulled on back press, so a non-null, visible frame is how the
     * receiver tells that a song pane is open.
     */
    private FrameLayout mFrameLayout;

    /**
     * Uses an empty argument bundle and sets the title on the new instance. onCreate sets the
     * title again because a fragment the system recreates through its no-argument constructor
     * never passes through here.
     */
    public static GenreFragment newInstance() {
        GenreFragment fragment = new GenreFragment();
        Bundle args = new Bundle();
        fragment.Title = TITLE;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title = TITLE;
        // A child restored with this fragment is kept, so that reopening it replaces it.
        mSongFragment = (SongFragment) getChildFragmentManager().findFragmentById(R.id.songFrameLayout);
        // Bundle.getLong returns 0 for a missing key, which matches the "no genre open" value that
        // onSaveInstanceState skips writing.
        if (savedInstanceState != null) {
            mGenreId = savedInstanceState.getLong(GENRE_FRAG_GENREID_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The album layout is reused; this class relies on it holding recyclerAlbum for the list
        // and songFrameLayout for the song pane.
        View view = inflater.inflate(R.layout.album_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPickerActivity = (PickerActivity) getActivity();
        // Registered here and unregistered in onPause, so back presses are handled only while this
        // page is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(Consts.ONBACKPRESSED_BROADCAST));
        // restartLoader discards any earlier load, so the list and its selection marks are rebuilt
        // on every resume.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mGenreId != 0) {
            outState.putLong(GENRE_FRAG_GENREID_ARG, mGenreId);
        }

        super.onSaveInstanceState(outState);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Consts.ONBACKPRESSED_BROADCAST)) {
                boolean isActive = getIsActivePage();
                Log.d(TAG, "OnBackPressed isactive " + isActive + " mRecyclerView visibility "
                        + (mRecyclerView != null ? mRecyclerView.getVisibility() : "null"));

                if (isAdded()) {
                    // First case: the song pane is open on the active page, so back closes it and
                    // returns to the genre list.
                    if (isActive && mFrameLayout != null
                            && mFrameLayout.getVisibility() == View.VISIBLE) {
                        mFrameLayout.setVisibility(View.GONE);
                        getChildFragmentManager().beginTransaction().remove(mSongFragment).commit();
                        mSongFragment = null;
                        mFrameLayout = null;
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Reset before the reload so that setupRecyclerView does not call
                        // navigateToSongs and reopen the pane just closed.
                        mGenreId = 0;
                        getLoaderManager().restartLoader(0, null, GenreFragment.this);
                    } else if (isActive && mRecyclerView != null &&
                            mRecyclerView.getVisibility() == View.VISIBLE) {
                        // Second case: only the genre list is showing, so back goes to the
                        // activity's save prompt. When neither case holds, the broadcast is
                        // ignored.
                        mPickerActivity.ConfirmSaveJsonPlaylist();
                    }
                }
            }
        }
    };

    @Override
    public Loader<ArrayList<Genre>> onCreateLoader(int id, Bundle args) {
        return new GenreContentAsyncTaskLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Genre>> loader, ArrayList<Genre> data) {
        // A null result leaves the previous list and adapter in place.
        if (data != null) {
            mGenres = data;
            // Checks each id in the activity's GenreIds against each loaded genre and only ever
            // sets flags to true. For GenreIds {4} and genres with ids 3, 4 and 9, only genre 4 is
            // marked.
            for (Long id :
                    mPickerActivity.GenreIds) {
                for (int i = 0; i < mGenres.size(); ++i) {
                    Genre genre = mGenres.get(i);
                    if (genre.getId() == id) {
                        genre.setSelected(true);
                    }
                }
            }
            setupRecyclerView();
        }
    }

    /**
     * Builds a fresh adapter over mGenres on each load, with this fragment as its item click
     * listener. It then restores an open song pane when mGenreId is nonzero.
     */
    private void setupRecyclerView() {
        mRecyclerView = getView().findViewById(R.id.recyclerAlbum);
        mAdapter = new GenreAdapter(getContext(), mGenres, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation());
        // A reload reuses the list, which keeps the divider it already has.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        mRecyclerView.setAdapter(mAdapter);

        // After recreation, onCreate has restored mGenreId, so this reopens the pane the user had
        // open; for example, id 7 brings back genre 7's songs.
        if (mGenreId != 0) {
            navigateToSongs(mGenreId);
        }

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Genre>> loader) {
        // Before the first load there is no adapter and nothing to clear. After it, both
        // references to the loader's data are dropped and the list is redrawn.
        if (mAdapter != null) {
            mGenres = null;
            mAdapter.mGenres = null;
            mAdapter.notifyDataSetChanged();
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
        Genre clickedItem = mAdapter.getItem(position);
        Log.d(TAG, "Position Clicked " + position + " title " + clickedItem.getTitle());

        // A click on the select_image view adds the genre to the activity's selection; a click
        // anywhere else on the row opens its songs.
        if (view.getId() == R.id.select_image) {
            mPickerActivity.AddGenreToList(clickedItem);
        } else {
            navigateToSongs(clickedItem.getId());
        }
    }

    /**
     * Needs the fragment view and mRecyclerView, which setupRecyclerView provides. It removes any
     * earlier child, hides the genre list, shows songFrameLayout and adds a new SongFragment
     * there.
     */
    private void navigateToSongs(long genreId) {
        if (mSongFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mSongFragment).commit();
            mSongFragment = null;
        }
        mGenreId = genreId;
        mRecyclerView.setVisibility(View.GONE);
        mFrameLayout = getView().findViewById(R.id.songFrameLayout);
        mFrameLayout.setVisibility(View.VISIBLE);
        // The genre id goes in the third slot. For genre 7, newInstance(0, 0, 7) leaves the
        // playlist id at 0, so the child picks its genre loader.
        mSongFragment = SongFragment.newInstance(0, 0, genreId);
        if (mSongFragment != null) {
            getChildFragmentManager().beginTransaction().add(R.id.songFrameLayout, mSongFragment).commit();
        }
    }
}
