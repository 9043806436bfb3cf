package com.lantatia.apsfl.mediaPlayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.lantatia.apsfl.util.AppUtils;

/**
 * Plays a source (a MediaData or a file path) on an android.media.MediaPlayer shown on the given
 * surface. stop releases the player; playing the same source again resumes from the position
 * saved by savePosition.
 */
public class Playback {

    private MediaPlayer mediaPlayer;
    private Object source;
    private SurfaceHolder surfaceHolder;
    private boolean stopped;
    private int position;

    /**
     * With startWhenReady the player prepares in the background and starts once ready; without,
     * it prepares at once and starts.
     */
    public void play(Object source, boolean startWhenReady) {
        if (source != this.source) {
            position = 0;
        }
        stop();
        this.source = source;
        stopped = false;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(source instanceof MediaData ? ((MediaData) source).getPath() : String.valueOf(source));
            if (startWhenReady) {
                mediaPlayer.setOnPreparedListener(mp -> {
                    mp.seekTo(position);
                    mp.start();
                });
                mediaPlayer.prepareAsync();
            } else {
                mediaPlayer.prepare();
                mediaPlayer.seekTo(position);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            AppUtils.writeErrorLog("Playback", "cannot play " + source + " " + e);
            stop();
        }
    }

    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopped = true;
    }

    /**
     * Saves the current position, from which a later play of the same source resumes.
     */
    public void savePosition() {
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
    }

    public Object getSource() {
        return source;
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isStopped() {
        return stopped;
    }
}
