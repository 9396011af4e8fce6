/*
 * Shows the device's playlists as a list page and, when a playlist row is opened, replaces that
 * list with a child SongFragment showing the playlist's songs in the same layout. Every resume
 * restarts the playlist loader. onLoadFinished marks playlists already in the activity's
 * PlaylistIds, rebuilds the list, and reopens the song pane when mPlaylistId is nonzero.
 * mPlaylistId links these steps: navigateToSongs sets it, back press resets it to 0, and saved
 * state keeps it across recreation. Back first closes an open song pane, and only with the bare
 * list showing does it reach the activity's save prompt.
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
import com.ixbedor.spintosing.droidmusicpickerlibrary.Adapters.PlaylistAdapter;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.PlaylistContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Constants.Consts;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Playlist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.util.ArrayList;

public class PlaylistFragment extends BasePagingFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<Playlist>>, AdapterView.OnItemClickListener {

    /**
     * Bundle key for mPlaylistId in saved instance state.
     */
    private static final String PLAYLIST_FRAG_PLAYLISTID_ARG = "playlist_frag_playlistid_arg";
    /**
     * Id of the playlist whose songs are open, or 0 while the playlist list is showing; a reload
     * reopens the pane only when this is nonzero.
     */
    public long mPlaylistId;
    private ArrayList<Playlist> mPlaylists = new ArrayList<>();
    private static final String TITLE = "Playlists";
    private RecyclerView mRecyclerView;
    private PlaylistAdapter mAdapter;
    private static final String TAG = "PlaylistFragment";
    /**
     * Captured in onResume ahead of the loader restart, because onLoadFinished reads PlaylistIds
     * and clicks add selections through it.
     */
    private PickerActivity mPickerActivity;
    /**
     * Child fragment listing the open playlist's songs; null when no pane is open.
     */
    private SongFragment mSongFragment;
    /**
     * Assigned in navigateToSongs and nulled on back press; the receiver treats a non-null,
     * visible frame as an open song pane.
     */
    private FrameLayout mFrameLayout;

    /**
     * Creates the page with an empty argument bundle and sets Title on it. onCreate repeats the
     * title because system recreation goes through the no-argument constructor, not this method.
     */
    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();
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
        // A key that was never written reads back as 0, the same value that means no playlist is
        // open.
        if (savedInstanceState != null) {
            mPlaylistId = savedInstanceState.getLong(PLAYLIST_FRAG_PLAYLISTID_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the album layout, which must contain recyclerAlbum and songFrameLayout for the
        // lookups below.
        View view = inflater.inflate(R.layout.album_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPickerActivity = (PickerActivity) getActivity();
        // Paired with the unregister in onPause, so the receiver exists only while the page is
        // resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(Consts.ONBACKPRESSED_BROADCAST));
        // Restarting rather than initialising the loader makes each resume reload the playlists
        // and refresh their selection marks.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mPlaylistId != 0) {
            outState.putLong(PLAYLIST_FRAG_PLAYLISTID_ARG, mPlaylistId);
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
                    // When the active page has its song pane showing, back hides the pane, removes
                    // the child and shows the playlist list again.
                    if (isActive && mFrameLayout != null
                            && mFrameLayout.getVisibility() == View.VISIBLE) {
                        mFrameLayout.setVisibility(View.GONE);
                        getChildFragmentManager().beginTransaction().remove(mSongFragment).commit();
                        mSongFragment = null;
                        mFrameLayout = null;
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // Zeroed before restarting the loader, otherwise setupRecyclerView would
                        // navigate straight back into the pane being closed.
                        mPlaylistId = 0;
                        getLoaderManager().restartLoader(0, null, PlaylistFragment.this);
                    } else if (isActive && mRecyclerView != null &&
                            mRecyclerView.getVisibility() == View.VISIBLE) {
                        // With the playlist list visible on the active page, back is passed to the
                        // activity's save prompt; any other state ignores the broadcast.
                        mPickerActivity.ConfirmSaveJsonPlaylist();
                    }
                }
            }
        }
    };

    @Override
    public Loader<ArrayList<Playlist>> onCreateLoader(int id, Bundle args) {
        return new PlaylistContentAsyncTaskLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Playlist>> loader, ArrayList<Playlist> data) {
        // A null result keeps whatever list and adapter were already shown.
        if (data != null) {
            mPlaylists = data;
            // Every selected id from the activity is compared with every loaded playlist, and
            // matches are set to selected. For PlaylistIds {2, 8} and playlists 1, 2 and 3, only
            // playlist 2 is marked.
            for (Long id :
                    mPickerActivity.PlaylistIds) {
                for (int i = 0; i < mPlaylists.size(); ++i) {
                    Playlist playlist = mPlaylists.get(i);
                    if (playlist.getId() == id) {
                        playlist.setSelected(true);
                    }
                }
            }
            setupRecyclerView();
        }
    }

    /**
     * Replaces the adapter on every load, passing this fragment as its click listener, and then
     * reopens the song pane if a playlist id is pending.
     */
    private void setupRecyclerView() {
        mRecyclerView = getView().findViewById(R.id.recyclerAlbum);
        mAdapter = new PlaylistAdapter(getContext(), mPlaylists, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), ((LinearLayoutManager) mLayoutManager).getOrientation());
        // A reload reuses the list, which keeps the divider it already has.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        mRecyclerView.setAdapter(mAdapter);

        // After recreation the restored id is nonzero here; for example, playlist 5 reopens its
        // songs without a tap.
        if (mPlaylistId != 0) {
            navigateToSongs(mPlaylistId);
        }

    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Playlist>> loader) {
        // Skipped until a load has created the adapter; afterwards the fragment and the adapter
        // both drop the data and the list is redrawn.
        if (mAdapter != null) {
            mPlaylists = null;
            mAdapter.mPlaylists = null;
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
        Playlist clickedItem = mAdapter.getItem(position);
        Log.d(TAG, "Position Clicked " + position + " title " + clickedItem.getTitle());

        // Tapping select_image adds the playlist to the activity's selection; tapping elsewhere in
        // the row opens its songs.
        if (view.getId() == R.id.select_image) {
            mPickerActivity.AddPlaylistToList(clickedItem);
        } else {
            navigateToSongs(clickedItem.getId());
        }
    }

    /**
     * Relies on the fragment view and mRecyclerView existing, as they do after setupRecyclerView.
     * Any old child is removed before the list is hidden and a new SongFragment is added to
     * songFrameLayout.
     */
    private void navigateToSongs(long playlistId) {
        if (mSongFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mSongFragment).commit();
            mSongFragment = null;
        }
        mPlaylistId = playlistId;
        mRecyclerView.setVisibility(View.GONE);
        mFrameLayout = getView().findViewById(R.id.songFrameLayout);
        mFrameLayout.setVisibility(View.VISIBLE);
        // The playlist id goes in the second slot. For playlist 5, newInstance(0, 5, 0) makes the
        // child use its playlist loader.
        mSongFragment = SongFragment.newInstance(0, playlistId, 0);
        if (mSongFragment != null) {
            getChildFragmentManager().beginTransaction().add(R.id.songFrameLayout, mSongFragment).commit();
        }
    }
}
