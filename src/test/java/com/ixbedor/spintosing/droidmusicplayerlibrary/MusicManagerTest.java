/*
 * Checks MusicManager against Robolectric's MediaPlayer shadow. Each test registers a 100 s song
 * and a 50 s song, then drives Play, Seek, CanSeek, SongDuration, SongCurrentTime and Stop,
 * advancing the main looper to let time pass. The assertions read times in whole seconds and show
 * how Seek and CanSeek weigh their argument together with the step given to Play.
 */
package com.ixbedor.spintosing.droidmusicplayerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {

    private static final String SONG = "/music/Intro.mp3";
    private static final String OTHER_SONG = "/music/Outro.mp3";

    /**
     * A new manager for every test, since JUnit creates a new instance for each test method.
     */
    private final MusicManager mManager = MusicManager.NewInstance();

    @Before
    public void registerSongs() {
        // MediaInfo takes the duration in ms and a preparation delay of zero, so a song is ready
        // as soon as it is played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(100_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OTHER_SONG), new ShadowMediaPlayer.MediaInfo(50_000, 0));
    }

    private static void play(long millis) {
        // Advances the main looper's clock, which the shadow player counts as play time; a value
        // of 0 only runs pending tasks such as a queued seek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsASongAndSeeksAheadByTheStep() {
        assertEquals(0, mManager.SongDuration(), 0);

        mManager.Play(SONG, 10);
        play(2_500);
        assertEquals(100, mManager.SongDuration(), 0);
        // After 2.5 s of play the time reads 2, so it is reported in whole seconds.
        assertEquals(2, mManager.SongCurrentTime(), 0);

        mManager.Seek(30);
        play(0);
        // From 2 s the seek lands on 12 s, one step of 10 further, not on 30 s.
        assertEquals(12, mManager.SongCurrentTime(), 0);
    }

    @Test
    public void seeksOnlyWhileMoreThanTheTimeLeftWouldRemainAfterTheStep() {
        mManager.Play(SONG, 10);
        // The song is 100 s long, at 0 s with a step of 10: 0 + 10 + 89.9 stays below 100 and is
        // allowed, while 90 reaches 100 exactly and is refused.
        assertTrue(mManager.CanSeek(89.9f));
        assertFalse(mManager.CanSeek(90));

        mManager.Seek(90);
        play(0);
        // A refused seek leaves the position at 0.
        assertEquals(0, mManager.SongCurrentTime(), 0);
    }

    @Test
    public void aSecondPlayChangesOnlyTheStepAndNoPathPlaysNothing() {
        mManager.Play("", 10);
        mManager.Play(null, 10);
        assertEquals(0, mManager.SongDuration(), 0);

        mManager.Play(SONG, 10);
        mManager.Play(OTHER_SONG, 20);
        // The second Play keeps the first, 100 s song and only takes its step of 20, which the
        // next seek moves by.
        assertEquals(100, mManager.SongDuration(), 0);
        mManager.Seek(0);
        play(0);
        assertEquals(20, mManager.SongCurrentTime(), 0);
    }

    @Test
    public void stopEndsPlaybackAndALaterPlayStartsAgain() {
        mManager.Play(SONG, 10);
        mManager.Stop();
        // After Stop nothing plays, so the duration reads 0 and no seek is allowed.
        assertEquals(0, mManager.SongDuration(), 0);
        assertFalse(mManager.CanSeek(0));

        mManager.Play(OTHER_SONG, 10);
        assertEquals(50, mManager.SongDuration(), 0);
    }

    @Test
    public void aSongPlaysAfterThePreviousOneHasEndedOrFailedAsOnTheDevice() {
        // EMULATE makes the shadow player report errors for calls made in invalid states, as a
        // device does, so reusing an ended or failed player fails here.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.MediaInfo unreadable = new ShadowMediaPlayer.MediaInfo(100_000, 0);
        // This song fails 1 s after it starts, with an I/O error.
        unreadable.scheduleErrorAtOffset(1_000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/Unreadable.mp3"), unreadable);
        mManager.Play("/music/Unreadable.mp3", 10);
        play(2_000);

        mManager.Play(OTHER_SONG, 10);
        // 60 s passes the 50 s end of OTHER_SONG, so the next Play comes after a completed song.
        play(60_000);
        mManager.Play(SONG, 10);
        assertEquals(100, mManager.SongDuration(), 0);

        play(120_000);
        mManager.Stop();
        mManager.Play(OTHER_SONG, 10);
        assertEquals(50, mManager.SongDuration(), 0);
    }
}
