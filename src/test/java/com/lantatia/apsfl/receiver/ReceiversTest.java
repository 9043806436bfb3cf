/*
 * Exercises the app's broadcast receivers by sending broadcasts through the Robolectric
 * application. The receivers covered are boot, package replaced, database backup, hotspot state,
 * package added and download complete. Each test then reads what the receivers did from
 * Robolectric's lists of sent broadcasts and started activities, or from preferences and files.
 * Work that the receivers hand to background threads is polled with waitFor, followed by the
 * test's own assert. A DownloadManager shadow provides a single finished download for the install
 * test.
 */
package com.lantatia.apsfl.receiver;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lantatia.apsfl.ConnectivityChangeReceiver;
import com.lantatia.apsfl.MainActivity;
import com.lantatia.apsfl.db.DBHandler;
import com.lantatia.apsfl.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted before every test, since the backup tests copy files into folders from
        // AppUtils.getExternalFolder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it makes them finish before the caller's
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent sent(String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Scans from the end so the latest broadcast with the action is returned, or null if none
        // was sent.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; it does not assert, so each caller
        // checks the condition itself afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bootPassesTheOtaFlagOnAndLaunchesTheMainScreen() {
        // With APSFL_APP_AVAIL set, boot sends SILENT_OTA_ACTION with the install flag true and
        // stores the same flag.
        AppUtils.setOTAValue("APSFL_APP_AVAIL", true, app);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(sent("SILENT_OTA_ACTION").getBooleanExtra("SILENT_OTA_INSTALL", false));
        assertTrue(AppUtils.getOTAValue("SILENT_OTA_INSTALL", app));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The launched main screen is told that it was started by the boot broadcast.
        assertEquals(Intent.ACTION_BOOT_COMPLETED, launch.getStringExtra("bootStatus"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void preferencesBackedUpRestoredByTheMainScreenAndClearedOnPackageReplaced() throws Exception {
        app.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).edit().putBoolean("101", true).commit();
        app.getSharedPreferences("APPSTORE_CHECK_SUM_UTILS", Context.MODE_PRIVATE).edit().putString("APPSTORE_MD5_SUM", "old").commit();
        // The backup copies both preference files to external storage in the background, so the
        // files are polled for.
        AppUtils.backupSharedPref(app, "CHILD_LOCK_PREF", "APPSTORE_CHECK_SUM_UTILS");
        File backup = new File(AppUtils.getExternalFolder(AppUtils.SHARED_PREF_BACKUP_FOLDER), "CHILD_LOCK_PREF.xml");
        File checksums = new File(backup.getParentFile(), "APPSTORE_CHECK_SUM_UTILS.xml");
        waitFor(() -> backup.exists() && checksums.exists());
        // The app's data is cleared but for a newer checksum, which the restore must keep.
        app.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("APPSTORE_CHECK_SUM_UTILS", Context.MODE_PRIVATE).edit().putString("APPSTORE_MD5_SUM", "new").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("APPSERVER_URL", "http://127.0.0.1:1/").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building MainActivity restores CHILD_LOCK_PREF from the backup, bringing back app 101's
        // lock.
        waitFor(() -> AppUtils.getAppLockStatus(app, "101"));
        assertTrue(AppUtils.getAppLockStatus(app, "101"));
        // The restore left the newer "new" checksum in place rather than putting back the
        // backed-up "old".
        assertEquals("new", app.getSharedPreferences("APPSTORE_CHECK_SUM_UTILS", Context.MODE_PRIVATE).getString("APPSTORE_MD5_SUM", ""));

        AppUtils.setOTAValue("APSFL_APP_AVAIL", true, app);
        // The package-replaced broadcast clears the OTA flag, deletes the preference backup and
        // clears the app's user data.
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertFalse(AppUtils.getOTAValue("APSFL_APP_AVAIL", app));
        assertFalse(backup.exists());
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void dbBackupCopiesTheDatabases() throws Exception {
        File db = app.getDatabasePath(DBHandler.getDBName());
        db.getParentFile().mkdirs();
        // An empty file at the database path is enough for the backup to have something to copy.
        assertTrue(db.createNewFile());
        // An explicit intent addressed to the receiver class, with no action.
        send(new Intent(app, DBBackupReceiver.class));

        File copy = new File(AppUtils.getExternalFolder(AppUtils.DATABASE_BACKUP_FOLDER), DBHandler.getDBName());
        waitFor(copy::exists);
        assertTrue(copy.exists());
    }

    @Test
    public void hotspotStateIsPassedOn() {
        send(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        assertTrue(sent("WIFI_HOTSPOT_STATE_ACTION").getBooleanExtra("WIFI_HOTSPOT_STATE", false));
        send(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        assertFalse(sent("WIFI_HOTSPOT_STATE_ACTION").getBooleanExtra("WIFI_HOTSPOT_STATE", true));
    }

    /** The device's DownloadManager with one finished download (Robolectric's cursor lists no column names). */
    @Implements(DownloadManager.class)
    public static class FinishedDownload {
        /**
         * Every query, whatever its id, gets the same single row: a successful download whose
         * local file is /sdcard/app.apk.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_LOCAL_URI,
                    DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME});
            cursor.addRow(new Object[]{"file:///sdcard/app.apk", 0, DownloadManager.STATUS_SUCCESSFUL, "/sdcard/app.apk"});
            return cursor;
        }
    }

    @Test
    @Config(shadows = FinishedDownload.class)
    public void packageAddedAndDownloadCompleteArePassedOn() {
        // Robolectric merges the manifest's two filters into one without the "package" scheme.
        send(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // The receiver passes the action on in a package_update broadcast and marks the apps list
        // as updated.
        assertEquals(Intent.ACTION_PACKAGE_ADDED, sent("package_update").getStringExtra("RESULT"));
        assertTrue(ConnectivityChangeReceiver.isAppsListUpdated());

        // The id is not checked by the shadow, which answers any query with its one row.
        send(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the row's local file and marks a new app as installed.
        assertEquals("/sdcard/app.apk", install.getData().getPath());
        assertTrue(MainActivity.isNewAppInstalled);
    }
}
