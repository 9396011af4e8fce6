package com.ixbedor.spintosing.droidmusicpickerlibrary.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.GenreSongsContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.PlaylistSongsContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.AsyncTasks.SongContentAsyncTaskLoader;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Constants.Consts;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments.AlbumFragment;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments.ArtistFragment;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments.BasePagingFragment;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments.GenreFragment;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments.PlaylistFragment;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Fragments.SongFragment;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Interfaces.OnMusicPickerCompletedCallback;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Album;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Artist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Genre;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Playlist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.Song;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.UnityPlaylist;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.UnitySong;
import com.ixbedor.spintosing.droidmusicpickerlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Lets the user pick songs directly or through whole albums, artists, playlists or genres. Picking
 * a group records its id and starts a loader, and the loader's songs are merged into Songs. The
 * picks can be saved as Playlist.json plus one PNG of artwork per song in the app's files
 * directory.
 */
public class PickerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<Song>> {

    private static final String TAG = "MusicPicker";

    private static final String ACTIVITY_ALBUMIDARG = "activity_albumidarg";
    private static final String ACTIVITY_ARTISTIDARG = "activity_artistidarg";
    private static final String ACTIVITY_PLAYLISTIDARG = "activity_playlistidarg";
    private static final String ACTIVITY_GENREIDARG = "activity_genreidarg";

    private static final int ALBUM_LOADER_ID = 1;
    private static final int ARTIST_LOADER_ID = 2;
    private static final int PLAYLIST_LOADER_ID = 3;
    private static final int GENRE_LOADER_ID = 4;
    // Each pick's loader id is its kind plus this step times its place in the kind's id list.
    private static final int LOADER_ID_STEP = 10;

    private static final String ALBUMIDS_ARG = "albumids_arg";
    private static final String ARTISTIDS_ARG = "artistsids_arg";
    private static final String PLAYLISTIDS_ARG = "playlistsids_arg";
    private static final String SONGIDS_ARG = "songids_arg";
    private static final String GENREIDS_ARG = "genreids_arg";
    private static final String SONGS_ARG = "songs_arg";
    public ArrayList<Song> Songs = new ArrayList<>();
    public ArrayList<Long> SongIds = new ArrayList<>();
    public ArrayList<Long> AlbumIds = new ArrayList<>();
    public ArrayList<Long> ArtistIds = new ArrayList<>();
    public ArrayList<Long> PlaylistIds = new ArrayList<>();
    public ArrayList<Long> GenreIds = new ArrayList<>();
    private MyPagerAdapter adapterViewPager;
    private static OnMusicPickerCompletedCallback mOnMusicPickerCompletedCallback;

    /**
     * The callback is static and is set after startActivity returns. The activity instance never
     * receives it directly and reads it from the class field.
     */
    public static void StartActivity(Activity callingActivity, OnMusicPickerCompletedCallback listener){

        Intent startIntent = new Intent(callingActivity, PickerActivity.class);
        callingActivity.startActivity(startIntent);
        mOnMusicPickerCompletedCallback = listener;
    }

    @Override
    protected void onDestroy() {
        // onSuccess fires once the picker closes, whether the user saved, chose No, or left with
        // back, but not when it is only recreated. The callback is then let go.
        if (mOnMusicPickerCompletedCallback != null && isFinishing()){
            mOnMusicPickerCompletedCallback.onSuccess();
            mOnMusicPickerCompletedCallback = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picker);

        // Show the Action Bar back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get and set up View Pager
        if (isReadStorageAllowed()) {
            // The pager and its fragments are built only once read access is granted. Otherwise
            // onRequestPermissionsResult builds them later.
            setupViewPager();
        } else {
            requestStoragePermission();
        }
    }

