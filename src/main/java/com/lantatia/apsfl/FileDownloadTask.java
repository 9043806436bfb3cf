/*
 * Fetches params[0] with an HTTP GET on a background thread and saves it as epgdata.zip in the
 * app's files directory, deleting any earlier copy first. The result array holds the saved path,
 * or null on any failure, followed by params[1] unchanged. onPostExecute hands this array to the
 * listener on the UI thread.
 */
package com.lantatia.apsfl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lantatia.apsfl.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Void, String[]> {

    private FileDownloadTaskListener listener = null;
    private final File fileDir ;

    public interface FileDownloadTaskListener {
        void onFileDownloadCompleted(String... params);
    }

    FileDownloadTask(FileDownloadTaskListener listener, Context mContext) {
        this.listener = listener;
        fileDir = mContext.getFilesDir();
    }
    @Override
    protected String[] doInBackground(String... params) {
        if(params.length > 0) {
            try {
                AppUtils.writeErrorLog("FileDownloadTask",params[0]+" ");
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(8 * Config.SECONDS_TO_MILLIS);
                con.setReadTimeout(8 * Config.SECONDS_TO_MILLIS);

                // For an HTTP error status of 400 or above, getInputStream throws, so such replies
                // end in the catch and return a null path.
                InputStream input = con.getInputStream();
                File file = new File( fileDir + "/epgdata.zip");
                if(file.exists()){
                    Log.e("file exists","delete");
                    file.delete();
                }
                FileOutputStream fileWriter = new FileOutputStream(file);
                int bytesRead;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((bytesRead = input.read(buffer)) > 0) {

                    fileWriter.write(buffer, 0, bytesRead);
                }
                fileWriter.close();
                input.close();
                con.disconnect();
                // On success the result is the full path, for example <filesDir>/epgdata.zip, with
                // the caller's params[1] value in the second slot.
                return new String[]{file.getPath(), params[1]};
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return new String[]{null, params[1]};

    }

    @Override
    protected void onPostExecute(String... params) {
        super.onPostExecute(params);
        if (listener != null) {
            listener.onFileDownloadCompleted(params);
        }
    }
}
