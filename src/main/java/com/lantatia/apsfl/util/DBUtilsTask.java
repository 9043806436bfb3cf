/*
 * Copies each named database file, with its -wal and -shm companions when they exist, byte for
 * byte into the backup folder on a background thread. Before execute, callers set the Context with
 * setWeakReference and may set the action type. Without a live Context, or with any action other
 * than ACTION_EXPORT, doInBackground copies nothing. Each file is copied on its own, so a failed
 * copy is logged and the loop goes on to the next file.
 */
package com.lantatia.apsfl.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Backs up the app's database files, named in the arguments, to the database backup folder on
 * external storage (AppUtils.DATABASE_BACKUP_FOLDER, which AppUtils.clearDatabaseBackup removes).
 * A database's -wal and -shm files are copied with it when present.
 */
public class DBUtilsTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = DBUtilsTask.class.getSimpleName();

    /**
     * This is 501 and not final. It is the only action doInBackground acts on.
     */
    public static int ACTION_EXPORT = 501;

    /**
     * A weak reference does not keep the Context from being collected. If the Context has been
     * collected, doInBackground copies nothing.
     */
    private WeakReference<Context> weakReference;
    private int ACTION_TYPE = ACTION_EXPORT;

    public void setWeakReference(Context context) {
        this.weakReference = new WeakReference<>(context);
    }

    public void setACTION_TYPE(int ACTION_TYPE) {
        this.ACTION_TYPE = ACTION_TYPE;
    }

    @Override
    protected Void doInBackground(String... dbNames) {
        // Null when setWeakReference was never called.
        Context context = weakReference == null ? null : weakReference.get();
        if (context == null || ACTION_TYPE != ACTION_EXPORT) {
            return null;
        }
        File backupFolder = AppUtils.getExternalFolder(AppUtils.DATABASE_BACKUP_FOLDER);
        // The result of mkdirs is ignored. If the folder cannot be made, each FileOutputStream
        // below throws, and that is logged per file.
        backupFolder.mkdirs();
        for (String dbName : dbNames) {
            // The empty suffix comes first, so "apps.db" is tried as apps.db, then apps.db-wal,
            // then apps.db-shm.
            for (String suffix : new String[]{"", "-wal", "-shm"}) {
                File source = context.getDatabasePath(dbName + suffix);
                if (!source.exists()) {
                    continue;
                }
                // The copy keeps the source's file name, so it overwrites any earlier backup of
                // the same file.
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(new File(backupFolder, source.getName()))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    AppUtils.writeDebugLog(TAG, "exported " + source.getName());
                } catch (Exception e) {
                    AppUtils.writeErrorLog(TAG, "export failed " + source.getName() + " " + e);
                }
            }
        }
        return null;
    }
}
