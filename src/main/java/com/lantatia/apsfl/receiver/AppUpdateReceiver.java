/*
 * Resets update state and wipes local data when this app's own package is replaced. Every received
 * action is logged, but only ACTION_MY_PACKAGE_REPLACED triggers cleanup. The two OTA flags are
 * cleared first. Backup files, ad images and downloaded APKs are removed only when external
 * storage write permission is held. App data is then cleared on KitKat and later.
 */
package com.lantatia.apsfl.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lantatia.apsfl.util.AppUtils;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction() != null) {
                AppUtils.writeErrorLog("App UPDATE", intent.getAction() + " ");
                if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                    try {
                        // Kept in its own try so a failure setting these flags does not stop the
                        // cleanup below.
                        AppUtils.setOTAValue("APSFL_APP_AVAIL", false, context);
                        AppUtils.setOTAValue("SILENT_OTA_INSTALL", false, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without write permission the file removals are skipped and only the app data
                    // is cleared.
                    if (AppUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppUtils.writeErrorLog("App UPDATE", " permission granted and clearing backup files , data");
                        AppUtils.clearSharedPrefBackup();
                        AppUtils.clearDatabaseBackup();
                        AppUtils.clearAdNetImages();
                        AppUtils.clearDownloadedApks();
                    } else {
                        AppUtils.writeErrorLog("App UPDATE", " permission not granted so clear data only");
                    }
                    // Only runs on API 19 and later; on older versions app data is left as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        AppUtils.clearAppData(context);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is only printed, so a failed cleanup never propagates out of the
            // receiver.
            ex.printStackTrace();
        }

    }
}
