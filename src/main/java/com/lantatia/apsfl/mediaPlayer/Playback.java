package com.lantatia.apsfl.mediaPlayer;

import android.view.SurfaceHolder;

/**
 * Every method is empty: getSource returns null, and isPlaying and isStopped are always false.
 */
public class Playback {

    public void play(Object source, boolean startWhenReady) { }

    public void play() { }

    public void pause() { }

    public void stop() { }

    public void getCurrentPosition() { }

    public Object getSource() { return null; }

    public void setDisplay(SurfaceHolder surfaceHolder) { }

    public boolean isPlaying() { return false; }

    public boolean isStopped() { return false;}
}
