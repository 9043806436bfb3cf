/*
 * Drives recording bookings through the JavaScript bridge and checks what the recording scheduler
 * does with them. Before each test, setUp starts a local HTTP server on the stubs data folder and
 * points APPSERVER_URL at it. It also builds MainActivity, whose static bridge the tests then
 * call. Finally it makes a removable volume that Robolectric's environment reports as mounted
 * under a temp storage folder. The scheduler is ticked by idling the main looper in simulated
 * seconds while real time passes, so background downloads can finish. Results are read from the
 * bridge's record list JSON, from files in the volume's recordings folder, from ACTION_PVR
 * broadcasts and from the state POSTs the server received. PVRManager and USBManager are
 * singletons that outlive each test, which is why tearDown stops the record handler and clears the
 * USB path.
 */
package com.lantatia.apsfl.pvr;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lantatia.apsfl.JavaScriptInterface;
import com.lantatia.apsfl.MainActivity;
import com.lantatia.apsfl.usb.USBManager;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking through the bridge, the scheduler's recordings to the USB drive, the PIN and USB events. */
@RunWith(RobolectricTestRunner.class)
public class PVRManagerTest {

    /**
     * One hour in milliseconds; booking windows below are built from multiples and halves of it.
     */
    private static final long HOUR = 3600_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private JavaScriptInterface bridge;
    private File volume;

    @Before
    public void setUp() throws Exception {
        // Serves the files under stubs/server/data; each test's requests are recorded and read
        // back by statusPosts.
        server = StandInServer.start(new File("stubs/server/data"));
        // commit() writes synchronously, so the URL is in place before MainActivity starts and the
        // bridge posts anywhere.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("APPSERVER_URL", server.baseUrl() + "appserver/rest/").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The bridge is a static field that MainActivity sets during setup, so it is read only
        // after the activity has been built.
        bridge = MainActivity.myJavaScriptInterface;
        // A removable volume the box would list under /storage.
        File storage = tmp.newFolder("storage");
        volume = new File(storage, "USB1");
        volume.mkdir();
        // The storage folder is listed as the device's storage root, and USB1 is reported as
        // removable and mounted, as the USB lookup expects.
        ShadowEnvironment.setStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageRemovable(volume, true);
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The handler and the USB path live in singletons, so without this a running scheduler or
        // a stale path would carry into the next test.
        PVRManager.getInstance().stopRecordHandler();
        USBManager.getInstance().setUSBPath(null);
        server.stop();
    }

    @Test
    public void bookingAnswersItsCodeAndBookingsAreGotAndCancelled() throws Exception {
        // Programmes start on whole minutes (the bookings are stored to the second).
        long now = System.currentTimeMillis() / 60_000 * 60_000;
        // Rounding drops the part of a minute, e.g. 125_500 ms becomes 120_000 ms. A first booking
        // for 101, one to two hours ahead, answers 11.
        assertEquals(11, bridge.scheduleRecording(booking("101", now + HOUR, now + 2 * HOUR, "udp://@127.0.0.1:5000")));
        // The very same booking again answers 14.
        assertEquals(14, bridge.scheduleRecording(booking("101", now + HOUR, now + 2 * HOUR, "udp://@127.0.0.1:5000")));
        // A booking with the same start that ends inside 101's window answers 12.
        assertEquals(12, bridge.scheduleRecording(booking("102", now + HOUR, now + HOUR + HOUR / 2, "udp://@127.0.0.1:5000")));
        // A booking starting half-way through 101's window answers 13.
        assertEquals(13, bridge.scheduleRecording(booking("103", now + HOUR + HOUR / 2, now + 3 * HOUR, "udp://@127.0.0.1:5000")));
        // One that only touches the booking's end is allowed.
        assertEquals(11, bridge.scheduleRecording(booking("104", now + 2 * HOUR, now + 3 * HOUR, "udp://@127.0.0.1:5000")));
        // Only 101 and 104, the two bookings that answered 11, are in the list.
        assertEquals(2, new JSONArray(bridge.getRecordList()).length());

        JSONObject record = new JSONObject(bridge.getRecord("101", "5"));
        // The booking was sent with "&amp;" in its name; the stored record holds a plain "&".
        assertEquals("News & Weather", record.getString("channelprogramname"));
        assertEquals(11, record.getInt("state"));
        // The second argument is the channel's serviceassetid, "5", as sent in booking().
        assertNull(bridge.getRecord("103", "5"));

        bridge.cancelRecording("101");
        // Cancelling finishes on the main looper, so it is idled before the record is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bridge.getRecord("101", "5"));
        assertEquals(1, new JSONArray(bridge.getRecordList()).length());
    }

