/*
 * Downloads an APK from the URL passed to execute into the app's files directory as TPLAY.apk,
 * shows a percentage progress dialog, then shows a result dialog whose OK button starts
 * installation. The steps follow AsyncTask order. onPreExecute shows the bar, doInBackground
 * streams the bytes and records the outcome in isSuccess, downloadStatus and contentLength,
 * onProgressUpdate moves the bar, and onPostExecute reads those fields to pick its message. On
 * success the file must pass AppUtils.isValidApk and match the MD5 stored under OTA_MD5_SUM before
 * SilentAppInstaller runs; if the silent install does not report the expected version,
 * updateApplication repeats the checks and opens the system installer. Call setAppVersion and
 * setListener before execute, since the install step reads both later.
 */
package com.lantatia.apsfl.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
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

public class DownloadFileTask extends AsyncTask<String, String, Void> {
    private static final String LOG_TAG = DownloadFileTask.class.getSimpleName();
    /**
     * Outcome codes stored in downloadStatus and switched on in onPostExecute; they are final
     * fields set from literals, so they count as the constant expressions a String switch needs.
     */
    private final String STATUS_SUCCESS = "SUCCESS";
    private final String STATUS_FAIL = "FAIL";
    private final String STATUS_ERROR = "IO_ERROR";
    private final String STORAGE_ERROR = "STORAGE_ERROR";
    private final String STATUS_FILE_ERROR = "FILE_ERROR";
    private final ProgressDialog dialog;
    /**
     * Byte count from the response's Content-Length, used for the storage check, the percentage
     * and the storage error text; HttpURLConnection gives -1 when the length is unknown.
     */
    private long contentLength = 0;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * no extra locking is used.
     */
    private boolean isSuccess = true;
    private String downloadStatus = STATUS_SUCCESS;
    /**
     * Only a weak reference is kept, so each get() may return null once the context is collected;
     * in doInBackground the resulting NullPointerException ends as STATUS_FAIL.
     */
    private WeakReference<Context> mContext = null;
    private FileDownloadListener downloadListener = null;
    /**
     * Kept as fields rather than locals so stopDownload can close whichever of them is open,
     * however the transfer ends.
     */
    private HttpURLConnection urlConnection = null;
    private FileOutputStream fileOutputStream = null;
    private InputStream inputStream = null;
    /**
     * Target version handed to SilentAppInstaller and compared after the install; it stays 1
     * unless setAppVersion is called before the user taps Ok.
     */
    private int versionNumber = 1;

    public DownloadFileTask(Context context) {
        mContext = new WeakReference<Context>(context);
        Log.d(LOG_TAG, "context is " + context);
        // The progress dialog holds the context strongly for the task's life; a null number format
        // hides the count text and leaves only the percentage.
        dialog = new ProgressDialog(context);
        dialog.setProgressNumberFormat(null);
        dialog.setTitle(mContext.get().getString(R.string.download_progress));
    }

    public void setAppVersion(int versionNo) {
        versionNumber = versionNo;
    }

    /**
     * Result dialog from onPostExecute, kept so ignoreDownload and onCancelled can close it; null
     * until the download ends.
     */
    private AlertDialog downloadStatusDialog = null;

