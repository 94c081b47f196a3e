/*
 * Stand-in for the SPlayer library (com.alex.voice, not served here): one shared MediaPlayer,
 * never null, that plays a url.
 */
package com.alex.voice;

import android.media.MediaPlayer;

import java.io.IOException;

public class SPlayer {
    private static final SPlayer INSTANCE = new SPlayer();
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public static SPlayer instance() {
        return INSTANCE;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Plays the url from its start, looping or not; it starts once prepared. */
    public void playByUrl(String url, boolean looping) throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.prepareAsync();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pause() {
        mediaPlayer.pause();
    }
}