    @Test
    public void aBookingInItsWindowRecordsTheHlsStreamToTheUsbDriveAndStopsAtItsEnd() throws Exception {
        // Mounting first sets the USB path; without it the booking fails, as in
        // withNoUsbDriveTheBookingFailsWithItsMessage.
        mountAndStartService();
        long now = System.currentTimeMillis();
        // Recording stops 30 s before the end, so this one ends about 5 s from now.
        bridge.scheduleRecording(booking("301", now - 1000, now + 35_000, server.baseUrl() + "pvr/live/index.m3u8"));

        // A start 1 s in the past puts the booking inside its window at the scheduler's first
        // tick.
        waitFor(() -> state("301") == 14);
        File[] files = new File(volume, "recordings").listFiles();
        assertEquals(1, files.length);
        // The file name is the programme name followed by an 8-digit and a 6-digit group of
        // digits.
        assertTrue(files[0].getName().matches("News & Weather_\\d{8}_\\d{6}\\.ts"));
        // The file must hold at least 3 × 376 = 1128 bytes of the stream.
        assertTrue(files[0].length() >= 3 * 376);
        waitFor(() -> statusPosts().contains("RECORDED"));
        List<String> states = statusPosts();
        // The first state posted is RECORDING, and RECORDED comes later in the same list.
        assertEquals("RECORDING", states.get(0));
        assertTrue(states.indexOf("RECORDED") > 0);

        // A second recording in a row counts its own duration, not on from the first's.
        now = System.currentTimeMillis();
        bridge.scheduleRecording(booking("302", now - 1000, now + 35_000, server.baseUrl() + "pvr/live/index.m3u8"));
        waitFor(() -> state("302") == 14);
        int first = record("301").getInt("duration");
        int second = record("302").getInt("duration");
        // The second duration must be positive and below one and a half times the first, e.g. a
        // first of 5 allows up to 6 (5 + 5/2 = 7, exclusive). The message shows both values if it
        // fails.
        assertTrue(first + " then " + second, second > 0 && second < first + first / 2);
    }

    @Test
    public void aLiveHlsRecordingSavesEachSegmentOnceOfTheFirstVariant() throws Exception {
        // A master playlist of two variants; the first lists its segments at absolute addresses.
        File data = tmp.newFolder("streams");
        // A second server serves only this test's playlists from the temp folder; it is stopped in
        // the finally block.
        StandInServer streams = StandInServer.start(data);
        write(data, "master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000\nhigh/index.m3u8\n");
        write(data, "low/index.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\n{BASE_URL}low/seg0.ts\n"
                + "#EXTINF:2.0,\n{BASE_URL}low/seg1.ts\n");
        // The second variant lists a relative segment; none of its bytes may reach the file.
        write(data, "high/index.m3u8", "#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n");
        write(data, "low/seg0.ts", "L0");
        write(data, "low/seg1.ts", "L1");
        write(data, "high/seg0.ts", "H0");
        mountAndStartService();
        long now = System.currentTimeMillis();
        try {
            bridge.scheduleRecording(booking("801", now - 1000, now + HOUR, streams.baseUrl() + "master.m3u8"));
            // The live playlist is read twice and fetched a third time before the recording is stopped.
            waitFor(() -> streams.requests().stream().filter(r -> r.path.equals("/low/index.m3u8")).count() >= 3);
            // The booking runs for an hour, so the recording is stopped by hand once the playlist
            // has been fetched enough times.
            bridge.stopRecording();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(14, state("801"));
            File[] files = new File(volume, "recordings").listFiles();
            // The file holds each segment of the first variant exactly once and in order, although
            // its playlist was read repeatedly.
            assertEquals("L0L1", new String(java.nio.file.Files.readAllBytes(files[0].toPath())));
        } finally {
            streams.stop();
        }
    }

