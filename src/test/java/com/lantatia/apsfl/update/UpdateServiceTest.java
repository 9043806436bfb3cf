/*
 * Tests the over-the-air update service against a local HTTP server whose root is a temp folder.
 * runUpdate fills that folder with the upgrade APK and an ota.json with one field of "apps"
 * changed, points OTA_SERVER_URL at it and starts UpdateService. The tests then follow the service
 * through the requests it makes, its download dialogs, its toasts, the installer intent it starts
 * and the failure log it posts. Two more tests answer from a raw socket to show the version check
 * runs off the main thread, and cancel a DownloadFileTask to check that its progress dialog
 * closes.
 */
package com.lantatia.apsfl.update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * The source of ota.json and TPLAY.apk; tests copy them rather than change them.
     */
    private static final File UPGRADE = new File("stubs/server/data/stb/upgrade");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The slow-server test never starts a server, so it may still be null here.
        if (server != null) {
            server.stop();
        }
    }

    /** The stand-in's ota.json with the given change to its "apps". */
    private static JSONObject ota(String key, Object value) throws Exception {
        // Only the "apps" object's key is replaced; the rest of ota.json is kept as stored.
        JSONObject ota = new JSONObject(new String(Files.readAllBytes(new File(UPGRADE, "ota.json").toPath()), StandardCharsets.UTF_8));
        ota.getJSONObject("apps").put(key, value);
        return ota;
    }

    /** Serves the stand-in's OTA data with the given changes to ota.json's "apps", then starts the service. */
    private void runUpdate(String key, Object value) throws Exception {
        JSONObject ota = ota(key, value);
        File dir = tmp.newFolder("stb", "upgrade");
        Files.copy(new File(UPGRADE, "TPLAY.apk").toPath(), new File(dir, "TPLAY.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(dir, "ota.json").toPath(), ota.toString().getBytes(StandardCharsets.UTF_8));
        // The log path is copied under the same temp root, so one server serves both the upgrade
        // folder and the log address.
        File log = new File(tmp.getRoot(), "appserver/rest/{MAC}/androidlog");
        log.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/appserver/rest/{MAC}/androidlog").toPath(), log.toPath());
        server = StandInServer.start(tmp.getRoot());
        UpdateApplication.setContext(null); // no main screen open: a MainActivity of an earlier test is gone
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("OTA_SERVER_URL", server.baseUrl() + "stb/upgrade/").commit();
        // The service is started by hand, as Robolectric does not run started services on its own.
        Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)).create().startCommand(0, 1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; callers assert after it.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the download's result dialog and presses its "Ok". */
    private void confirmDownload() throws InterruptedException {
        // The progress dialog is also an AlertDialog, so the wait goes on past it until the result
        // dialog replaces it.
        for (int i = 0; i < 250 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download completed.", shadowOf(result).getMessage().toString());
        // Pressing Ok on the result dialog is what leads to the checksum check and the installer.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        runUpdate("versionNumber", 2);
        confirmDownload();
        Intent install = null;
        // The install activity is started after the Ok press from background work, so it is polled
        // for.
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }

        // The service reads ota.json first, then checks the APK with HEAD before downloading it
        // with GET.
        assertEquals("GET /stb/upgrade/ota.json, HEAD /stb/upgrade/TPLAY.apk, GET /stb/upgrade/TPLAY.apk",
                server.requests().subList(0, 3).toString().replace("[", "").replace("]", ""));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is kept in the app's own folder, which no other app can write between the check and the install.
        assertEquals(new File(app.getFilesDir(), "TPLAY.apk").getPath(), install.getData().getPath());
    }

    @Test
    public void sameVersionDownloadsNothing() throws Exception {
        // Version 1 is treated as already installed, so only ota.json is fetched and the toast
        // says so.
        runUpdate("versionNumber", 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(1, server.requests().size());
        assertEquals("The latest updates have already been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongMd5IsRefused() throws Exception {
        // ota.json's md5sum is replaced, so the downloaded APK fails the check.
        runUpdate("md5sum", "00000000000000000000000000000000");
        confirmDownload();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cannot install update.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The refused APK is left in the app's files folder, and no installer is started.
        assertTrue(new File(app.getFilesDir(), "TPLAY.apk").exists());
        // The failure log reaches the server's log address, <server_log>/<MAC>/androidlog.
        String posted = null;
        // The log is posted from a background thread, so the request list is polled for about five
        // seconds.
        for (int i = 0; i < 250 && posted == null; i++) {
            Thread.sleep(20);
            for (StandInServer.Request request : server.requests()) {
                if (request.method.equals("POST") && request.path.matches("/appserver/rest/[0-9A-F:]*/androidlog")) {
                    posted = request.body;
                }
            }
        }
        assertTrue(String.valueOf(posted), posted != null && posted.startsWith("App OTA - Failed to install"));
    }

    @Test
    public void aSlowServerIsWaitedForOffTheMainThread() throws Exception {
        // Port 0 picks a free port; the socket only accepts and never answers until the test
        // writes a reply.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("OTA_SERVER_URL", "http://127.0.0.1:" + slow.getLocalPort() + "/stb/upgrade/").commit();
            Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)).create().startCommand(0, 1);
            // No toast yet proves startCommand returned while the request was still unanswered.
            assertNull(ShadowToast.getTextOfLatestToast()); // the start has returned before the server answers

            try (Socket client = slow.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads the request's header lines up to the blank line before replying.
                while (!request.readLine().isEmpty()) {
                    // the request's lines
                }
                // A bare HTTP/1.0 reply with version 1 leads to the already-installed toast.
                client.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + ota("versionNumber", 1)).getBytes(StandardCharsets.UTF_8));
            }
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("The latest updates have already been installed.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cancelledDownloadClosesItsProgressDialog() throws Exception {
        server = StandInServer.start(new File("stubs/server/data"));
        DownloadFileTask task = new DownloadFileTask(app);
        task.execute(server.baseUrl() + "stb/upgrade/TPLAY.apk");
        // execute shows the progress dialog before the download starts.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        task.cancel(true);
        // Cancelling finishes the task on the main looper, so it is idled until the status is
        // FINISHED.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
