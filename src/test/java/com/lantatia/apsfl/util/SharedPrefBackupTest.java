package com.lantatia.apsfl.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preference backups on external storage: backed up, restored over later changes, cleared. */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefBackupTest {

    @Test
    public void preferencesAreBackedUpRestoredAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences lock = app.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE);
        lock.edit().putBoolean("42", true).putString("pin", "1234").commit();

        AppUtils.backupSharedPref(app, "CHILD_LOCK_PREF");
        File backup = new File(AppUtils.getExternalFolder(AppUtils.SHARED_PREF_BACKUP_FOLDER), "CHILD_LOCK_PREF.xml");
        waitFor(backup::exists);

        lock.edit().clear().putString("pin", "9999").putBoolean("7", true).commit();
        SharedPrefDataUtils restore = new SharedPrefDataUtils();
        restore.setWeakReference(app);
        restore.setACTION_TYPE(SharedPrefDataUtils.ACTION_RESTORE);
        restore.execute("CHILD_LOCK_PREF");
        waitFor(() -> "1234".equals(lock.getString("pin", "")));

        assertTrue(lock.getBoolean("42", false));
        assertFalse(lock.contains("7"));
        assertEquals(2, lock.getAll().size());

        AppUtils.clearSharedPrefBackup();
        assertFalse(backup.exists());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
