/*
 * Checks that MusicActivity lists and plays songs from a temporary folder set as USBManager's USB
 * path. The grid shows 30 tiles per page, remote keys move the highlight across pages, and ENTER
 * plays the highlighted song. An eject broadcast after the path is cleared must close the screen.
 * Without a path, the empty view must show while the activity stays open.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;

import com.lantatia.apsfl.usb.MountBroadcast;
import com.lantatia.apsfl.usb.USBManager;
import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    private MusicActivity music;

    /**
     * Sends every press straight to onKeyDown, then idles once so posted view changes are applied.
     */
    private void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            music.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts only the grid children whose visibility is VISIBLE.
     */
    private int visibleTiles() {
        GridLayout grid = music.findViewById(R.id.musicListGrid);
        int visible = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            visible += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void pagesThroughThirtyFiveSongsAndPlaysTheHighlightedOne() throws Exception {
        File usb = Files.createTempDirectory("usb").toFile();
        new File(usb, "album").mkdirs();
        // Songs 0 to 19 sit at the top level and 20 to 34 in album, so a subfolder must be scanned
        // too. cover.jpg must be left out, since exactly 35 songs are expected.
        for (int i = 0; i < 35; i++) {
            Files.write(new File(usb, (i < 20 ? "" : "album/") + "song" + i + ".mp3").toPath(), new byte[]{1});
        }
        Files.write(new File(usb, "cover.jpg").toPath(), new byte[]{1});
        USBManager.getInstance().setUSBPath(usb.getPath());
        // Every source reports a 60000 ms length, so the shadow MediaPlayer can prepare and play
        // it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // The scan finishes asynchronously; this waits up to about 3 seconds of sleeps for
        // audioLen to be set.
        for (int i = 0; i < 300 && music.audioLen == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(35, music.audioLen);
        // 35 songs make two pages: 30 tiles, then 5.
        assertEquals(30, visibleTiles());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, 7);
        press(KeyEvent.KEYCODE_DPAD_DOWN, 3);
        assertEquals(1, music.pageCount);
        assertEquals(5, visibleTiles());
        // The expected song index is the page times 30 plus the tile: 1 × 30 + 4 = 34.
        assertEquals(4, music.currentPosition);
        assertEquals(34, music.musicIndex);
        assertEquals(View.VISIBLE, ((GridLayout) music.findViewById(R.id.musicListGrid)).getChildAt(4).getVisibility());

        press(KeyEvent.KEYCODE_ENTER, 1);
        assertTrue(music.mediaPlayer.isPlaying());

        // An error on the player must not stop later playback: after LEFT and ENTER, a song must
        // be playing again.
        shadowOf(music.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        press(KeyEvent.KEYCODE_DPAD_LEFT, 1);
        press(KeyEvent.KEYCODE_ENTER, 1);
        assertTrue(music.mediaPlayer.isPlaying());

        // The path is cleared before the eject broadcast, so the drive is gone when MountBroadcast
        // runs, and the screen must finish.
        USBManager.getInstance().setUSBPath(null);
        new MountBroadcast().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MEDIA_EJECT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.isFinishing());
    }

    @Test
    public void showsTheEmptyViewWithoutUsb() {
        // With no USB path, the loop idles up to 300 times until the empty view shows.
        USBManager.getInstance().setUSBPath(null);
        music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        for (int i = 0; i < 300 && music.findViewById(R.id.no_music_found).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, music.findViewById(R.id.no_music_found).getVisibility());
        assertFalse(music.isFinishing());
    }
}
