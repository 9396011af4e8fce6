/*
 * Drives PickerActivity on Robolectric over a two-song library: each test opens the picker, picks
 * songs on a tab, presses Up on a top-level list and answers the Save Playlist dialog, then checks
 * Playlist.json and the PNG artwork written to the app's files directory. fillLibrary runs before
 * each test and keeps the ids of the added songs. The helpers all read the controller field, so
 * every test assigns controller before it calls pickSongs, upAndAnswer or activity().
 */
package com.ixbedor.spintosing.droidmusicpickerlibrary;

import static com.ixbedor.spintosing.droidmusicpickerlibrary.MediaLibrary.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Activities.PickerActivity;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.UnityPlaylist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavePlaylistTest {

    /**
     * Ids returned by addSong; the recreation test compares them with the activity's SongIds.
     */
    private long intro;
    private long solo;
    private ActivityController<PickerActivity> controller;

    @Before
    public void fillLibrary() throws Exception {
        install();
        // The album ids 70 and 71 differ, so the Albums tab shows two rows with one song each; the
        // colour is the artwork that saved PNGs are checked against.
        intro = addSong("Intro", "Band", 7, "First", 70, Color.RED);
        solo = addSong("Solo", "Band", 7, "Second", 71, Color.BLUE);
    }

    private PickerActivity activity() {
        return controller.get();
    }

    /** Taps the given rows of the Songs tab. */
    private void pickSongs(int... rows) {
        // Tab 3 is the Songs tab, and rows is asked for 2 rows, one per song added in fillLibrary.
        // Rows are tapped in the given order, and that order becomes the order of the saved songs.
        RecyclerView list = MediaLibrary.rows(showTab(activity(), 3), R.id.recyclerSong, 2);
        for (int row : rows) {
            list.getChildAt(row).performClick();
        }
    }

    /** Up on a top-level list, then the given button of the "Save Playlist" dialog. */
    private AlertDialog upAndAnswer(int button) {
        up(activity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // idle lets the work started by the button finish before the caller reads files or
        // activity state.
        idle();
        return dialog;
    }

    private File saved(String name) {
        return new File(context().getFilesDir(), name);
    }

    private UnityPlaylist savedPlaylist() throws Exception {
        // try-with-resources closes the reader even when Gson fails to parse the file.
        try (FileReader reader = new FileReader(saved("Playlist.json"))) {
            return new Gson().fromJson(reader, UnityPlaylist.class);
        }
    }

    @Test
    public void yesSavesThePicksWithArtworkClosesAndCallsBack() throws Exception {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] called = {false};
        // The flag is an array so that the lambda can set it.
        PickerActivity.StartActivity(unity, () -> called[0] = true);
        controller = Robolectric.buildActivity(PickerActivity.class,
                shadowOf(unity).getNextStartedActivity());
        startPicker(controller);
        // Recreating before any pick checks that a configuration change neither fires the callback
        // nor loses it: the callback still fires after destroy below.
        controller.recreate();
        assertFalse(called[0]);
        // Row 1 is Solo and row 0 is Intro, so tapping 1 and then 0 saves Solo first.
        pickSongs(1, 0);

        upAndAnswer(DialogInterface.BUTTON_POSITIVE);

        UnityPlaylist playlist = savedPlaylist();
        assertEquals("Android", playlist.DevicePlaylistName);
        assertEquals(2, playlist.Songs.size());
        assertEquals("Solo", playlist.Songs.get(0).Title);
        assertEquals("/music/Intro.mp3", playlist.Songs.get(1).PersistentId);
        // Artwork is saved as the song's getId plus .png; the first song's file must hold Solo's
        // blue colour.
        int pixel = BitmapFactory.decodeFile(saved(playlist.Songs.get(0).getId() + ".png").getPath())
                .getPixel(0, 0);
        assertEquals(Color.BLUE, pixel);
        // Yes only finishes the picker; the host is called back once the activity is destroyed,
        // not before.
        assertTrue(activity().isFinishing());
        assertFalse(called[0]);
        controller.pause().stop().destroy();
        assertTrue(called[0]);
    }

    @Test
    public void aSaveDeletesTheArtworkOfThePreviousSave() throws Exception {
        controller = startPicker();
        pickSongs(0, 1);
        upAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // Two picks give the artwork files 0.png and 1.png.
        assertTrue(saved("1.png").exists());

        controller = startPicker();
        pickSongs(1);
        upAndAnswer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, savedPlaylist().Songs.size());
        // The second save has a single song, so only 0.png may remain; 1.png from the earlier save
        // must be gone.
        assertTrue(saved("0.png").exists());
        assertFalse(saved("1.png").exists());
    }

    @Test
    public void noClosesWithoutSavingAndCancelStays() {
        controller = startPicker();
        pickSongs(0);

        // Neutral acts as Cancel: the dialog closes, but the picker stays open and keeps its pick.
        AlertDialog dialog = upAndAnswer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertFalse(activity().isFinishing());
        assertEquals(1, activity().Songs.size());

        // Negative acts as No: the picker finishes and writes no Playlist.json.
        upAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity().isFinishing());
        assertFalse(saved("Playlist.json").exists());
    }

    @Test
    public void recreationKeepsPicksAndTheOpenChildListAndCanStillSave() throws Exception {
        controller = startPicker();
        View albums = showTab(activity(), 1);
        RecyclerView list = MediaLibrary.rows(albums, R.id.recyclerAlbum, 2);
        // The checkbox image selects the whole first album, which holds Intro; the selection fills
        // Songs later, hence waitUntil.
        list.getChildAt(0).findViewById(R.id.select_image).performClick();
        waitUntil(() -> activity().Songs.size() == 1);
        // Tapping the second album's row opens its song list as a child list, which holds Solo
        // alone.
        list.getChildAt(1).performClick();
        MediaLibrary.rows(albums, R.id.recyclerSong, 1);

        controller.recreate();
        idle();

        assertEquals(Arrays.asList(intro), activity().SongIds);
        assertEquals(Arrays.asList(70L), activity().AlbumIds);
        // The tab's view is fetched again because recreation replaced the old views.
        albums = tab(activity(), 1).getView();
        RecyclerView songs = MediaLibrary.rows(albums, R.id.recyclerSong, 1);
        songs.getChildAt(0).performClick();
        // Picking a song in the child list opens nothing further, so there is still one child
        // fragment.
        assertEquals(1, tab(activity(), 1).getChildFragmentManager().getFragments().size());
        // Up first closes the child list and returns to the album list, where the first album
        // stays checked; the next Up, on the top-level list, opens the dialog.
        up(activity());
        list = MediaLibrary.rows(albums, R.id.recyclerAlbum, 2);
        assertTrue(isChecked(list, 0));

        upAndAnswer(DialogInterface.BUTTON_POSITIVE);
        UnityPlaylist playlist = savedPlaylist();
        assertEquals(2, playlist.Songs.size());
        assertEquals("Intro", playlist.Songs.get(0).Title);
        assertEquals("Solo", playlist.Songs.get(1).Title);
        assertEquals(Color.RED, BitmapFactory.decodeFile(saved("0.png").getPath()).getPixel(0, 0));
    }
}
