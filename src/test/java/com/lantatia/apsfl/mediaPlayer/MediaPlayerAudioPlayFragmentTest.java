/*
 * Places MediaPlayerAudioPlayFragment in the frameLayout of a MediaDetailsActivity opened with
 * type 3 and checks that it starts playing. The test then replaces it with an empty fragment on
 * the back stack and pops back. The fragment must be playing again on a different MediaPlayer, and
 * the first one must have reached END.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerAudioPlayFragmentTest {

    @Test
    public void aViewBackFromTheBackStackPlaysOnANewPlayerAndTheOldOneIsReleased() throws Exception {
        UsbFolder usb = new UsbFolder("s.mp3");
        FragmentManager fragments = Robolectric.buildActivity(MediaDetailsActivity.class,
                new Intent().putExtra("type", 3)).setup().get().getSupportFragmentManager();
        MediaPlayerAudioPlayFragment audio = MediaPlayerAudioPlayFragment.getInstance(usb.media("s.mp3"));
        fragments.beginTransaction().replace(R.id.frameLayout, audio).commitNow();
        // Keeps the first player so its state can be checked after the view is recreated.
        MediaPlayer first = ReflectionHelpers.getField(audio, "mediaPlayer");
        assertTrue(first.isPlaying());

        // With addToBackStack the fragment instance is kept while its view is torn down, and
        // popping recreates the view.
        fragments.beginTransaction().replace(R.id.frameLayout, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();

        assertTrue(ReflectionHelpers.<MediaPlayer>getField(audio, "mediaPlayer").isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }
}
