package com.ixbedor.spintosing.droidmusicplayerlibrary;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Manages the playing songs
 */
public class MusicManager {
    private static final String TAG = "MusicManager";
    private MediaPlayer mMediaPlayer;
    private float mSeekTime;

    /* Static 'constructor.' */
    public static MusicManager NewInstance() {
        return new MusicManager();
    }

    public void Play(String persistentId, float seekTime) {
        // Stored in milliseconds to match MediaPlayer positions, so seekTime 5 becomes 5000. This
        // is updated even when the call below starts nothing.
        mSeekTime = seekTime * 1000;

        Log.d(TAG, "Playing Audio File Id " + persistentId);

        if (mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }

        try {
            // A call made while audio is already playing, or with a null or empty id, changes only
            // the seek step. The reset lets a player whose song has ended or failed take the new
            // one.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && persistentId != null && !persistentId.isEmpty()) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(persistentId);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            // An unreadable file is only logged, and the caller gets no signal.
            Log.d(TAG, "IO Exception reading file " + persistentId);
        }
    }

    public void Stop() {
        Log.d(TAG, "Stop playing audio");
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Also released after a song has ended or failed.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns whether or not this song can be seeked forward in playback time.
     * @return Whether or not this song can be seeked forward in playback time.
     */
    public boolean CanSeek(float timeLeftInPerformance) {
        boolean seek = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int songDuration = mMediaPlayer.getDuration();
            int currentPlaybackTime = mMediaPlayer.getCurrentPosition();
            int remainingPlaybackTime = songDuration - currentPlaybackTime;
            int neededPlaybackTime = (int)mSeekTime;
            int desiredPlaybackTime = (int)(timeLeftInPerformance*1000);
            // Example: a duration of 200000 ms at position 150000 leaves 50000. A 10000 ms step
            // plus 30 s still wanted (30000) needs more than 40000, so seeking is allowed.
            seek = remainingPlaybackTime > (neededPlaybackTime + desiredPlaybackTime);
        }
        return seek;
    }

    /**
     * Returns the duration of the song in seconds, 0 if it's not playing
     * @return the duration in whole seconds
     */
    public double SongDuration() {
        double duration = 0;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int milliseconds = mMediaPlayer.getDuration();
            // Integer division happens before widening to double, so 215999 ms gives 215.0.
            duration = milliseconds / 1000;
        }

        return duration;
    }

    /**
     * Returns the current playback time of the song in seconds, 0 if it's not playing
     * @return the current playback time in whole seconds
     */
    public double SongCurrentTime() {
        double currentTime = 0;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int milliseconds = mMediaPlayer.getCurrentPosition();
            currentTime = milliseconds / 1000;
        }

        return currentTime;
    }

    public void Seek(float timeLeftInPerformance) {
        if (CanSeek(timeLeftInPerformance)) {
            // Jumps ahead by the step given to Play. This happens only when the rest of the song
            // after the jump would still exceed the time left in the performance.
            int newPlaybackTime = mMediaPlayer.getCurrentPosition() + (int)mSeekTime;
            Log.d(TAG, "New playback time " + newPlaybackTime);
            mMediaPlayer.seekTo(newPlaybackTime);
        }
    }
}
