/*
 * Robolectric tests of AudioPlayBackActivity, started with an intent carrying a MediaData under
 * "Object". The helpers read the activity's private fields by reflection: currentPosition,
 * itemsList, mediaPlayer, handler and runnable. The first test steps through the songs with
 * previous and next, checks repeat on completion, and checks that shuffle keeps the current song
 * and turning it off restores the original order. The second test drives the lifecycle to destroy
 * and checks that the player reaches END and that no runnable is left pending. Each test pauses
 * the Choreographer shadow before building the activity.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.Intent;
import android.media.MediaPlayer;

import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayBackActivityTest {

    private AudioPlayBackActivity player;

    private int position() {
        return ReflectionHelpers.getField(player, "currentPosition");
    }

    private String playing() {
        ArrayList<MediaData> list = ReflectionHelpers.getField(player, "itemsList");
        // Maps the current index into itemsList to get the name of the song now selected.
        return list.get(position()).getName();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // UsbFolder.step runs after every click, before the caller asserts.
        UsbFolder.step();
    }

    @Test
    public void stepsRoundTheSongsRepeatsAndShuffles() throws Exception {
        ShadowChoreographer.setPaused(true);
        UsbFolder usb = new UsbFolder("a.mp3", "b.mp3", "c.mp3", "d.mp3", "e.mp3");
        player = Robolectric.buildActivity(AudioPlayBackActivity.class,
                new Intent().putExtra("Object", usb.media("b.mp3"))).setup().get();
        // Waits until currentPosition is non-negative, meaning the starting song has been placed
        // in the list.
        UsbFolder.waitFor(() -> position() >= 0);
        assertEquals("b.mp3", playing());
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        assertNotNull(player.findViewById(R.id.currentPlayingImage).getAnimation());

        // Copies the list order before any shuffle, so it can be compared once shuffle is turned
        // off.
        ArrayList<MediaData> order = new ArrayList<>(ReflectionHelpers.<ArrayList<MediaData>>getField(player, "itemsList"));
        int start = position();
        click(R.id.media_previous);
        click(R.id.media_previous);
        // Two previous steps wrap modulo the list size. With five songs and a start of 1, (1 + 5 -
        // 2) % 5 = 4.
        assertEquals((start + order.size() - 2) % order.size(), position());
        // One next per song makes a full circle back to the same index.
        for (int i = 0; i < order.size(); i++) {
            click(R.id.media_next);
        }
        assertEquals((start + order.size() - 2) % order.size(), position());
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer").isPlaying());

        // With repeat on, a completion replays the same song. The second click turns repeat off,
        // and the next completion moves to another song.
        click(R.id.media_repeat);
        String song = playing();
        player.onCompletion(ReflectionHelpers.getField(player, "mediaPlayer"));
        assertEquals(song, playing());
        click(R.id.media_repeat);
        player.onCompletion(ReflectionHelpers.getField(player, "mediaPlayer"));
        assertNotEquals(song, playing());

        song = playing();
        // Turning shuffle on keeps the current song; turning it off restores the saved order and
        // still keeps that song.
        click(R.id.media_shuffle);
        assertEquals(song, playing());
        click(R.id.media_shuffle);
        assertEquals(order, ReflectionHelpers.getField(player, "itemsList"));
        assertEquals(song, playing());
    }

    @Test
    public void aScreenDestroyedByTheSystemReleasesItsPlayerAndStopsTicking() throws Exception {
        ShadowChoreographer.setPaused(true);
        UsbFolder usb = new UsbFolder("a.mp3");
        ActivityController<AudioPlayBackActivity> controller = Robolectric.buildActivity(AudioPlayBackActivity.class,
                new Intent().putExtra("Object", usb.media("a.mp3"))).setup();
        player = controller.get();
        UsbFolder.step();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());

        controller.pause().stop().destroy();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        // After destroy, the handler holds no pending callback for the activity's runnable.
        assertFalse(ReflectionHelpers.<android.os.Handler>getField(player, "handler")
                .hasCallbacks(ReflectionHelpers.getField(player, "runnable")));
    }
}
