/*
 * Drives FullscreenPlayerActivity under Robolectric by launching it with an OBJECT_PLAYED extra
 * that wraps a type and a data payload in a CONVERGENCE_STB JSON object. Each test then checks
 * which URL its VideoView was given and whether playback starts with a media controller. Channel,
 * movie and catch-up payloads each carry their URL in a different field. The last test sends new
 * intents to the running activity and checks that only the KILL_ACTIVITY extra makes it finish.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullscreenPlayerActivityTest {

    /**
     * The data argument is spliced in as raw JSON, not quoted, so callers pass an object literal.
     * setup() takes the activity through create, start and resume before the controller is
     * returned.
     */
    private static ActivityController<FullscreenPlayerActivity> play(String type, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenPlayerActivity.class)
                .putExtra("OBJECT_PLAYED", "{\"CONVERGENCE_STB\":{\"type\":\"" + type + "\",\"data\":" + data + "}}");
        return Robolectric.buildActivity(FullscreenPlayerActivity.class, intent).setup();
    }

    /** Plays the URL once prepared; tells whether a media controller was attached. */
    private static boolean startsWithController(VideoView videoView) {
        ShadowVideoView shadow = shadowOf(videoView);
        // Firing the prepared listener by hand signals that the media is ready; the state must be
        // START afterwards.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // A non-null private mMediaController, read by reflection, is taken to mean that a
        // controller was attached.
        return ReflectionHelpers.getField(videoView, "mMediaController") != null;
    }

    @Test
    public void channelPlaysTheOtherDeviceUrlOfTheGlobalProfileWithoutController() {
        FullscreenPlayerActivity activity = play("CHANNEL", "{\"streamProfile\":["
                + "{\"name\":\"Global\",\"urltype\":[{\"deviceType\":\"STB\",\"value\":\"udp://@127.0.0.1:1111\"},"
                + "{\"deviceType\":\"OTHER_DEVICE\",\"value\":\"udp://@127.0.0.1:1234\"}]},"
                + "{\"name\":\"HD\",\"urltype\":[{\"deviceType\":\"OTHER_DEVICE\",\"value\":\"udp://@127.0.0.1:2222\"}]}]}").get();

        // The channel has two profiles. The expected port 1234 belongs to the OTHER_DEVICE entry
        // of the profile named Global. It is neither Global's STB entry nor HD's OTHER_DEVICE
        // entry.
        assertEquals("udp://@127.0.0.1:1234", shadowOf(activity.videoView).getVideoURIString());
        assertFalse(startsWithController(activity.videoView));
    }

    @Test
    public void movieAndCatchupPlayTheirUrlsWithController() {
        FullscreenPlayerActivity movie = play("MOVIE", "{\"playbackStreamProfile\":[{\"name\":\"Global\","
                + "\"urltype\":[{\"deviceType\":\"OTHER_DEVICE\",\"value\":\"http://127.0.0.1/movie.m3u8\"}]}]}").get();
        assertEquals("http://127.0.0.1/movie.m3u8", shadowOf(movie.videoView).getVideoURIString());
        assertTrue(startsWithController(movie.videoView));

        FullscreenPlayerActivity catchup = play("CATCHUP_VIDEOS", "{\"playbackurl\":\"http://127.0.0.1/catchup.m3u8\"}").get();
        assertEquals("http://127.0.0.1/catchup.m3u8", shadowOf(catchup.videoView).getVideoURIString());
        assertTrue(startsWithController(catchup.videoView));
    }

    @Test
    public void closesOnlyOnTheKillIntent() {
        ActivityController<FullscreenPlayerActivity> controller = play("CATCHUP_VIDEOS", "{\"playbackurl\":\"http://127.0.0.1/c\"}");

        // An OBJECT_PLAYED extra holding an empty object must leave the screen open; only the
        // boolean KILL_ACTIVITY extra closes it.
        controller.newIntent(new Intent().putExtra("OBJECT_PLAYED", "{}"));
        assertFalse(controller.get().isFinishing());
        controller.newIntent(new Intent().putExtra("KILL_ACTIVITY", true));
        assertTrue(controller.get().isFinishing());
    }
}
