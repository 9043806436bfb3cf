/*
 * Drives MediaPlayerVideoActivity with a "MOVIE" extra. One test covers play/pause, seeking, the
 * repeat toggle and Back finishing with RESULT_OK; the other checks that a destroyed screen leaves
 * its player in END. showSurface is shared with MediaPlayerPlayBackActivityTest.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerVideoActivityTest {

    /** Lets the surface appear, as the window would, and the player prepare. */
    static void showSurface(Activity activity, int surfaceId) {
        SurfaceView surface = activity.findViewById(surfaceId);
        // Calls surfaceCreated on every callback registered with the fake holder, then idles the
        // main looper so queued work runs.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesSeeksAndRepeatsTheMovie() throws Exception {
        UsbFolder usb = new UsbFolder("v.mp4");
        MediaPlayerVideoActivity player = Robolectric.buildActivity(MediaPlayerVideoActivity.class,
                new Intent().putExtra("MOVIE", usb.media("v.mp4"))).setup().get();
        showSurface(player, R.id.video_surface_media_playback);

        assertTrue(player.mediaPlayer.isPlaying());
        // The end-time label reads 01:00, the one-minute duration in mm:ss form.
        assertEquals("01:00", ((TextView) player.findViewById(R.id.end_time)).getText().toString());
        player.findViewById(R.id.media_play_pause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.media_play_pause).performClick();
        assertTrue(player.mediaPlayer.isPlaying());

        // Next seeks forward to about 10000 ms, and rewind returns to about 0, each within 500 ms.
        player.findViewById(R.id.media_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, player.mediaPlayer.getCurrentPosition(), 500);
        player.findViewById(R.id.media_rewind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.mediaPlayer.getCurrentPosition(), 500);

        // Each repeat click toggles looping, first on and then off.
        player.findViewById(R.id.media_repeat).performClick();
        assertTrue(player.mediaPlayer.isLooping());
        player.findViewById(R.id.media_repeat).performClick();
        assertFalse(player.mediaPlayer.isLooping());

        // Back finishes the screen with RESULT_OK.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void aScreenDestroyedByTheSystemReleasesItsPlayer() throws Exception {
        UsbFolder usb = new UsbFolder("v.mp4");
        ActivityController<MediaPlayerVideoActivity> controller = Robolectric.buildActivity(MediaPlayerVideoActivity.class,
                new Intent().putExtra("MOVIE", usb.media("v.mp4"))).setup();
        showSurface(controller.get(), R.id.video_surface_media_playback);
        assertTrue(controller.get().mediaPlayer.isPlaying());

        // Taking the lifecycle through to destroy must release the player, leaving its shadow in
        // END.
        controller.pause().stop().destroy();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().mediaPlayer).getState());
    }
}
