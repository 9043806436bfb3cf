/*
 * Unzips a file from the app's private files directory on a background thread, writes the entry
 * contents to epg_data.json in that directory and then deletes the zip. The second parameter
 * passes through untouched, and the listener receives the output name, or null on failure,
 * together with it.
 */
package com.lantatia.apsfl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtractZipFile extends AsyncTask<String, Void, String[]> {
    private ZipExtractListener listener = null;
    private String filePath = null;

    public interface ZipExtractListener {
        void fileExtractionCompleted(String... params);
    }

    ExtractZipFile(ZipExtractListener listener, Context mContext) {
        this.listener = listener;
        // Ends with a slash so file names can be appended directly.
        filePath = mContext.getFilesDir().getAbsolutePath() + "/";
    }

    @Override
    protected String[] doInBackground(String... params) {
        String filename = null;
        try {
            File file = new File(filePath + params[0]);
            FileInputStream fis = new FileInputStream(file);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            // Every entry is written to the same epg_data.json, each replacing the last, so with
            // several entries only the last one remains; the log shows each entry's real name. A
            // zip with no entries returns null as the name.
            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                Log.e("zip entry",filename+" ");
                filename = "epg_data.json";
                FileOutputStream fout = new FileOutputStream(filePath + "epg_data.json");
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }
            zis.close();
            file.delete();
            Log.e("zip entry",file+" deleted ");

        } catch (Exception e) {
            e.printStackTrace();
            filename = null;
        }
        return new String[]{filename, params[1]};
    }

    @Override
    protected void onPostExecute(String... params) {
        super.onPostExecute(params);
        if (listener != null) {
            listener.fileExtractionCompleted(params);
        }
    }
}