    /**
     * Closes only the result dialog; it never calls cancel, so a running download goes on.
     */
    public void ignoreDownload() {
        AppUtils.writeErrorLog("Download File", "ignore Download");
        try {
            if (downloadStatusDialog != null && downloadStatusDialog.isShowing()) {
                downloadStatusDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(FileDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel(), so the non-cancelable progress
     * dialog has to be dismissed here or it would stay on screen.
     */
    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);
        AppUtils.writeErrorLog("Download File", "On Cancelled");
        try {
            dialog.dismiss();
            if (downloadStatusDialog != null && downloadStatusDialog.isShowing()) {
                downloadStatusDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Disconnects and closes, nulling each field so a second call does nothing; one try covers all
     * three, so the first close that throws skips the rest.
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
        Log.d(LOG_TAG, "on pre execute##################");
        super.onPreExecute();
        dialog.setMessage("Downloading file. Please wait...");
        dialog.setIndeterminate(false);
        // A fixed 0 to 100 horizontal bar matches the percentages published from doInBackground,
        // and setCancelable(false) keeps the back key from hiding it.
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Void doInBackground(String... args) {
        try {
            isSuccess = true;
            Log.d(LOG_TAG, "url is " + args[0]);
            // A malformed args[0] throws MalformedURLException, an IOException, so it is recorded
            // as IO_ERROR.
            URL url = new URL(args[0]);

            urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);

            // Both timeouts are 8 seconds; a timeout raises SocketTimeoutException, an
            // IOException, and ends as IO_ERROR.
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(8000);
            // Redirects are not followed, so the URL has to point at the file itself.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            urlConnection.setRequestProperty("Accept", "*/*");

            urlConnection.connect();
            contentLength = urlConnection.getContentLength();
            Log.d(LOG_TAG, "Length is " + contentLength);

            // Free space is checked before any file is created. Example: a 30 MB APK with 20 MB
            // usable sets STORAGE_ERROR, and onPostExecute shows both sizes.
            if (mContext.get().getFilesDir().getUsableSpace() < contentLength) {
                AppUtils.writeErrorLog("storage space", "Space not available");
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
                isSuccess = false;
                downloadStatus = STORAGE_ERROR;
                return null;
            }

            // The OK handler and updateApplication read this same fixed path, so each download
            // replaces the previous APK.
            File file = new File(mContext.get().getFilesDir()
                    + "/TPLAY.apk");
            if (file.exists()) {
                // deleting if file exists
                Log.d(LOG_TAG, "FILE EXISTS....");
                file.delete();
            }
            // creating new file
            boolean isCreated = file.createNewFile();
            // The flags are set but writing still goes on, and nothing resets isSuccess, so the
            // result dialog reports failure even if the bytes are written.
            if (!isCreated) {
                // writing log and marking the download as failed
                AppUtils.writeErrorLog(LOG_TAG, "unable to create new File");
                isSuccess = false;
                downloadStatus = STATUS_FILE_ERROR;
            }
            // kept in the app's own folder, which no other app can write; the system installer may read it
            file.setReadable(true, false);

            fileOutputStream = new FileOutputStream(file);
            // HTTP errors surface here: a 404 throws FileNotFoundException, recorded as
            // FILE_ERROR, and other error codes throw IOException, recorded as IO_ERROR.
            inputStream = urlConnection.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            long totalBytesWritten = 0;

            // Checking isCancelled before each read lets cancel() stop the copy within one 1 KB
            // chunk; read returns -1 at end of stream, which ends the loop.
            while (!isCancelled() && (bufferLength = inputStream.read(buffer)) > 0) {
                totalBytesWritten += bufferLength;
                // totalBytesWritten is a long, so multiplying by 100 cannot overflow an int.
                // Example: 1024 of 2048 bytes gives 50. A length of 0 with a non-empty body throws
                // ArithmeticException, which ends as STATUS_FAIL.
                int progress = (int) ((totalBytesWritten * 100) / contentLength);
                publishProgress("" + progress);
                fileOutputStream.write(buffer, 0, bufferLength);
            }

            // The field is not nulled, so stopDownload closes the stream again, which a
            // FileOutputStream ignores.
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            // FileNotFoundException has to be caught before IOException, its superclass, for the
            // code to compile.
            e.printStackTrace();
            isSuccess = false;
            downloadStatus = STATUS_FILE_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
            downloadStatus = STATUS_ERROR;
        } catch (Exception e) {
            // Any other failure, such as a collected context or the ArithmeticException above,
            // becomes STATUS_FAIL and falls to the default message.
            e.printStackTrace();
            isSuccess = false;
            downloadStatus = STATUS_FAIL;
        } finally {
            // Runs on every exit, including the early storage return, so the connection and
            // streams are released however the method ends.
            stopDownload();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // The percentage travels as the String from publishProgress and is parsed back to an int.
        dialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // The whole method sits in one try, so an exception while building or showing a dialog
            // is only printed.
            dialog.dismiss();
            Log.d(LOG_TAG, "on post execute##################");

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    mContext.get());
            if (isSuccess) {
                dialogBuilder.setTitle("Download");
                dialogBuilder.setMessage("Download completed.")
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Runs when the user taps Ok, reading the APK back from
                                        // the same path doInBackground wrote.
                                        File file = new File(mContext.get().getFilesDir(), "TPLAY.apk");
                                        String fileMD5 = "";
                                        try {
                                            fileMD5 = Utils.getMD5(new FileInputStream(
                                                    file));
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        // The expected checksum is read from SharedPreferences;
                                        // equalsIgnoreCase below lets "AB12" match "ab12".
                                        SharedPreferences preferences = mContext.get().getSharedPreferences("FILE_CHECK_SUM_UTILS", Context.MODE_PRIVATE);
                                        String jsonCheckSum = preferences.getString("OTA_MD5_SUM", "");
                                        Log.d(LOG_TAG, jsonCheckSum);
                                        Log.d(LOG_TAG, fileMD5);
                                        // Two gates in order: isValidApk for the file and this
                                        // app's package name, then the MD5 match;
                                        // SilentAppInstaller starts only when both pass.
                                        if (AppUtils.isValidApk(mContext.get(), mContext.get().getFilesDir().getPath(), "TPLAY.apk", mContext.get().getPackageName())) {
                                            if (fileMD5.equalsIgnoreCase(jsonCheckSum)) {
                                                AppResponse appResponse = new AppResponse();
                                                // The version travels as a String, e.g.
                                                // setAppVersion(42) gives "42", which the callback
                                                // compares with AppUtils.getVersionCode.
                                                appResponse.setAppversion(String.valueOf(versionNumber));
                                                appResponse.setPackagename(mContext.get().getPackageName());


                                                SilentAppInstaller appInstaller = new SilentAppInstaller(
                                                        mContext.get(), appResponse,
                                                        file.getAbsolutePath());
                                                appInstaller.setOTA(true);
                                                // Success needs a silent install and an equal
                                                // version; any other outcome, including isSilent
                                                // false, falls back to updateApplication.
                                                appInstaller.setListener(new SilentAppInstaller.SilentAppListener() {
                                                    @Override
                                                    public void onAppStateChanged(boolean isSilent, AppResponse appResponse, String appPath) {
                                                        try {
                                                            AppUtils.writeErrorLog("OTA onAppStateChanged", appResponse.getAppversion() + "  == " + AppUtils.getVersionCode(mContext.get()));
                                                            if (isSilent && appResponse.getAppversion().equals(AppUtils.getVersionCode(mContext.get()))) {
                                                                // The listener may be unset, hence the null check.
                                                                if (downloadListener != null) {
                                                                    downloadListener.onAppUpdated(isSilent);
                                                                }
                                                                AppUtils.writeErrorLog("silent INSTALL", "OTA updated successfully.");
                                                            } else {
                                                                AppUtils.writeErrorLog("silent INSTALL", "OTA update failed.");
                                                                // silent install failed, fall back to the system installer
                                                                updateApplication();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // THREAD_POOL_EXECUTOR runs the installer in
                                                // parallel rather than queueing it behind other
                                                // AsyncTasks on the default serial executor.
                                                appInstaller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            } else {
                                                try {
                                                    AppUtils.showToastMessage("Cannot install update.", mContext.get());
                                                    String packageName = mContext.get().getPackageName();
                                                    String apkPackageName = AppUtils.getPackageName(mContext.get(), mContext.get().getFilesDir().getPath() + "/TPLAY.apk");
                                                    AppUtils.writeErrorLog("OTA Update","MD sum are not same --> json " + jsonCheckSum + "  ==  file " + fileMD5);
                                                    // The report goes through PostServerTask to the URL
                                                    // that getServerPostUrl returns.
                                                    new PostServerTask().execute(getServerPostUrl(), "App OTA - Failed to install package names are not same --> " + packageName + " == " + apkPackageName);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            try {
                                                AppUtils.showToastMessage("Cannot install update.", mContext.get());
                                                String packageName = mContext.get().getPackageName();
                                                String apkPackageName = AppUtils.getPackageName(mContext.get(), mContext.get().getFilesDir().getPath() + "/TPLAY.apk");
                                                AppUtils.writeErrorLog("OTA Update","Not able to install update package names are not same --> " + packageName + "  ==  " + apkPackageName);
                                                new PostServerTask().execute(getServerPostUrl(), "App OTA - Failed to install package names are not same --> " + packageName + " == " + apkPackageName);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                        );
            } else {
                dialogBuilder.setTitle("Download Failed");

                // IO_ERROR maps to the disk message, STORAGE_ERROR to the two sizes, FILE_ERROR to
                // the download message, and STATUS_FAIL to the default.
                switch (downloadStatus) {
                    case STATUS_ERROR:
                        dialogBuilder.setMessage("Reason - Unable to write file to disk.");
                        break;

                    case STORAGE_ERROR:
                        // Available space is measured again here, so it may differ from the figure
                        // used in the check.
                        dialogBuilder.setMessage("Reason - Insufficient Storage Available.\n\nRequiredSpace : "
                                + Utils.formatDataSize(contentLength) + "\n\nAvailable Space : "
                                + Utils.formatDataSize(mContext.get().getFilesDir().getUsableSpace()));
                        break;

                    case STATUS_FILE_ERROR:
                        dialogBuilder.setMessage("Reason - Unable to download file.");
                        break;

                    default:
                        dialogBuilder.setMessage("Download failed due to network unavailable.");
                        break;

                }

                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            // Not cancelable, so the dialog closes only through its button, ignoreDownload or
            // onCancelled.
            dialogBuilder.setCancelable(false);
            downloadStatusDialog = dialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback after a failed silent install: repeats the isValidApk and MD5 checks and opens the
     * system installer when both pass; an MD5 mismatch is only logged, with no toast or report.
     */
    private void updateApplication() {
        try {
            File file = new File(mContext.get().getFilesDir(), "TPLAY.apk");
            Log.d(LOG_TAG, "File string is " + file.toString() + " " + file.getTotalSpace());
            if (AppUtils.isValidApk(mContext.get(), mContext.get().getFilesDir().getPath(), "TPLAY.apk", mContext.get().getPackageName())) {
                String fileMD5 = "";
                try {
                    fileMD5 = Utils.getMD5(new FileInputStream(
                            file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                SharedPreferences preferences = mContext.get().getSharedPreferences("FILE_CHECK_SUM_UTILS", Context.MODE_PRIVATE);
                String jsonCheckSum = preferences.getString("OTA_MD5_SUM", "");
                Log.d(LOG_TAG, jsonCheckSum);
                Log.d(LOG_TAG, fileMD5);
                if (fileMD5.equalsIgnoreCase(jsonCheckSum)) {
                    startInstallIntent(mContext.get(), file);
                } else {
                    AppUtils.writeErrorLog("OTA Update","MD sum are not same --> json " + jsonCheckSum + "  ==  file " + fileMD5);
                }
            } else {
                try {
                    AppUtils.showToastMessage("Cannot install update.", mContext.get());
                    String packageName = mContext.get().getPackageName();
                    String apkPackageName = AppUtils.getPackageName(mContext.get(), mContext.get().getFilesDir().getPath() + "/TPLAY.apk");
                    AppUtils.writeErrorLog("OTA Update","Not able to install update package names are not same --> " + packageName + "  ==  " + apkPackageName);
                    new PostServerTask().execute(getServerPostUrl(), "App OTA - Failed to install package names are not same --> " + packageName + " == " + apkPackageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the install screen start from a context that is not an Activity.
     */
    private void startInstallIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the static field on each call, so the current value in UpdateService is used.
     */
    private static String getServerPostUrl() {
        return UpdateService.serverPostUrl;
    }

    /**
     * Callbacks for whoever owns the task; of the three, this class calls only onAppUpdated, after
     * a silent install reports the expected version.
     */
    public interface FileDownloadListener {
        void onDownloadCompleted(AppResponse appResponse, String apkPath);

        void onAppUpdated(boolean state);

        void onDownloadFailed();
    }
}
