package com.lantatia.apsfl.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image (params: key, url) and records its local path under the key
 * (ADNET_IMAGE_PREFENCES), where AppUtils.getLocalAdNetURL finds it. Storage type 1 keeps the
 * image in the ad images folder of external storage, any other in the app's files.
 */
public class DownloadImagesList extends AsyncTask<String, Void, String> {

    private static final String TAG = DownloadImagesList.class.getSimpleName();

    private final ImageDownloadListener listener;
    private final int requestCode;
    private Context context;
    private int storageType;

    public DownloadImagesList(ImageDownloadListener listener, int requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    @Override
    protected String doInBackground(String... params) {
        String key = params[0];
        HttpURLConnection connection = null;
        try {
            File folder = storageType == 1 ? AppUtils.getExternalFolder(AppUtils.AD_NET_IMAGES_FOLDER) : context.getFilesDir();
            folder.mkdirs();
            File image = new File(folder, key);
            connection = (HttpURLConnection) new URL(params[1]).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(image)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            context.getSharedPreferences("ADNET_IMAGE_PREFENCES", Context.MODE_PRIVATE).edit().putString(key, image.getPath()).apply();
            return image.getPath();
        } catch (Exception e) {
            AppUtils.writeErrorLog(TAG, key + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (listener != null) {
            listener.onImageDownloaded(requestCode, path);
        }
    }

    /**
     * The interface Image download listener: gets the local path of the image, null if it failed.
     */
    public interface ImageDownloadListener {
        void onImageDownloaded(int requestCode, String path);
    }
}
