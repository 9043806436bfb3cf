/*
 * On any broadcast it receives, exports the app's databases on a background task when external
 * storage write permission is held. Otherwise it only logs that the backup was skipped.
 */
package com.lantatia.apsfl.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lantatia.apsfl.db.DBHandler;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.DBUtilsTask;

public class DBBackupReceiver extends BroadcastReceiver {
    private String TAG = DBBackupReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.writeErrorLog("DBBackupReceiver", "onReceive");
        try {
            if (AppUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtils.writeErrorLog("DBBackupReceiver", "checkPermission allowed");
                AppUtils.writeErrorLog(TAG, " data " + intent.getAction());
                DBUtilsTask backupDatabase = new DBUtilsTask();
                backupDatabase.setWeakReference(context);
                backupDatabase.setACTION_TYPE(DBUtilsTask.ACTION_EXPORT);
                // Runs on the shared thread pool so the export happens off the main thread. The
                // arguments name the main database plus the channel metadata database and its -wal
                // and -shm files, which SQLite write-ahead logging keeps beside it.
                backupDatabase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DBHandler.getDBName(), "CHANNEL_METADAT_DB.db", "CHANNEL_METADAT_DB.db-wal", "CHANNEL_METADAT_DB.db-shm");
            } else {
                AppUtils.writeErrorLog("DBBackupReceiver", "Backup failed permission not allowed");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
