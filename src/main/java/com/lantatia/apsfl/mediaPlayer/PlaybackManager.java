/*
 * getInstance builds a new manager on each call, holding the context only weakly, and
 * getMediaPlayer returns a new Playback each time, so callers share no player.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.Context;

import java.lang.ref.WeakReference;

public class PlaybackManager {
    private WeakReference<Context> contextWeakReference;

    private PlaybackManager(Context context) {

        contextWeakReference = new WeakReference<Context>(context);
    }

    public static PlaybackManager getInstance(Context context) {
        return new PlaybackManager(context);
    }

    public Playback getMediaPlayer() {
        return new Playback();
    }
}
