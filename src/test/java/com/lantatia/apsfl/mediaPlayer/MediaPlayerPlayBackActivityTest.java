/*
 * Plays a movie in MediaPlayerPlayBackActivity and follows its controller fragment. The controller
 * hides after 4 s of playback, a DPAD_CENTER release brings it back, and it stays shown while the
 * movie is paused. Stopping the activity stops playback and restarting it plays again. Back first
 * hides the controller and then finishes with RESULT_OK.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerPlayBackActivityTest {

    @Test
    public void playsItsMovieWithAControllerThatHidesWhilePlaying() throws Exception {
        UsbFolder usb = new UsbFolder("movie.mp4");
        ActivityController<MediaPlayerPlayBackActivity> controller = Robolectric.buildActivity(MediaPlayerPlayBackActivity.class,
                new Intent().putExtra(MediaPlayerPlayBackActivity.EXTRA_MOVIE, usb.media("movie.mp4"))).setup();
        MediaPlayerPlayBackActivity player = controller.get();
        // Reuses the video test's helper to create the surface and let the player prepare.
        MediaPlayerVideoActivityTest.showSurface(player, R.id.video_surface);
        Playback playback = player.getPlayback();
        assertTrue(playback.isPlaying());

        Fragment controls = player.getSupportFragmentManager().findFragmentById(R.id.controller);
        assertTrue(controls.isVisible());
        // While the movie plays, 4 s of idle time hides the controller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(controls.isVisible());

        // Releasing DPAD_CENTER shows the controller again, and its play/pause button then pauses
        // the movie.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        controls.getView().findViewById(R.id.controller_play_pause).performClick();
        assertFalse(playback.isPlaying());
        // The movie is paused, so after 4 s the controller is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(controls.isVisible());

        // Pausing and stopping the activity stops playback; restarting and resuming plays it
        // again.
        controller.pause().stop();
        assertTrue(playback.isStopped());
        controller.restart().resume();
        assertTrue(playback.isPlaying());

        // Back hides the controller of a paused movie, then leaves.
        controls.getView().findViewById(R.id.controller_play_pause).performClick();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playback.isPlaying());
        assertTrue(controls.isVisible());
        // The first Back press and release hides the controller and leaves the activity open.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controls.isVisible());
        assertFalse(player.isFinishing());
        // A second Back, with the controller hidden, finishes the activity.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }
}
