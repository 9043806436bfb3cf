/*
 * Base activity whose onCreate gets a PlaybackManager for itself and takes a new Playback from it;
 * subclasses reach it through mediaPlayer or getPlayback(), both null before super.onCreate.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public abstract class PlaybackBaseActivity extends FragmentActivity {

    Playback mediaPlayer;
    PlaybackManager playbackManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackManager = PlaybackManager.getInstance(this);
        mediaPlayer = playbackManager.getMediaPlayer();
    }

    public Playback getPlayback() { return mediaPlayer; }
}