    @Test
    public void aUdpStreamIsHandedToThePlatformAndTheRecordingIsStoppedAndDeleted() throws Exception {
        mountAndStartService();
        long now = System.currentTimeMillis();
        bridge.scheduleRecording(booking("401", now - 1000, now + HOUR, "udp://@127.0.0.1:5000"));
        // Command 0 is the ACTION_PVR broadcast sent when a UDP recording begins.
        waitFor(() -> pvrCommand(0) != null);
        Intent start = pvrCommand(0);
        assertEquals("udp://@127.0.0.1:5000", start.getStringExtra("PVR_STREAM_URL"));
        File file = new File(start.getStringExtra("PATH_TO_RECORD"));
        // The target file is made in the volume's recordings folder before the platform is told to
        // record.
        assertEquals(new File(volume, "recordings"), file.getParentFile());
        assertTrue(file.exists());
        assertEquals(12, state("401"));

        bridge.stopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, state("401"));
        // Stopping sends a second ACTION_PVR broadcast with command 1, and the state moves from 12
        // to 14.
        assertTrue(pvrCommand(1) != null);
        waitFor(() -> statusPosts().contains("RECORDED"));

        bridge.deleteRecording("401", "5");
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the recorded file from the drive as well as the record from the list.
        assertFalse(file.exists());
        assertEquals(0, new JSONArray(bridge.getRecordList()).length());
    }

    @Test
    public void withNoUsbDriveTheBookingFailsWithItsMessage() throws Exception {
        // The service is started directly without a mount, so the USB path is still null from
        // tearDown.
        Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        long now = System.currentTimeMillis();
        bridge.scheduleRecording(booking("501", now - 1000, now + HOUR, "udp://@127.0.0.1:5000"));
        // Two simulated seconds let the scheduler tick and find the drive missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(13, state("501"));
        assertEquals(app.getString(R.string.usb_not_available_failed), ShadowToast.getTextOfLatestToast());
        assertNull(pvrCommand(0));
    }

    @Test
    public void aLockedChannelAsksForThePinAndOnlyTheRightPinRecords() throws Exception {
        // The app store's lock of app 5 is not channel 5's.
        app.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).edit().putBoolean("5", true).commit();
        // Locking app 5 in CHILD_LOCK_PREF leaves channel 5's lock status false, so the channel
        // lock is set separately.
        assertFalse(AppUtils.getChannelLockStatus("5", app));
        bridge.setChannelLock(5, true);
        AppUtils.setChildLockPassword("1234", app);
        mountAndStartService();
        long now = System.currentTimeMillis();
        bridge.scheduleRecording(booking("601", now - 1000, now + HOUR, "udp://@127.0.0.1:5000"));
        // A wrong PIN fails the booking with state 13, and no recording command is sent.
        enterPin("9999");
        assertEquals(13, state("601"));
        assertNull(pvrCommand(0));

        bridge.scheduleRecording(booking("602", now - 1000, now + HOUR, "udp://@127.0.0.1:5000"));
        // The PIN set above lets the recording start, giving state 12.
        enterPin("1234");
        assertEquals(12, state("602"));
        waitFor(() -> pvrCommand(0) != null);
    }

    @Test
    public void mountAndEjectSetAndClearTheUsbPathAndEjectStopsTheRecording() throws Exception {
        mountAndStartService();
        assertEquals(volume.getPath(), USBManager.getInstance().getUsbPath());
        long now = System.currentTimeMillis();
        bridge.scheduleRecording(booking("701", now - 1000, now + HOUR, "udp://@127.0.0.1:5000"));
        waitFor(() -> pvrCommand(0) != null);

        // The drive is pulled out.
        new File(pvrCommand(0).getStringExtra("PATH_TO_RECORD")).delete();
        new File(volume, "recordings").delete();
        volume.delete();
        // The eject clears the USB path and stops the running recording, which sends command 1.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(USBManager.getInstance().getUsbPath());
        assertEquals(14, state("701"));
        assertTrue(pvrCommand(1) != null);
    }

    @Test
    public void anAttachedDeviceIsFoundAfterFifteenSecondsAndADetachedOneIsCleared() throws Exception {
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        // At 14 simulated seconds after the attach broadcast the drive has still not been looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(USBManager.getInstance().getUsbPath());
        // The fifteenth second lets the lookup run; waitFor then allows it to find the volume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> USBManager.getInstance().getUsbPath() != null);
        assertEquals(volume.getPath(), USBManager.getInstance().getUsbPath());
        // Finding the drive also starts the recording service.
        assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        volume.delete();
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_DETACHED"));
        // The volume is deleted first, so the lookup after the detach finds no drive and the path
        // is cleared within three simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(USBManager.getInstance().getUsbPath());
    }

    /** The drive is mounted, and the system starts the recording service, whose scheduler ticks. */
    private void mountAndStartService() throws Exception {
        // Robolectric registers manifest receivers by their actions only, so the volume's file: data
        // (which the receiver does not read) is left out.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        // The receiver finds the drive off the main thread, so the path is polled for.
        waitFor(() -> USBManager.getInstance().getUsbPath() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordingService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so it is built and started here with the
        // intent the receiver sent.
        Robolectric.buildService(RecordingService.class, service).create().startCommand(0, 1);
    }

    private void enterPin(String pin) {
        // One simulated second lets the scheduler reach the locked booking and show its PIN
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handler start or fail the booking before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the scheduler (simulated seconds) while real time passes, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 60 rounds, i.e. 60 simulated seconds and about 12 real ones. The assert below
        // fails the test if the condition never holds.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int state(String programId) {
        JSONObject record = record(programId);
        // Returns -1 when no record has this programme id, and 0 when a record has no state field.
        return record == null ? -1 : record.optInt("state");
    }

    private JSONObject record(String programId) {
        try {
            JSONArray list = new JSONArray(bridge.getRecordList());
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("channelprogramid").equals(programId)) {
                    return list.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            // Checked JSON errors are rethrown unchecked so that state() and record() can be
            // called inside BooleanSupplier lambdas.
            throw new AssertionError(e);
        }
        return null;
    }

    /** The states posted to the server's PVR status path, in order. */
    private List<String> statusPosts() {
        List<String> states = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            // Only POSTs to the PVR record path whose body holds a "state" key are counted.
            if (request.method.equals("POST") && request.path.equals("/appserver/rest/pvr/record") && request.body.contains("\"state\"")) {
                // Keeps just the state's value, e.g. a body {"id":3,"state":"RECORDING"} yields
                // RECORDING.
                states.add(request.body.replaceAll(".*\"state\":\"(\\w+)\".*", "$1"));
            }
        }
        return states;
    }

    /** The last ACTION_PVR broadcast with this command, or null. */
    private Intent pvrCommand(int command) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The default of -1 keeps ACTION_PVR intents without a command from matching 0 or 1;
            // later matches overwrite earlier ones, so the last is returned.
            if ("ACTION_PVR".equals(intent.getAction()) && intent.getIntExtra("COMMAND_PVR", -1) == command) {
                found = intent;
            }
        }
        return found;
    }

    private static void write(File folder, String path, String text) throws Exception {
        File file = new File(folder, path);
        // Creates folders such as low/ before the file is written.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String booking(String programId, long start, long end, String url) throws Exception {
        // The programme name carries an HTML entity to check that the stored name is unescaped;
        // every booking is for channel 5.
        return new JSONObject().put("channelprogramname", "News &amp; Weather").put("serviceassetname", "Channel 5")
                .put("serviceassetid", "5").put("channelprogramid", programId).put("synopsis", "Today's news")
                .put("starttime", start).put("endtime", end).put("isEnc", false).put("url", url).toString();
    }
}
