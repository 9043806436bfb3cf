/*
 * Tests MediaPlayerActivity, the hub whose photo, video and audio tiles start MediaDetailsActivity
 * for result with request code 18, and which also runs an ad flipper and sends ad view reports.
 * ADS is an ad response with two images, assets 11 and 12, of 2 seconds each. Tests pass it as
 * "AD_NET_RESPONSE" and, where reports are checked, set "AMS_TRAP_URL" to a local server's UDP
 * port and read the received messages. Other tests cover a missing USB path, a tile press with no
 * ads, and a USB detach broadcast that finishes the hub and four other screens.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.lantatia.apsfl.usb.USBManager;
import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    private static final String ADS = "[{\"name\":\"RES_IMG_MAINMENU_AD_IP\",\"imagedetails\":["
            + "{\"assetId\":11,\"imagePath\":\"NOT_AVAILABLE\",\"durationinseconds\":2},"
            + "{\"assetId\":12,\"imagePath\":\"NOT_AVAILABLE\",\"durationinseconds\":2}]}]";

    /** Clicks the hub's tile and opens the screen it asks for, as the system would. */
    private static MediaDetailsActivity openTile(MediaPlayerActivity hub, int tile) {
        hub.findViewById(tile).performClick();
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        // Each tile asks for its result under request code 18.
        assertEquals(18, started.requestCode);
        assertEquals(MediaDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric records the start without creating the activity, so the details screen is
        // built here from the same intent.
        return Robolectric.buildActivity(MediaDetailsActivity.class, started.intent).setup().get();
    }

    private static int gridCount(MediaDetailsActivity details) throws InterruptedException {
        RecyclerView grid = details.findViewById(R.id.photosView);
        // Waits until the grid has an adapter before its item count is read.
        UsbFolder.waitFor(() -> grid.getAdapter() != null);
        return grid.getAdapter().getItemCount();
    }

    @Test
    public void eachTileOpensItsGridWithTheDrivesFiles() throws Exception {
        // The asserted counts are 3 photos, 2 videos and 1 song; notes.txt belongs to no tile.
        new UsbFolder("a.jpg", "dir/b.png", "dir/sub/c.JPEG", "dir/sub/deeper/d.jpg", "v.mp4", "dir/w.mkv", "s.mp3", "notes.txt");
        MediaPlayerActivity hub = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();

        MediaDetailsActivity photos = openTile(hub, R.id.photosLayout);
        assertEquals(3, gridCount(photos));
        assertTrue(fragment(photos) instanceof PhotosFragment);
        MediaDetailsActivity videos = openTile(hub, R.id.videosLayout);
        assertEquals(2, gridCount(videos));
        assertTrue(fragment(videos) instanceof MediaVideosFragment);
        MediaDetailsActivity music = openTile(hub, R.id.audioLayout);
        assertEquals(1, gridCount(music));
        assertTrue(fragment(music) instanceof MediaMusicFragment);
    }

    private static Fragment fragment(MediaDetailsActivity details) {
        return details.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void withoutUsbATileOnlyTellsSo() {
        // A null USB path makes a tile click show a toast and start nothing.
        USBManager.getInstance().setUSBPath(null);
        MediaPlayerActivity hub = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();

        hub.findViewById(R.id.videosLayout).performClick();

        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(hub.getString(R.string.usb_not_available_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewedAdsAreReportedToTheAmsTrapOnTileClick() throws Exception {
        new UsbFolder("a.jpg");
        StandInServer server = StandInServer.start(Files.createTempDirectory("data").toFile());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                    .putExtra("AD_NET_RESPONSE", ADS).putExtra("AMS_TRAP_URL", "127.0.0.1:" + server.udpPort())
                    .putExtra("SESSION_ID", "session-1").putExtra("FRANCHISE_ID", 3).putExtra("CITY_ID", 4);
            MediaPlayerActivity hub = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
            // After 2 s the first ad's 2 s duration has passed, so the flipper is on item 1, asset
            // 12.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, hub.adsFlipper.getCurrentItem());

            hub.findViewById(R.id.photosLayout).performClick();

            // Polls up to 300 times at 10 ms (about 3 s) for the first UDP message.
            for (int i = 0; i < 300 && server.udpMessages().isEmpty(); i++) {
                Thread.sleep(10);
            }
            String report = server.udpMessages().get(0);
            // The report names asset 12, the ad on show, carries SESSION_ID as sessionId, and
            // sends CITY_ID 4 as districtId.
            assertTrue(report, report.contains("\"command\":\"IMAGE_ADNET\"") && report.contains("\"subject\":12")
                    && report.contains("\"sessionId\":\"session-1\"") && report.contains("\"districtId\":4"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theAdOnShowFlipsAfterItsOwnDuration() {
        // The replace matches only the last image's duration, so the first ad lasts 2 s and the
        // second 9 s. After 3 s the flipper sits on item 1, because the first ad flipped on its
        // own duration.
        Intent intent = new Intent().putExtra("AD_NET_RESPONSE", ADS.replace("\"durationinseconds\":2}]", "\"durationinseconds\":9}]"));
        MediaPlayerActivity hub = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, hub.adsFlipper.getCurrentItem());
    }

    @Test
    public void newAdsFirstReportTheViewsOfTheOldOnes() throws Exception {
        new UsbFolder("a.jpg");
        StandInServer server = StandInServer.start(Files.createTempDirectory("data").toFile());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                    .putExtra("AD_NET_RESPONSE", ADS).putExtra("AMS_TRAP_URL", "127.0.0.1:" + server.udpPort());
            Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_AD_UPDATE")
                    .putExtra("AD_NET_RESPONSE", ADS.replace("\"assetId\":1", "\"assetId\":2")));
            // Idling delivers the broadcast to the hub's receiver.
            shadowOf(Looper.getMainLooper()).idle();

            for (int i = 0; i < 300 && server.udpMessages().isEmpty(); i++) {
                Thread.sleep(10);
            }
            String report = server.udpMessages().get(0);
            assertTrue(report, report.contains("\"command\":\"IMAGE_ADNET\"") && report.contains("\"subject\":12"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutAdsATilePressPrintsNoTrace() throws Exception {
        new UsbFolder("a.jpg");
        // "NOT_AVAILABLE" is passed in place of ad JSON.
        MediaPlayerActivity hub = Robolectric.buildActivity(MediaPlayerActivity.class,
                new Intent().putExtra("AD_NET_RESPONSE", "NOT_AVAILABLE")).setup().get();
        // Captures System.err for the idle and the click; the finally block always restores the
        // original stream.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            // Idles 30 s so any ad timers have run before the tile is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            hub.findViewById(R.id.photosLayout).performClick();
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString(), printed.toString().contains("JSONException"));
    }

    @Test
    public void usbDetachClosesTheHubTheGridAndThePlayers() throws Exception {
        ShadowChoreographer.setPaused(true);
        UsbFolder usb = new UsbFolder("v.mp4", "s.mp3");
        // One intent carries both "MOVIE" and "Object", so it serves the video screens and the
        // audio screen.
        Intent movie = new Intent().putExtra("MOVIE", usb.media("v.mp4")).putExtra("Object", usb.media("s.mp3"));
        Activity[] screens = {
                Robolectric.buildActivity(MediaPlayerActivity.class).setup().get(),
                Robolectric.buildActivity(MediaDetailsActivity.class, new Intent().putExtra("type", 2)).setup().get(),
                Robolectric.buildActivity(MediaPlayerVideoActivity.class, movie).setup().get(),
                Robolectric.buildActivity(AudioPlayBackActivity.class, movie).setup().get(),
                Robolectric.buildActivity(MediaPlayerPlayBackActivity.class, movie).setup().get()};

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        UsbFolder.step();

        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
            // Only the hub's result code is not checked; every other screen must finish with
            // RESULT_CANCELED.
            if (!(screen instanceof MediaPlayerActivity)) {
                assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            }
        }
    }
}
