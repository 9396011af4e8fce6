package com.ixbedor.spintosing.droidmusicpickerlibrary;

import static com.ixbedor.spintosing.droidmusicpickerlibrary.MediaLibrary.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Activities.PickerActivity;
import com.ixbedor.spintosing.droidmusicpickerlibrary.Models.UnityPlaylist;
import com.ixbedor.spintosing.droidmusicplayerlibrary.MusicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: does what the Unity game does with the library, on Robolectric. It puts a few songs
 * on the "device", opens the picker, picks one song and saves as a player would, and when the
 * picker calls back it reads Playlist.json and plays the saved song with MusicManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void pickSaveAndPlay() throws Exception {
        install();
        addSong("Intro", "Band", 7, "First", 70, Color.RED);
        addSong("Solo", "Band", 7, "Second", 71, Color.BLUE);
        // The device's decoder: Robolectric's MediaPlayer plays what it has media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/Intro.mp3"), new ShadowMediaPlayer.MediaInfo(215_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/Solo.mp3"), new ShadowMediaPlayer.MediaInfo(187_000, 0));

        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicManager musicManager = MusicManager.NewInstance();
        boolean[] calledBack = {false};
        PickerActivity.StartActivity(unity, () -> {
            calledBack[0] = true;
            try {
                String json = new String(Files.readAllBytes(new File(unity.getFilesDir(), "Playlist.json").toPath()));
                System.out.println("Playlist.json: " + json);
                UnityPlaylist playlist = new Gson().fromJson(json, UnityPlaylist.class);
                musicManager.Play(playlist.Songs.get(0).PersistentId, 10);
                System.out.println("Playing " + playlist.Songs.get(0).Title + ", "
                        + (long) musicManager.SongDuration() + " s long");
                musicManager.Stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The player: opens the Songs tab, taps the second song, presses Up and answers Yes.
        ActivityController<PickerActivity> picker = startPicker(
                Robolectric.buildActivity(PickerActivity.class, shadowOf(unity).getNextStartedActivity()));
        RecyclerView songs = rows(showTab(picker.get(), 3), R.id.recyclerSong, 2);
        songs.getChildAt(1).performClick();
        up(picker.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Android closes the finished picker, which hands control back to Unity.
        picker.pause().stop().destroy();
        assertTrue("The picker did not call Unity back", calledBack[0]);
    }
}
