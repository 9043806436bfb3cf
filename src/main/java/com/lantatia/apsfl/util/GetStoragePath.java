package com.lantatia.apsfl.util;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

/**
 * Finds the mounted removable volume (the USB drive) among the storage volumes and hands its path,
 * or null when there is none, to the listener on the main thread.
 */
public class GetStoragePath extends AsyncTask<Void, Void, String> {

    private static final String TAG = GetStoragePath.class.getSimpleName();

    private StorageDataListener listener;

    public void setListener(StorageDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        File[] volumes = Environment.getStorageDirectory().listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                try {
                    if (Environment.isExternalStorageRemovable(volume)
                            && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(volume))) {
                        return volume.getPath();
                    }
                } catch (Exception e) {
                    // Not a storage volume (e.g. a link such as "self").
                    AppUtils.writeDebugLog(TAG, volume + " " + e);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        AppUtils.writeDebugLog(TAG, "removable volume " + path);
        if (listener != null) {
            listener.onMediaUpdated(path);
        }
    }

    /** The type Storage data listener: gets the removable volume's path. */
    public interface StorageDataListener {
        void onMediaUpdated(String path);
    }
}
