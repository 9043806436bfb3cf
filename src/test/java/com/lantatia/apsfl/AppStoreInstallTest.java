/*
 * Robolectric tests of pressing OK on the puzzle app in Games. They cover downloading it and
 * handing the APK to the system installer, reusing an APK already on storage, refusing an APK of
 * another package, and failing on a redirect.
 */
package com.lantatia.apsfl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lantatia.apsfl.util.Utils;
import com.lantatia.stb.apsfl.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStoreInstallTest extends AppStoreTestSupport {

    private static final String PUZZLE = "com.lantatia.standin.puzzle";
    /**
     * The path where these tests expect the screen to save or find the APK.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "Stand-in_Puzzle.apk");

    /** Focuses the puzzle of the Games category and presses OK on it. */
    private AppStoreActivity okOnPuzzle() throws Exception {
        AppStoreActivity activity = open(intent());
        showCategory(activity, 2);
        firstApp(activity);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        return activity;
    }

    /** Waits for the download to end and answers its "Download completed." with OK. */
    private static void confirmDownload() throws Exception {
        // The latest dialog may be the download's ProgressDialog, so the wait matches the
        // completion message itself.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Download completed.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void downloadsChecksAndInstallsThroughTheSystemInstallerThenThePackageAddedRefreshesTheTile() throws Exception {
        // Reset first, so the check below shows that this run set the flag.
        MainActivity.isNewAppInstalled = false;
        AppStoreActivity activity = okOnPuzzle();
        confirmDownload();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(apk), installer.getData());
        // The saved file's MD5 must equal the served APK's sum, so a partly written file fails
        // here.
        assertEquals("bed8129802c867ca9e65c36d3f46d244", Utils.getMD5(new FileInputStream(apk)));
        assertEquals(1, requests("/appstore/apk/puzzle.apk").size());
        assertTrue(MainActivity.isNewAppInstalled);

        // Marks the package installed before the broadcast, so the tile shows the installed badge
        // and hides Rel_itemLay.
        install(PUZZLE, false);
        // Robolectric registers the manifest's receivers by action only, so the broadcast goes without its package: data.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        waitFor(() -> activity.findViewById(R.id.LinLay_lock).getVisibility() == View.VISIBLE);
        ImageView badge = activity.findViewById(R.id.img_update);
        assertEquals(R.mipmap.app_installed, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.Rel_itemLay).getVisibility());
    }

    @Test
    public void aKeptApkWithTheRightChecksumInstallsWithoutADownload() throws Exception {
        // The correct APK is already in place, so OK skips the download. The installer starts for
        // a result with request code 2.
        Files.copy(new File(data, "appstore/apk/puzzle.apk").toPath(), apk.toPath());
        AppStoreActivity activity = okOnPuzzle();

        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult installer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, installer.requestCode);
        assertEquals(Uri.fromFile(apk), installer.intent.getData());
        assertEquals(0, requests("/appstore/apk/").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Rel_itemLay).getVisibility());

        // A cancelled installer result hides Rel_itemLay again.
        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.Rel_itemLay).getVisibility());
    }

    @Test
    public void anApkOfAnotherPackageIsRefusedAndLogged() throws Exception {
        // Serving news.apk as puzzle.apk makes the downloaded package name differ from the
        // expected one.
        Files.copy(new File(data, "appstore/apk/news.apk").toPath(), new File(data, "appstore/apk/puzzle.apk").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The error log goes to the eth0 MAC address plus "/androidlog" on APPSERVER_URL, which
        // points at the local server so the POST can be checked.
        String log = Utils.getMACAddress("eth0") + "/androidlog";
        write(new File(data, log), "{}");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("APPSERVER_URL", server.baseUrl()).commit();
        AppStoreActivity activity = okOnPuzzle();
        confirmDownload();

        assertEquals("Cannot install this App.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.requests().stream().anyMatch(r -> r.method.equals("POST") && r.path.endsWith(log)));
        assertTrue(server.requests().stream().anyMatch(r -> r.body.contains("package names are not same --> " + PUZZLE)));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aRedirectFailsTheDownloadAndSavesNothing() throws Exception {
        // A second server on a free port answers 302 with a Location that points at the real APK.
        // The download must not follow it.
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", server.baseUrl() + "appstore/apk/puzzle.apk");
            exchange.sendResponseHeaders(302, 5);
            exchange.getResponseBody().write("moved".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        moved.start();
        try {
            File list = new File(data, "appstore/applist");
            write(list, new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).replace(
                    "{BASE_URL}appstore/apk/puzzle.apk", "http://127.0.0.1:" + moved.getAddress().getPort() + "/puzzle.apk"));
            AppStoreActivity activity = okOnPuzzle();

            // Skips the progress dialog and waits for the error dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            assertEquals(activity.getString(R.string.unable_download_file),
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            assertFalse(apk.exists());
        } finally {
            // Stopping in finally closes the extra server even when an assertion fails.
            moved.stop(0);
        }
    }
}
