/*
 * Starts MainActivity with APPSERVER_URL set and drives it through the static JavaScriptInterface
 * it publishes, the way the page would. Bridge calls post their work to the main looper, so tests
 * idle the looper before checking results. They then check the VideoView's shadow, the bridge's
 * numeric state, the message overlay, or the last URL loaded into the WebView, which is how calls
 * back into the page are observed. The states seen are 100 while loading, 101 once prepared and
 * 103 after an error.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private JavaScriptInterface bridge;

    @Before
    public void setUp() {
        // commit() writes the preference synchronously, so it is in place before the activity
        // reads it during setup() on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("APPSERVER_URL", "http://127.0.0.1:1/appserver/rest/").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge comes from a static field filled while the activity is set up, so it is read
        // only after setup().
        bridge = MainActivity.myJavaScriptInterface;
    }

    private String lastPageCall() {
        // Idling first lets posted bridge work finish, so the last loaded URL is the newest call
        // into the page.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private ShadowVideoView video() {
        return shadowOf(activity.corpusVideoView);
    }

    @Test
    public void startLoadsThePortalOverTheVideoView() {
        assertEquals("http://127.0.0.1:1/appserver/rest/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(bridge, shadowOf(activity.webView).getJavascriptInterface("Android"));
        assertEquals(View.VISIBLE, activity.corpusVideoView.getVisibility());
    }

    @Test
    public void clearMovieGoesFromLoadingToPlayingAndAnErrorReportsIt() {
        bridge.playMovie("http://127.0.0.1:1/movie.mp4", false);
        shadowOf(Looper.getMainLooper()).idle();
        // 100 is the loading state, in force before the prepared listener runs.
        assertEquals(100, bridge.getState());
        assertEquals("http://127.0.0.1:1/movie.mp4", video().getVideoURIString());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

        // Firing the prepared listener moves the state to 101 and reports it to the page as a
        // playerStateChanged(101) javascript: URL.
        video().getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(101, bridge.getState());
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("playerStateChanged(101)"));

        // MEDIA_ERROR_IO must lead to state 103 and a toast reading "Media I/O error".
        video().getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_IO, 0);
        assertEquals(103, bridge.getState());
        assertEquals("Media I/O error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adHandsOverToTheMovieWhenItEnds() {
        bridge.playMovieWithAd("http://127.0.0.1:1/ad.mp4", "http://127.0.0.1:1/movie.mp4", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:1/ad.mp4", video().getVideoURIString());
        // Completing the ad's playback makes the activity switch the same VideoView to the movie
        // URL once the looper runs.
        video().getOnCompletionListener().onCompletion(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:1/movie.mp4", video().getVideoURIString());
    }

    @Test
    public void vodStartsAtItsPosition() throws Exception {
        bridge.playVod("http://127.0.0.1:1/vod.mp4", 42000, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The 42000 ms start position passed to playVod must already be the current position when
        // playback starts.
        assertEquals(42000, activity.corpusVideoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        // The page reads the length once the source is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        MediaPlayer prepared = new MediaPlayer();
        prepared.setDataSource("http://127.0.0.1:1/vod.mp4");
        prepared.prepare();
        video().getOnPreparedListener().onPrepared(prepared);
        assertEquals(90000, bridge.getDuration());

        // preparePlayer must seek to its 7000 ms position, and the state must read 101 afterwards.
        bridge.preparePlayer("http://127.0.0.1:1/other.mp4", 7000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7000, activity.corpusVideoView.getCurrentPosition());
        assertEquals(101, bridge.getState());
    }

    @Test
    public void previewTimerStopsPlayback() {
        bridge.playMovie("http://127.0.0.1:1/channel.ts", false);
        bridge.startPreviewTimer(60);
        // With a 60-second timer, 59 seconds of looper time leaves playback running. Two more
        // seconds pass 60, so the video must be stopped, its background black and the state back
        // at 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.corpusVideoView.getBackground()).getColor());
        assertEquals(100, bridge.getState());
    }

    @Test
    public void messageOverlayShowsHidesAndStaysUnderAPopup() {
        bridge.showPlaybackMessage("No signal");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.playbackMessagesLayout.getVisibility());
        assertEquals("No signal", activity.playbackMessageTextview.getText().toString());

        bridge.hidePlaybackMessage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.playbackMessagesLayout.getVisibility());

        // While a popup is marked visible, showPlaybackMessage must leave the overlay GONE.
        bridge.setPopupVisible(true);
        bridge.showPlaybackMessage("No signal");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.playbackMessagesLayout.getVisibility());
    }

    @Test
    public void connectivityChangeReachesThePage() {
        // The CONNECTIVITY_ACTION broadcast must end in an updateNetworkStatus( call to the page
        // once the looper is idled.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(lastPageCall().contains("updateNetworkStatus("));
    }
}
