/*
 * Shows the artist list and swaps it for a nested AlbumFragment when an artist row is tapped, so
 * albums and then songs open inside this page. Each resume restarts the loader. The result is
 * marked against the activity's selected artist ids and bound to a new adapter, and if an artist
 * id is remembered, the album child is rebuilt at once. This fragment pushes its active-page state
 * into the child. On a back press it closes the album child only when that child has no song list
 * open; otherwise, on the visible artist list, it asks the activity to confirm saving.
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
import com.ixbedor.spintosing.droidmusicpickerlibrary.Adapters.ArtistAdapter;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.ArtistContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Constants.Consts;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Artist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.util.ArrayList;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class ArtistFragment extends BasePagingFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<Artist>>, AdapterView.OnItemClickListener {


    private static final String ARTISTID_ARG = "artistidarg";
    private static final String TAG = "ArtistFragment";
    /**
     * Artist whose albums are open, or 0 while the artist list shows. It is the only state saved,
     * and a non-zero value makes setupRecyclerView rebuild the album child.
     */
    private long mArtistId;
    private ArtistAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<Artist> mArtists = new ArrayList<>();

    private FrameLayout mFrameLayout;
    private AlbumFragment mAlbumFragment;
    private PickerActivity mPickerActivity;

    private static final String TITLE = "Artists";

    public ArtistFragment() {
        // Required empty public constructor
    }

    public static ArtistFragment newInstance() {
        ArtistFragment fragment = new ArtistFragment();
        Bundle args = new Bundle();
        fragment.Title = TITLE;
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
        mAlbumFragment = (AlbumFragment) getChildFragmentManager().findFragmentById(R.id.albumFrameLayout);
        // The host must be a PickerActivity or this cast throws ClassCastException.
        mPickerActivity = (PickerActivity) getActivity();
        if (savedInstanceState != null) {
            mArtistId = savedInstanceState.getLong(ARTISTID_ARG);
        }
    }

    @Override
    public void setIsActivePage(boolean isActive) {
        // Tell the child album fragment whether its parent fragment is active
        if (mAlbumFragment != null) {
            // Only a nested child takes the flag, and it gates that child's back handling while
            // this page is hidden.
            if (mAlbumFragment.mIsChildFragment) {
                mAlbumFragment.mParentFragmentIsActive = isActive;
            }
        }
        super.setIsActivePage(isActive);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.artist_fragment, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so a paused page ignores back
        // presses.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mMessageReceiver, new IntentFilter(Consts.ONBACKPRESSED_BROADCAST));
        // Reloads on every resume, so selection marks follow the activity's current ArtistIds.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Zero is skipped because getLong returns 0 for a missing key anyway.
        if (mArtistId != 0) {
            outState.putLong(ARTISTID_ARG, mArtistId);
        }
        super.onSaveInstanceState(outState);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The album child is closed only while its own song list is not open, which leaves
            // that back press to the child's receiver on the same broadcast. Otherwise, the
            // visible artist list on the active page asks the activity to confirm saving.
            boolean isActive = getIsActivePage();
            Log.d(TAG, "OnBackPressed isactive " + isActive + " , recyclver visibility " +
                    (mRecyclerView != null ? mRecyclerView.getVisibility() : "null"));

            // Check to see if AlbumFragment is active
            if (isActive &&
                    mAlbumFragment != null &&
                    !mAlbumFragment.mHasChildFragment &&
                    mFrameLayout != null &&
                    mFrameLayout.getVisibility() == View.VISIBLE) {

                // Remove Album Fragment and Reset recyclerview
                mFrameLayout.setVisibility(View.GONE);
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(mAlbumFragment)
                        .commit();
                mAlbumFragment = null;
                mFrameLayout = null;
                mRecyclerView.setVisibility(View.VISIBLE);
                // Cleared before the reload so setupRecyclerView does not rebuild the album child
                // that was just closed.
                mArtistId = 0;
                getLoaderManager().restartLoader(0, null, ArtistFragment.this);
            } else if (isActive &&
                    mRecyclerView != null &&
                    mRecyclerView.getVisibility() == View.VISIBLE) {
                mPickerActivity.ConfirmSaveJsonPlaylist();
            }
        }
    };

    @Override
    public Loader<ArrayList<Artist>> onCreateLoader(int id, Bundle args) {
        return new ArtistContentAsyncTaskLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Artist>> loader, ArrayList<Artist> data) {
        // A null result leaves the current list and views untouched.
        if (data != null) {
            mArtists = data;
            // Marks each loaded artist whose id is in the activity's ArtistIds. For example, ids
            // {2} over artists 1, 2 and 4 select only artist 2.
            for (Long id : mPickerActivity.ArtistIds) {
                for (int i = 0; i < mArtists.size(); i++) {
                    Artist model = mArtists.get(i);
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
        mRecyclerView = getView().findViewById(R.id.recyclerArtist);
        // A new adapter binds each fresh list, with this fragment as its click listener.
        mAdapter = new ArtistAdapter(getContext(), mArtists, this);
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

        // After recreation or any reload, a remembered artist id rebuilds the album child.
        if (mArtistId != 0){
            navigateToAlbums(mArtistId);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Artist>> loader) {
        if (mAdapter != null) {
            mArtists = null;
            mAdapter.mArtists = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Artist artist = mAdapter.getItem(position);
        Log.d(TAG, "Position Clicked " + position + " title " + artist.getArtist());
        // A tap on the select image adds the whole artist to the activity's list; any other tap
        // opens its albums.
        if (view.getId() == R.id.select_image) {
            mPickerActivity.AddArtistToList(artist);
        } else {
            // Need to navigate to albums
            navigateToAlbums(artist.getId());
        }
    }

    private void navigateToAlbums(long artistId) {
        // The old child's open album id is carried over, so a rebuild reopens the same song list.
        // For example, a child showing album 12 is replaced by one with mAlbumId 12, whose own
        // load then opens songs for album 12.
        long albumId = 0;
        if (mAlbumFragment != null) {
            albumId = mAlbumFragment.mAlbumId;
            // Need to destroy any previous album fragment
            getChildFragmentManager().beginTransaction()
                .remove(mAlbumFragment)
                .commit();
            mAlbumFragment = null;
        }

        mArtistId = artistId;
        // Hiding the list and showing the frame is what the back handler's visibility check reads
        // as "albums open".
        mRecyclerView.setVisibility(View.GONE);
        mFrameLayout = getView().findViewById(R.id.albumFrameLayout);
        mFrameLayout.setVisibility(View.VISIBLE);

        mAlbumFragment = AlbumFragment.newInstance(artistId);
        mAlbumFragment.mAlbumId = albumId;
        // The child is flagged as nested with an active parent and is marked active itself, so its
        // back handler runs at once. Later changes arrive through setIsActivePage.
        mAlbumFragment.mIsChildFragment = true;
        mAlbumFragment.mParentFragmentIsActive = true;
        mAlbumFragment.setIsActivePage(true);

        if (mAlbumFragment != null) {
            getChildFragmentManager().beginTransaction()
                .add(R.id.albumFrameLayout, mAlbumFragment)
                .commit();
        }

    }
}