    private void setupViewPager() {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager vpPager = findViewById(R.id.vpPager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        // Setup tab layout to use View Pager
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(vpPager);

        vpPager.addOnPageChangeListener(new FragmentOnPageChangeListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //We are calling this method to check the permission status
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    private static final int STORAGE_PERMISSION_CODE = 213;
    private void requestStoragePermission(){
        // The rationale toast appears only after an earlier denial. The request itself is always
        // made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            //If the user has denied the permission previously your code will come to this block
            Toast.makeText(this, "Please allow Sing To Spin access to your music collection, so we can play your music in the app", Toast.LENGTH_SHORT).show();
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if(requestCode == STORAGE_PERMISSION_CODE){

            //If permission is granted
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                setupViewPager();
            }else{
                //Displaying another toast if permission is not granted and close this activity
                Toast.makeText(this,"You denied access to the music library. Closing",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    // Storing arraylists
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The picked songs and the id lists are kept as JSON strings. A song's artwork is left
        // out and loaded again on restore.
        super.onSaveInstanceState(savedInstanceState);

        // Save the song id list
        String json = new Gson().toJson(SongIds);
        savedInstanceState.putString(SONGIDS_ARG, json);

        // Save the album id list
        json = new Gson().toJson(AlbumIds);
        savedInstanceState.putString(ALBUMIDS_ARG, json);

        // Save the artist id list
        json = new Gson().toJson(ArtistIds);
        savedInstanceState.putString(ARTISTIDS_ARG, json);

        // Save the playlist id list
        json = new Gson().toJson(PlaylistIds);
        savedInstanceState.putString(PLAYLISTIDS_ARG, json);

        // Save the genre id list
        json = new Gson().toJson(GenreIds);
        savedInstanceState.putString(GENREIDS_ARG, json);

        // Save the picked songs
        json = new Gson().toJson(Songs);
        savedInstanceState.putString(SONGS_ARG, json);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the id lists

        Gson gson = new Gson();
        String json = savedInstanceState.getString(SONGIDS_ARG);
        // The TypeToken carries the generic type ArrayList<Long> past erasure. Without it Gson
        // would not know the element type and would not produce Long values.
        java.lang.reflect.Type type = new TypeToken <ArrayList<Long>>() {
        }.getType();
        SongIds = gson.fromJson(json, type);

        gson = new Gson();
        json = savedInstanceState.getString(ALBUMIDS_ARG);
        type = new TypeToken <ArrayList<Long>>() {
        }.getType();
        AlbumIds = gson.fromJson(json, type);

        gson = new Gson();
        json = savedInstanceState.getString(ARTISTIDS_ARG);
        type = new TypeToken <ArrayList<Long>>() {
        }.getType();
        ArtistIds = gson.fromJson(json, type);

        gson = new Gson();
        json = savedInstanceState.getString(PLAYLISTIDS_ARG);
        type = new TypeToken <ArrayList<Long>>() {
        }.getType();
        PlaylistIds = gson.fromJson(json, type);

        gson = new Gson();
        json = savedInstanceState.getString(GENREIDS_ARG);
        type = new TypeToken <ArrayList<Long>>() {
        }.getType();
        GenreIds = gson.fromJson(json, type);

        json = savedInstanceState.getString(SONGS_ARG);
        type = new TypeToken <ArrayList<Song>>() {
        }.getType();
        Songs = gson.fromJson(json, type);
        for (Song song : Songs) {
            song.setArtwork(this);
        }

        // Group loads still running when the activity was recreated deliver their songs here.
        int loaderIdLimit = LOADER_ID_STEP * (AlbumIds.size() + ArtistIds.size() + PlaylistIds.size()
                + GenreIds.size() + 1);
        for (int id = 0; id < loaderIdLimit; id++) {
            if (getSupportLoaderManager().getLoader(id) != null) {
                getSupportLoaderManager().initLoader(id, null, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This broadcasts after super.onBackPressed, which may already have begun finishing the
        // activity. Receivers must register for Consts.ONBACKPRESSED_BROADCAST.
        sendOnBackPressedMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button does not finish the activity here. It only broadcasts, and the
                // listening fragment decides what to do.
                sendOnBackPressedMessage();
                break;

            default:
                // Do nothing
                break;
        }

        // Returning true marks every menu item as handled, including unknown ones.
        return true;
    }

    private void sendOnBackPressedMessage() {

        // Tell the fragment once it loads that the back button was pressed.
        Log.d(TAG, "Broadcasting on back pressed message");
        Intent intent = new Intent(Consts.ONBACKPRESSED_BROADCAST);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void AddSongToList(Song song) {
        // contains relies on Song.equals, so a duplicate is caught only as far as equals defines
        // one.
        if (!Songs.contains(song)) {
            Songs.add(song);
            Log.d(TAG, "Adding songId " + song.getId() + " to song list");

            // SongIds is checked separately, so an id already present, for example from restored
            // state, is not added twice.
            if (!SongIds.contains(song.getId())) {
                SongIds.add(song.getId());
                Log.d(TAG, "Adding songId " + song.getId() + " to songId list");
            }
        } else {
            Log.d(TAG, "Song already in list, so not added");
        }
    }

    public void AddAlbumToList(Album album) {

        // The id is recorded before its songs arrive, so a second pick of the same album does
        // nothing even while the first load is still running.
        if (!AlbumIds.contains(album.getId())) {
            AlbumIds.add(album.getId());

            // Setup arguments to the song loader to get the songs at the given album
            Bundle argBundle = new Bundle();
            argBundle.putLong(ACTIVITY_ALBUMIDARG, album.getId());

            // Each pick gets its own loader, so a pick made while another is loading loses nothing.
            getSupportLoaderManager().restartLoader(ALBUM_LOADER_ID + LOADER_ID_STEP * AlbumIds.size(), argBundle, this);

        } else {
            Log.d(TAG, "Album already in list, so not added");
        }
    }

    public void AddArtistToList(Artist artist) {
        if (!ArtistIds.contains(artist.getId())) {
            ArtistIds.add(artist.getId());

            // Setup arguments to the song loader to get the songs of the given artist
            Bundle argBundle = new Bundle();
            argBundle.putLong(ACTIVITY_ARTISTIDARG, artist.getId());

            // Each pick gets its own loader, so a pick made while another is loading loses nothing.
            getSupportLoaderManager().restartLoader(ARTIST_LOADER_ID + LOADER_ID_STEP * ArtistIds.size(), argBundle, this);
        } else {
            Log.d(TAG, "Artist already in list, so not added");
        }
    }

    public void AddPlaylistToList(Playlist playlist) {
        if (!PlaylistIds.contains(playlist.getId())) {
            PlaylistIds.add(playlist.getId());

            // Setup arguments to the song loader to get the songs in the given playlist
            Bundle argBundle = new Bundle();
            argBundle.putLong(ACTIVITY_PLAYLISTIDARG, playlist.getId());

            // Each pick gets its own loader, so a pick made while another is loading loses nothing.
            getSupportLoaderManager().restartLoader(PLAYLIST_LOADER_ID + LOADER_ID_STEP * PlaylistIds.size(), argBundle, this);
        } else {
            Log.d(TAG, "Playlist already in list, so not added");
        }
    }

    public void AddGenreToList(Genre genre) {
        if (!GenreIds.contains(genre.getId())) {
            GenreIds.add(genre.getId());

            // Setup arguments to the song loader to get the songs of the given genre
            Bundle argBundle = new Bundle();
            argBundle.putLong(ACTIVITY_GENREIDARG, genre.getId());

            // Each pick gets its own loader, so a pick made while another is loading loses nothing.
            getSupportLoaderManager().restartLoader(GENRE_LOADER_ID + LOADER_ID_STEP * GenreIds.size(), argBundle, this);
        } else {
            Log.d(TAG, "Playlist already in list, so not added");
        }
    }

    @Override
    public Loader<ArrayList<Song>> onCreateLoader(int id, Bundle args) {

        // The id modulo the step is the kind of group. An id of another kind returns null.
        Loader<ArrayList<Song>> loader = null;

        switch (id % LOADER_ID_STEP) {
            case ALBUM_LOADER_ID:
                // SongContentAsyncTaskLoader takes an album id and an artist id. The one not in
                // use is passed as 0.
                loader = new SongContentAsyncTaskLoader(this, args.getLong(ACTIVITY_ALBUMIDARG), 0);
                break;
            case ARTIST_LOADER_ID:
                loader = new SongContentAsyncTaskLoader(this, 0, args.getLong(ACTIVITY_ARTISTIDARG));
                break;
            case PLAYLIST_LOADER_ID:
                loader = new PlaylistSongsContentAsyncTaskLoader(this, args.getLong(ACTIVITY_PLAYLISTIDARG));
                break;
            case GENRE_LOADER_ID:
                loader = new GenreSongsContentAsyncTaskLoader(this, args.getLong(ACTIVITY_GENREIDARG));
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Song>> loader, ArrayList<Song> songs) {

        // A null result is ignored. Each loaded song goes through AddSongToList, so songs reached
        // through overlapping groups are added only once.
        if (songs != null) {

            Log.d(TAG, "Retrieved mSongs for album or artist, added to PickerActivity.mSongs");
            // Add each loaded song to the song list
            for (Song s : songs)
                AddSongToList(s);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Song>> loader) {
        Log.d(TAG, "Song Loader reset in PickerActivity - during loading mSongs for album or artist");
    }

    /**
     * Keeps one instance of each tab fragment, created up front. The list position is the tab
     * position used by getItem, getPageTitle and SetActive.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<BasePagingFragment> mFragments = new ArrayList<>();

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            BasePagingFragment fragment = (BasePagingFragment) this.getItem(position);
            return fragment.Title;
        }

        /**
         * After recreation the pager reuses the restored fragments instead of calling getItem, so
         * they take the places of the new ones here, with their active flag.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BasePagingFragment fragment = (BasePagingFragment) super.instantiateItem(container, position);
            fragment.setIsActivePage(mFragments.get(position).getIsActivePage());
            mFragments.set(position, fragment);
            return fragment;
        }

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            // Tab order is Playlist, Album, Artist, Song, Genre. Changing this order changes which
            // fragment starts as active.
            mFragments.add(PlaylistFragment.newInstance());
            mFragments.add(AlbumFragment.newInstance());
            mFragments.add(ArtistFragment.newInstance());
            mFragments.add(SongFragment.newInstance());
            mFragments.add(GenreFragment.newInstance());

            // onPageSelected is not called for the initial page, so page 0 is marked active here.
            mFragments.get(0).setIsActivePage(true);
        }

        /**
         * Leaves exactly one fragment active: the one at newCurrent. Any position outside the list
         * deactivates all of them.
         */
        public void SetActive(int newCurrent) {

            for (int i = 0; i < mFragments.size(); i++) {
                if (i == newCurrent) {
                    mFragments.get(i).setIsActivePage(true);
                } else {
                    mFragments.get(i).setIsActivePage(false);
                }
            }
        }
    }

    public class FragmentOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            adapterViewPager.SetActive(position);
        }
    }

    public void ConfirmSaveJsonPlaylist() {
        // Yes saves and closes, No closes without saving, and Cancel only dismisses the dialog and
        // stays in the picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Save Playlist");
        builder.setMessage("Save Spin To Sing Playlist?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveJsonPlaylist();
            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitWithoutSavingJsonPlaylist();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void exitWithoutSavingJsonPlaylist() {
        Log.d(TAG, "Exiting without saving json playlist");
        finish();
    }

    private void saveJsonPlaylist() {

        // This must run before Playlist.json is rewritten below. It reads the previous file to
        // find which artwork files the last save wrote.
        deleteExistingAlbumArtwork();

        Log.d(TAG, "saving song list to json");
        UnityPlaylist unityPlaylist = new UnityPlaylist();
        unityPlaylist.DevicePlaylistName = "Android";

        ArrayList<UnitySong> unitySongs = new ArrayList<>();

        for (int i = 0; i < Songs.size(); i++) {
            // One UnitySong is added per iteration, so unitySongs.get(i) is the entry for
            // Songs.get(i).
            unitySongs.add(UnitySong.createFromSong(Songs.get(i), i));

            FileOutputStream out = null;
            try {
                Log.d(TAG, "Writing album art to " + getFilesDir() + "/" + unitySongs.get(i).getId() + ".png");
                // The artwork file is named after the UnitySong id, e.g. id 42 gives
                // <filesDir>/42.png. deleteExistingAlbumArtwork rebuilds the same name from the
                // saved playlist.
                out = new FileOutputStream(getFilesDir()+"/"+unitySongs.get(i).getId()+".png");
                // PNG is lossless, so the quality value 100 has no effect. Any exception here is
                // caught, and the song keeps its playlist entry without an image.
                Songs.get(i).getArtwork().compress(Bitmap.CompressFormat.PNG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(out != null) {
                        out.close();
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        unityPlaylist.Songs = unitySongs;

        String json = new Gson().toJson(unityPlaylist);

        try {
            // This path is the same file that openFileOutput("Playlist.json") writes in
            // getFilesDir.
            File file = new File(getFilesDir() + "/" + "Playlist.json");
            if (file.exists()) {
                file.delete();
            }

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("Playlist.json", Context.MODE_PRIVATE));
            outputStreamWriter.write(json);
            outputStreamWriter.close();
            Log.d(TAG, "JSON File exported successfully");
        } catch (IOException e) {
            // A failed write is only logged, and the picker still closes below.
            Log.e("Exception", "File write failed: " + e.toString());
        }
        finish();
    }

    private void deleteExistingAlbumArtwork() {
        Log.d(TAG, "deleting existing album artwork");
        Gson gson = new Gson();
        UnityPlaylist u;
        try {
            // If no playlist was saved before, FileNotFoundException is logged and no artwork is
            // deleted.
            JsonReader reader = new JsonReader(new FileReader(getFilesDir() + "/Playlist.json"));
            u = gson.fromJson(reader, UnityPlaylist.class);
            reader.close();

            Log.d(TAG, "Found "+ u.Songs.size() +" songs in unity playlist, deleting album art");

            for (int i=0; i < u.Songs.size(); i++) {
                // This name must match the one saveJsonPlaylist writes: <filesDir>/<song id>.png.
                File fDelete = new File(getFilesDir() + "/" + u.Songs.get(i).getId() + ".png");

                Log.d(TAG, "Deleting " + getFilesDir() + "/" + u.Songs.get(i).getId() + ".png");
                if (fDelete.exists()) {
                    boolean deleted = fDelete.delete();
                    if (deleted)
                    {
                        Log.d(TAG, "File Deleted OK");
                    }
                    else
                    {
                        Log.d(TAG, "File not deleted");
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Exception", "Couldn't read playlist file: " + e.toString());
        }
    }
}
