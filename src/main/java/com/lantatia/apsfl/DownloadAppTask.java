/*
 * Downloads an APK on a background thread into the root of external storage, named after the app
 * with spaces turned to underscores plus .apk, while a horizontal progress dialog with a cancel
 * button is shown. The outcome is kept in isSuccess and downloadStatus, which onPostExecute turns
 * into either a completion dialog or a failure dialog that gives the reason. Confirming completion
 * notifies the DownloadListener, checks the file against the expected package name and hands it to
 * SilentAppInstaller. If the silent install fails, updateApplication repeats the check and opens
 * the system installer. The static MainActivity.isAppDownloading flag is cleared both when the
 * user cancels and when the task finishes.
 */
package com.lantatia.apsfl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lantatia.apsfl.network.PostServerTask;
import com.lantatia.apsfl.util.AppResponse;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.SilentAppInstaller;
import com.lantatia.apsfl.util.Utils;
import com.lantatia.stb.apsfl.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAppTask extends AsyncTask<String, String, Void> {
    private static final String LOG_TAG = "DownloadAppTask";
    /**
     * Held weakly so the task does not keep an activity alive; every later use of the context goes
     * through get().
     */
    private final WeakReference<Context> mref;
    private final String STATUS_SUCCESS = "SUCCESS";
    private final String STATUS_FAIL = "FAIL";
    private final String STATUS_ERROR = "IO_ERROR";
    private final String STATUS_FILE_ERROR = "FILE_ERROR";
    private final String STORAGE_ERROR = "STORAGE_ERROR";
    private final ProgressDialog dialog;
    private boolean isSuccess = true;
    private String downloadStatus = STATUS_SUCCESS;
    private final String appName;
    private boolean isUpdate = false;
    /**
     * The connection and both streams are fields rather than locals so stopDownload can release
     * them, whether it is called from the cancel button on the UI thread or from the finally
     * block.
     */
    private HttpURLConnection urlConnection = null;
    private FileOutputStream fileOutputStream = null;
    private InputStream inputStream = null;
    /**
     * Byte count announced by the server, or -1 from getContentLength when no length is sent; in
     * that case no progress is published.
     */
    private long contentLength = 0;
    private final String packageName;
    private DownloadListener downloadListener = null;
    private AppResponse appResponse = null;
    private SilentAppInstaller appInstaller = null;

    public DownloadAppTask(Context context, String appName, boolean isUpdate, String packageName) {
        mref = new WeakReference<>(context);
        Log.d(LOG_TAG, "context is " + context);
        this.appName = appName;
        this.isUpdate = isUpdate;
        this.packageName = packageName;
        dialog = new ProgressDialog(context);

        // Cancel closes the dialog, releases the connection and streams, reports failure to the
        // listener and clears the downloading flag. The AsyncTask itself is not cancelled, so
        // onPostExecute still runs afterwards.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mref.get().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                DownloadAppTask.this.stopDownload();
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed();
                }
                MainActivity.isAppDownloading = false;
            }
        });

        // A null format hides the current/max numbers, so the dialog shows only the percentage.
        dialog.setProgressNumberFormat(null);
        if (!isUpdate)
            dialog.setTitle(context.getString(R.string.download_progress));
        else
            dialog.setTitle(context.getString(R.string.update_progress));
    }

    public void setAppResponse(AppResponse appResponse) {
        this.appResponse = appResponse;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void closeDownloadPopup() {
        AppUtils.writeErrorLog("App download", "closeDownloadPopup");
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resource is set to null after closing, so a second call, such as cancel followed by the
     * finally block, skips it. An exception while closing one resource skips the ones after it.
     */
    private void stopDownload() {
        try {
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(LOG_TAG,"on pre execute##################");

        super.onPreExecute();

        if (isUpdate)
            dialog.setMessage("Updating " + appName + ". Please wait...");
        else
            dialog.setMessage("Downloading " + appName + ". Please wait...");
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so back presses and outside taps cannot dismiss it; the negative button
        // is the only way out during a download.
        dialog.setCancelable(false);

        dialog.show();

    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Status starts as success; each failure path below overwrites both fields, either
            // before returning or in a catch.
            isSuccess = true;
            downloadStatus = STATUS_SUCCESS;
            Log.d(LOG_TAG, "url is " + params[0]);
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(8000);
            urlConnection.setRequestMethod("GET");

            // Redirects are not followed, so a 3xx reply fails the HTTP_OK check below and is
            // reported as a file error.
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty("Accept", "*/*");


            urlConnection.setDoOutput(false);
            urlConnection.setDoInput(true);
            urlConnection.connect();

            AppUtils.writeErrorLog("DownloadApp", " connection " + urlConnection.getResponseCode());
            // Any status other than 200 ends here with FILE_ERROR; the finally block still runs
            // stopDownload.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                InputStream theInputStream = urlConnection.getErrorStream();
                AppUtils.writeErrorLog("DownloadApp", "data " + theInputStream);
                isSuccess = false;
                downloadStatus = STATUS_FILE_ERROR;
                return null;
            }


            contentLength = urlConnection.getContentLength();
            Log.d(LOG_TAG, "Length is " + contentLength);
            String apkFileLocation = appName;
            apkFileLocation = apkFileLocation.replace(" ", "_");
            AppUtils.writeErrorLog("storage space",AppUtils.getAvailableSpace()+" "+contentLength);
            // Checked before any file is created. Example: with 40 MB free and a 60 MB content
            // length, the result is STORAGE_ERROR, and the failure dialog shows both sizes.
            if (AppUtils.getAvailableSpace() < contentLength) {
                AppUtils.writeErrorLog("storage space", "Space not available");
                if (urlConnection != null)
                    urlConnection.disconnect();
                if (fileOutputStream != null)
                    fileOutputStream.close();
                if (inputStream != null)
                    inputStream.close();
                isSuccess = false;
                downloadStatus = STORAGE_ERROR;
                return null;
            } else {
               // For the app name "My App" the path is My_App.apk in the external storage root;
               // any earlier file at that path is deleted first.
               File existingApkFile= new File(Environment.getExternalStorageDirectory()
                        + "/" + apkFileLocation + ".apk");
                if(existingApkFile.exists()){
                    AppUtils.writeErrorLog(LOG_TAG,apkFileLocation+"FILE EXISTS....");
                    existingApkFile.delete();
                }
            }

            fileOutputStream = new FileOutputStream(new File(
                    Environment.getExternalStorageDirectory(),
                    apkFileLocation + ".apk"));


            inputStream = urlConnection.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // now, read through the input buffer and write the contents to the file
            long total = 0;
            // read returns -1 at the end of the stream; the loop also stops on a zero-byte read.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                // Progress is a whole percentage: 512000 of 1024000 bytes gives
                // (512000*100)/1024000 = 50. The product is computed as a long, so large files do
                // not overflow int.
                total += bufferLength;
                // report progress, then add the data in the buffer to the file on external storage
                if (contentLength > 0)
                    publishProgress("" + (int) ((total * 100) / contentLength));
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
            fileOutputStream = null;
            inputStream.close();
            inputStream = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isSuccess = false;
            downloadStatus = STATUS_FILE_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
            downloadStatus = STATUS_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            downloadStatus = STATUS_FAIL;
        } finally {
            stopDownload();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // Progress arrives as the string percentage sent by publishProgress and is parsed back to
        // an int for the 0-100 bar.
        dialog.setProgress(Integer.parseInt(progress[0]));
    }
    @Override
    protected void onPostExecute(Void result) {
       dialog.dismiss();
        Log.d(LOG_TAG,"on post execute##################");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mref.get());
        if (isSuccess) {
            alertDialog.setTitle("Download");
            alertDialog.setMessage("Download completed.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String apkFileLocation = appName;
                                apkFileLocation = apkFileLocation.replace(" ", "_");
                                File file = new File(Environment.getExternalStorageDirectory(),
                                        apkFileLocation + ".apk");

                                // The listener hears about completion before the package check, so
                                // it is told even when installation is refused afterwards.
                                if (downloadListener != null) {
                                    downloadListener.onDownloadCompleted(appResponse, file.getPath());
                                }
                                // The APK's package must match the expected packageName. On a
                                // mismatch the user sees a toast, and both names are posted to the
                                // server log endpoint.
                                if (!AppUtils.isValidApk(mref.get(), Environment.getExternalStorageDirectory().getPath(), apkFileLocation + ".apk", packageName)) {
                                    AppUtils.showToastMessage("Cannot install this App.", mref.get());
                                    String pkg =AppUtils.getPackageName(mref.get(), apkFileLocation + ".apk");
                                    AppUtils.writeErrorLog("AppStore Download",
                                            "Not able to install App package names are not same --> "+packageName+"  ==  "+pkg);
                                    new PostServerTask().execute(getServerUrl(),"AppStore Download - Failed to install package names are not same --> "+packageName+" == "+pkg);
                                    return;
                                } else {
                                    // The silent install runs as its own task. Its callback
                                    // reports success to the listener or, on failure, falls back
                                    // to updateApplication.
                                    appInstaller = new SilentAppInstaller(mref.get(), appResponse, file.getAbsolutePath());
                                    appInstaller.setOTA(false);
                                    appInstaller.setListener(new SilentAppInstaller.SilentAppListener() {
                                        @Override
                                        public void onAppStateChanged(boolean isInstall, AppResponse mAppResponse, String filePath) {
                                            try {
                                                if (isInstall) {

                                                    if (downloadListener != null) {
                                                        downloadListener.onAppInstalled(mAppResponse, isInstall);
                                                    }
                                                    AppUtils.writeErrorLog("silent INSTALL", appResponse.getAppname() + " has installed successfully");
                                                } else {
                                                    AppUtils.writeErrorLog("silent INSTALL", appResponse.getAppname() + " failed to install " + filePath);
                                                    updateApplication();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    appInstaller.execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

        } else {
            alertDialog.setTitle(R.string.download_failed);
            // IO_ERROR shows the write-failure message, FILE_ERROR the download-failure message
            // and STORAGE_ERROR the required and free sizes; FAIL falls through to the network
            // message.
            switch (downloadStatus) {
                case STATUS_ERROR:
                    alertDialog.setMessage(R.string.unable_write_file);
                    break;

                case STATUS_FILE_ERROR:
                    alertDialog
                            .setMessage(R.string.unable_download_file);
                    break;
                case STORAGE_ERROR:
                    alertDialog.setMessage("Reason - Insufficient Storage Available.\n\nRequiredSpace : "
                            + Utils.formatDataSize(contentLength) + "\n\nAvailable Space : "+Utils.formatDataSize(AppUtils.getAvailableSpace())  );
                    break;
                default:
                    alertDialog
                            .setMessage(R.string.unable_download_network);
                    break;
            }
            alertDialog.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
        }
        alertDialog.show();
        // The download has ended either way, so clear the static flag

        MainActivity.isAppDownloading = false;
    }

    /**
     * Fallback install path: re-checks the package name, reads the file's MD5 and the MD5 saved in
     * shared preferences only to log them, then launches the system installer and sets
     * MainActivity.isNewAppInstalled.
     */
    private void updateApplication() {
        try {
            String apkFileLocation = appName;
            apkFileLocation = apkFileLocation.replace(" ", "_");
            File file = new File(Environment.getExternalStorageDirectory(),
                    apkFileLocation + ".apk");
            Log.d(LOG_TAG, "File string is " + file.toString() + " " + file.getTotalSpace());

            if (!AppUtils.isValidApk(mref.get(), Environment.getExternalStorageDirectory().getPath(), apkFileLocation + ".apk", packageName)) {
                AppUtils.showToastMessage("Cannot install this App.", mref.get());
                String pkg =AppUtils.getPackageName(mref.get(), apkFileLocation + ".apk");
                AppUtils.writeErrorLog("AppStore Download",
                        "Not able to install App package names are not same --> "+packageName+"  ==  "+pkg);
                new PostServerTask().execute(getServerUrl(),"AppStore Download - Failed to install package names are not same --> "+packageName+" == "+pkg);
                return;
            }

            String fileMD5 = "";
            try {
                fileMD5 = Utils.getMD5(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            String savedMD5 = mref.get().getSharedPreferences("APPSTORE_CHECK_SUM_UTILS", Context.MODE_PRIVATE).getString("APPSTORE_MD5_SUM", "");
            Log.d(LOG_TAG, "shared Pref "+savedMD5);
            Log.d(LOG_TAG, "from file "+fileMD5);

            startInstallIntent(mref.get(), file);
            AppUtils.writeErrorLog("new App", "installed");
            MainActivity.isNewAppInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void startInstallIntent(Context context, File fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the APK by file URI with the package-archive MIME type; NEW_TASK is required when
        // the context is not an activity.
        intent.setDataAndType(Uri.fromFile(fileName), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String getServerUrl()
    {
        // Builds the log endpoint from the APPSERVER_URL preference (or its built-in default), the
        // eth0 MAC address and /androidlog.
        return  PreferenceManager.getDefaultSharedPreferences(mref.get()).getString("APPSERVER_URL", "http://appserver.example:8080/appserver/rest/") + Utils.getMACAddress("eth0")+ "/androidlog";

    }

    /**
     * Completed fires when the user confirms a finished download, installed after a successful
     * silent install, and failed when the user presses cancel.
     */
    public interface DownloadListener {
        void onDownloadCompleted(AppResponse appResponse, String path);

        void onAppInstalled(AppResponse appResponse, boolean isSuccess);

        void onDownloadFailed();
    }

    /**
     * Only dismisses the progress dialog. Unlike the dialog's cancel button, it leaves the
     * connection open and does not notify the listener.
     */
    public void cancel(){
        try{
            dialog.dismiss();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Stops a silent install that has not finished, both by cancelling its AsyncTask and by
     * calling the installer's own stopInstall.
     */
    public void stopInstall(){
        try{
            if(appInstaller !=null && appInstaller.getStatus() != AsyncTask.Status.FINISHED) {
                appInstaller.cancel(true);
                appInstaller.stopInstall();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
