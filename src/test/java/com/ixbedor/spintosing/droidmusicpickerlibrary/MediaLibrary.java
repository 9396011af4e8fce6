/*
 * Gives the Robolectric test classes shared helpers. install registers MediaProvider under the
 * "media" authority, and the add methods insert rows through the application's ContentResolver and
 * return the new ids. The view helpers start the picker, run the main looper and wait for lists.
 * Tests call install before any add method, and the song ids from addSong are what addPlaylist and
 * addGenre take as members. Views are read only after idle or waitUntil, because loaders deliver
 * their results on the main looper after their background work.
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixbedor.spintosing.droidmusicpickerlibrary.Activities.PickerActivity;
import com.ixbedor.spintosing.stubs.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Fills the media provider stand-in as the platform takes values, and drives the picker's views as
 * a player would.
 */
final class MediaLibrary {

    private MediaLibrary() {
    }

    /**
     * The Robolectric application: its ContentResolver reaches the registered provider, and its
     * cache directory holds the art files.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the stand-in for the device's media provider. */
    static void install() {
        // "media" is the authority that MediaStore URIs use, so every MediaStore insert and query
        // in the tests goes to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Adds a music file; a non-null art colour gives its album a PNG of art. */
    static long addSong(String title, String artist, long artistId, String album, long albumId,
                        Integer artColor) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        // The path comes from the title, e.g. "Intro" gives /music/Intro.mp3; no file is written
        // there.
        values.put(MediaStore.Audio.Media.DATA, "/music/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        // IS_MUSIC 1 marks the row as music; the service tests add a row with 0 to check it is
        // left out.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        if (artColor != null) {
            // One file per album id, so two songs of album 70 both write art70.png and the second
            // overwrites the first.
            File art = new File(context().getCacheDir(), "art" + albumId + ".png");
            // A 4x4 solid bitmap is enough for a test to read pixel (0, 0) back and compare it
            // with the colour.
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(artColor);
            try (FileOutputStream out = new FileOutputStream(art)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Stored on the song row under the album-art column, which Song.setArtwork later reads
            // through the albums URI.
            values.put(MediaStore.Audio.AlbumColumns.ALBUM_ART, art.getPath());
        }
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    static long addPlaylist(String name, long... songIds) {
        return addGroup(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name, true, songIds);
    }

    static long addGenre(String name, long... songIds) {
        return addGroup(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, name, false, songIds);
    }

    /**
     * Playlists and genres are added the same way: one row for the group, then one member row per
     * song, in the order given.
     */
    private static long addGroup(Uri uri, String name, boolean playlist, long... songIds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        long id = insert(uri, values);
        for (int i = 0; i < songIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            // The index in songIds becomes the play order, e.g. addPlaylist("Mix", single, intro)
            // gives Single 0 and Intro 1, the order GetPlaylistSongs returns.
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            insert(playlist ? MediaStore.Audio.Playlists.Members.getContentUri("external", id)
                    : MediaStore.Audio.Genres.Members.getContentUri("external", id), member);
        }
        return id;
    }

    private static long insert(Uri uri, ContentValues values) {
        // parseId takes the numeric last segment of the returned URI; a null or non-numeric result
        // throws and fails the calling test.
        return ContentUris.parseId(context().getContentResolver().insert(uri, values));
    }

    /** Starts the picker with read access granted, as Unity does. */
    static ActivityController<PickerActivity> startPicker() {
        return startPicker(Robolectric.buildActivity(PickerActivity.class));
    }

    static ActivityController<PickerActivity> startPicker(ActivityController<PickerActivity> controller) {
        // Granting before setup lets the activity find read access at creation and build its tabs
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.setup();
        // Runs the queued work so the tabs exist before the caller looks at them.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the loaders work on other threads. */
    static void waitUntil(BooleanSupplier condition) {
        // 500 tries with 10 ms sleeps allow at least five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives the loaders' worker threads time to finish; idle alone only runs
                // what is already queued.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("The picker did not get there in time");
    }

    /** The tab fragment that the pager shows at the position. */
    static Fragment tab(PickerActivity activity, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // returns null until the pager has created that page.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + position);
    }

    /** Selects the tab, as a swipe does, and gives its view. */
    static View showTab(PickerActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.vpPager)).setCurrentItem(position);
        idle();
        return tab(activity, position).getView();
    }

    /** Presses the action bar's Up. */
    static void up(PickerActivity activity) {
        // Up arrives as the menu item android.R.id.home.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
    }

    /** Whether the row's select image shows the picked look. */
    static boolean isChecked(RecyclerView list, int row) {
        ImageView select = list.getChildAt(row).findViewById(R.id.select_image);
        // Compares the resource the drawable was created from, so any other image counts as not
        // picked.
        return shadowOf(select.getDrawable()).getCreatedFromResId() == R.drawable.ic_action_checked;
    }

    /** The rows that a list inside the view shows once it has the given number of them. */
    static RecyclerView rows(View parent, int listId, int count) {
        waitUntil(() -> {
            RecyclerView list = visibleList(parent, listId);
            // The adapter must hold the expected count first, because the list can be empty or
            // still show older data while its loader runs.
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != count) {
                return false;
            }
            // With no window there is no layout pass, so the list is measured and laid out at
            // 1080x1920 to create its row views; every row must fit for getChildCount to equal
            // count.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == count;
        });
        return visibleList(parent, listId);
    }

    private static RecyclerView visibleList(View parent, int listId) {
        RecyclerView list = parent.findViewById(listId);
        // isShown is false when the view or any parent is hidden, so a list covered by an opened
        // child list is skipped.
        return list != null && list.isShown() ? list : null;
    }
}
