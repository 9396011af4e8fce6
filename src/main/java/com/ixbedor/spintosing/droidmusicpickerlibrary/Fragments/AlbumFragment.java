/*
 * Shows a list of albums for an artist id and, when an album row is tapped, swaps it for a nested
 * song list. Each resume restarts a loader. The result is marked against the host activity's
 * selected album ids and bound to a new adapter, and if an album id is remembered, the song list
 * reopens right after. A local back-press broadcast either closes the nested song list or asks the
 * activity to confirm saving the playlist. That broadcast is gated by flags that a parent
 * ArtistFragment sets when this fragment is itself nested. The ids and flags are saved and
 * restored across recreation.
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
import com.ixbedor.spintosing.droidmusicpickerlibrary.Adapters.AlbumAdapter;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.AlbumContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Constants.Consts;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Album;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.util.ArrayList;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class AlbumFragment extends BasePagingFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<Album>>, AdapterView.OnItemClickListener {


    private static final String TAG = "AlbumFragment";
    private static final String ALBUM_FRAG_ARTISTID_ARG = "album_frag_artistidarg";
    private static final String ALBUM_FRAG_ALBUMID_ARG = "album_frag_albumidarg";
    private static final String ALBUM_FRAG_ISCHILDFRAG = "album_frag_ischildfrag";
    private static final String ALBUM_FRAG_HASCHILDFRAG = "album_frag_haschildfrag";
    private static final String ALBUM_FRAG_PARENTFRAGISACTIVE = "albm_frag_parentfragisactive";
    /**
     * Artist whose albums are loaded and passed to the loader each time it is created. onCreate
     * restores it from saved state rather than from the arguments bundle.
     */
    private long mArtistId;
    /**
     * Album whose songs are open, or 0 while the album list shows. It is public so a parent
     * ArtistFragment can carry it into a replacement child, and a non-zero value makes
     * setupRecyclerView reopen that album's songs.
     */
    public long mAlbumId;

    /**
     * True when a parent ArtistFragment hosts this fragment. Such an instance ignores back presses
     * while mParentFragmentIsActive is false and never reaches the save prompt.
     */
    public boolean mIsChildFragment = false;
    /**
     * True while a nested song list is open; the parent ArtistFragment reads it to leave that back
     * press to this fragment.
     */
    public boolean mHasChildFragment = false;
    /**
     * Mirrors the parent page's active state, pushed in by ArtistFragment.setIsActivePage.
     */
    public boolean mParentFragmentIsActive = false;

    /**
     * The nested song list, kept so it can be removed on back press or before a new one is added.
     */
    private SongFragment mSongFragment;
    private AlbumAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<Album> mAlbums = new ArrayList<>();
    private FrameLayout mFrameLayout;
    private PickerActivity mPickerActivity;

    private static final String TITLE = "Albums";

    public AlbumFragment() {
        // Required empty public constructor
    }

    public static AlbumFragment newInstance() {
        return newInstance(0);
    }

    public static AlbumFragment newInstance(long artistId) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putLong(ALBUM_FRAG_ARTISTID_ARG, artistId);
        fragment.Title = TITLE;
        fragment.mArtistId = artistId;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again here because a recreated instance is built through the empty constructor, not
        // newInstance.
        Title = TITLE;
        // A child restored with this fragment is kept, so that reopening it replaces it.
        mSongFragment = (SongFragment) getChildFragmentManager().findFragmentById(R.id.songFrameLayout);
        if (savedInstanceState != null) {
            mArtistId = savedInstanceState.getLong(ALBUM_FRAG_ARTISTID_ARG);
            mAlbumId = savedInstanceState.getLong(ALBUM_FRAG_ALBUMID_ARG);
            mIsChildFragment = savedInstanceState.getBoolean(ALBUM_FRAG_ISCHILDFRAG);
            mHasChildFragment = savedInstanceState.getBoolean(ALBUM_FRAG_HASCHILDFRAG);
            mParentFragmentIsActive = savedInstanceState.getBoolean(ALBUM_FRAG_PARENTFRAGISACTIVE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_fragment, container, false);
        // The host must be a PickerActivity or this cast throws ClassCastException; selection and
        // save calls go through it.
        mPickerActivity = (PickerActivity) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so a paused page does not
        // react to back presses.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mMessageReceiver, new IntentFilter(Consts.ONBACKPRESSED_BROADCAST));
        // Restarting rather than initializing reloads on every resume, so the selection marks
        // follow the activity's current AlbumIds.
        getLoaderManager().restartLoader(0, null, this);
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Zero is skipped because getLong returns 0 for a missing key, so restoring yields the
        // same value either way.
        if (mArtistId != 0) {
            outState.putLong(ALBUM_FRAG_ARTISTID_ARG, mArtistId);
        }

        if (mAlbumId != 0) {
            outState.putLong(ALBUM_FRAG_ALBUMID_ARG, mAlbumId);
        }
        outState.putBoolean(ALBUM_FRAG_ISCHILDFRAG, mIsChildFragment);
        outState.putBoolean(ALBUM_FRAG_HASCHILDFRAG, mHasChildFragment);
        outState.putBoolean(ALBUM_FRAG_PARENTFRAGISACTIVE, mParentFragmentIsActive);
        super.onSaveInstanceState(outState);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isActive = getIsActivePage();
            Log.d(TAG, "OnBackPressed isactive " + isActive + " mRecyclerView visibility " +
                    (mRecyclerView != null ? mRecyclerView.getVisibility() : "null"));

            // Three cases follow. A nested instance whose parent page is inactive does nothing. An
            // open song list on the active page is closed and the albums are reloaded. Otherwise,
            // a visible top-level album list asks the activity to confirm saving.
            if (isAdded()) {
                if (mIsChildFragment && !mParentFragmentIsActive) {
                    Log.d(TAG, "Is Child Fragment, but parent is not active, doing nothing");
                } else {
                    // Check to see if song fragment is active
                    if (isActive && mHasChildFragment &&
                            mFrameLayout != null &&
                            mFrameLayout.getVisibility() == View.VISIBLE) {
                        // Remove child fragment
                        mFrameLayout.setVisibility(View.GONE);
                        getChildFragmentManager()
                                .beginTransaction()
                                .remove(mSongFragment)
                                .commit();
                        mSongFragment = null;
                        mFrameLayout = null;
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Cleared before the reload so setupRecyclerView does not reopen the song
                        // list that was just closed.
                        mAlbumId = 0;

                        if (mHasChildFragment) {
                            mHasChildFragment = false;
                        }
                        getLoaderManager().restartLoader(0, null, AlbumFragment.this);
                    } else if (isActive && !mIsChildFragment &&
                            mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE) {
                        mPickerActivity.ConfirmSaveJsonPlaylist();
                    }
                }
            }
        }
    };

    @Override
    public Loader<ArrayList<Album>> onCreateLoader(int id, Bundle args) {
        return new AlbumContentAsyncTaskLoader(getContext(), mArtistId);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Album>> loader, ArrayList<Album> data) {
        // A null result leaves the current list and views untouched.
        if (data != null) {
            mAlbums = data;
            // Marks each loaded album whose id is in the activity's AlbumIds. For example, ids {3,
            // 7} over albums 1, 3 and 5 select only album 3.
            for (Long id : mPickerActivity.AlbumIds) {
                for (int i = 0; i < mAlbums.size(); i++) {
                    Album model = mAlbums.get(i);
                    if (model.getId() == id) {
                        model.setSelected(true);
                    }
                }
            }
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        // Recyclerview
        mRecyclerView = getView().findViewById(R.id.recyclerAlbum);
        // A new adapter binds each fresh list, with this fragment as its click listener.
        mAdapter = new AlbumAdapter(getContext(), mAlbums, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mRecyclerView.getContext(), mLayoutManager.getOrientation());
        // A reload reuses the list, which keeps the divider it already has.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        mRecyclerView.setAdapter(mAdapter);

        // A remembered album id, from saved state or from a parent, reopens its song list after
        // every reload.
        if (mAlbumId != 0) {
            navigateToSongs(mAlbumId);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Album>> loader) {
        if (mAdapter != null) {
            // The adapter's reference is dropped too, so neither keeps the loader's data once it
            // is reset.
            mAlbums = null;
            mAdapter.mAlbums = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Album album = mAdapter.getItem(position);
        Log.d(TAG, "Position Clicked " + position + " title " + album.getAlbum());
        // A tap on the select image adds the whole album to the activity's list; any other tap
        // opens its songs.
        if (view.getId() == R.id.select_image) {
            mPickerActivity.AddAlbumToList(album);
        } else {
            // Need to navigate to songs
            navigateToSongs(album.getId());
        }
    }

    private void navigateToSongs(long albumId) {
        // Only one song child lives in the frame, so an earlier one is removed before the new one
        // is added.
        if (mSongFragment != null) {
            // Need to destroy any previous song fragment
            getChildFragmentManager().beginTransaction()
                    .remove(mSongFragment)
                    .commit();
            mSongFragment = null;
        }

        mAlbumId = albumId;
        // Hiding the list and showing the frame is what the back handler's visibility checks read
        // as "songs open".
        mRecyclerView.setVisibility(View.GONE);
        mFrameLayout = getView().findViewById(R.id.songFrameLayout);
        mFrameLayout.setVisibility(View.VISIBLE);

        mSongFragment = SongFragment.newInstance(albumId, 0, 0);
        // Marks the song fragment as nested; mHasChildFragment tells both this fragment's and the
        // parent's back handlers that songs are open.
        mSongFragment.mIsChildFragment = true;
        mHasChildFragment = true;

        if (mSongFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.songFrameLayout, mSongFragment)
                    .commit();
        }

    }

}
