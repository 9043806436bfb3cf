/*
 * Checks a remote OTA server for a newer build of this app and, when one is found and reachable,
 * starts its download. onStartCommand returns early with a toast when there is no network.
 * Otherwise a worker thread fetches the OTA JSON through OTAServiceTask, waits for it, and passes
 * the parsed FileDetails to firstTimeInstallation or downloadApplication. Both of those confirm
 * the APK URL with a HEAD request through FileExistsTask, then post a DownloadFileTask to the main
 * thread and store the expected MD5 sum in preferences. The static contextWeakReference must be
 * set before OTAServiceTask runs, since the task reads the server base and the installed version
 * through it. Parsing also fills the static serverPostUrl from the optional server_log field.
 */
package com.lantatia.apsfl.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.lantatia.apsfl.util.NetworkUtil;
import com.lantatia.apsfl.util.SharedPreferenceUtils;
import com.lantatia.apsfl.util.Utils;
import com.lantatia.stb.apsfl.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {

    private static final String LOG_TAG = UpdateService.class.getSimpleName();

    /**
     * Fallback base for the OTA server, used when the OTA_SERVER_URL preference is unset; FILE_OTA
     * is appended to it and relative app URLs are resolved against it.
     */
    public static final String SERVER_URL = "http://update-server.example:8888/stb/upgrade/" ;

    /**
     * Appended directly to the server base, so the base must end with a slash for the request to
     * name this file.
     */
    private static final String FILE_OTA = "ota.json" ;

    /**
     * Set in onStartCommand before any task starts; the static nested tasks have no outer
     * instance, so they reach a Context only through this reference.
     */
    public static WeakReference<Context>  contextWeakReference ;

    /**
     * Name of the preference file and the key under which the expected MD5 sum of the APK being
     * downloaded is saved.
     */
    public static final String PREF_CHECKSUM = SharedPreferenceUtils.CHECK_SUM_UTILS;
    public static final String PREF_MD5SUM = SharedPreferenceUtils.OTA_MD5_SUM;

    /**
     * Lets the worker thread show toasts and start AsyncTasks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpdateService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int networkType = NetworkUtil.getConnectivityStatus(UpdateService.this);
        // Without a connection nothing is fetched, contextWeakReference is left as it was, and
        // START_STICKY_COMPATIBILITY is returned instead of the superclass value.
        if (networkType == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(UpdateService.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
            return Service.START_STICKY_COMPATIBILITY;
        }

        // Application context, so the static reference does not point at this service.
        contextWeakReference = new WeakReference<Context>(getApplicationContext()) ;
        Log.d(LOG_TAG, "before service startgetAppVersion "   + getAppVersion(getApplicationContext())  ) ;

        // The server is waited for off the main thread; toasts and the download start on the main thread
        new Thread(() -> {
            try {
                // getAppVersion returns -1 only when the package manager cannot find this app's
                // own package; in that case the descriptor goes straight to firstTimeInstallation,
                // which does not consult isUpdateAvailable.
                if (getAppVersion(getApplicationContext()) == -1) {
                    Log.d(LOG_TAG, "File not exists...");
                    FileDetails fileDetails = new OTAServiceTask().execute(FILE_OTA).get();
                    firstTimeInstallation(fileDetails);
                    stopSelf();
                    return;

                }else {
                    // get() blocks until doInBackground returns; null means no response, a
                    // statusCode other than "200", or malformed JSON.
                    FileDetails fileDetails = new OTAServiceTask().execute(FILE_OTA).get();
                    if (fileDetails != null) {
                        Log.d(LOG_TAG, "File details  "   + fileDetails  ) ;
                        // True only when the server version is higher than the installed
                        // versionCode and the package names match: installed 12 and server 13 with
                        // the same package downloads, while server 12 shows the already-installed
                        // toast.
                        if (fileDetails.isUpdateAvailable()) {
                            downloadApplication(fileDetails);
                        } else {
                            mainHandler.post(() -> Toast.makeText(getApplicationContext(), "The latest updates have already been installed." , Toast.LENGTH_LONG).show());

                        }
                    }else {
                        mainHandler.post(() -> Toast.makeText(getApplicationContext(), "Unable to check for updates. Please try again later." , Toast.LENGTH_LONG).show());

                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

            // Runs once the download has been posted to the main thread, not after it has
            // finished.
            stopSelf();
        }).start();
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Same steps as downloadApplication, except the DownloadFileTask always receives this service
     * as its context.
     */
    private void firstTimeInstallation(FileDetails fileDetails) {
        boolean isFileExists = false ;
        try {
            // A failed or interrupted HEAD check leaves isFileExists false, so nothing is
            // downloaded or stored.
            isFileExists = new FileExistsTask().execute(fileDetails.getAppUrl()).get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (isFileExists) {
            mainHandler.post(() -> {
                DownloadFileTask downloadTask = new DownloadFileTask(this) ;
                downloadTask.setAppVersion(fileDetails.getVersionNo());
                downloadTask.execute(fileDetails.getAppUrl());
            });
            // Stores the expected MD5 sum under PREF_MD5SUM in the PREF_CHECKSUM file; apply
            // updates the in-memory preferences at once and writes to disk asynchronously.
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_CHECKSUM, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_MD5SUM , fileDetails .getMd5sum());
            editor.apply();
        }
    }


    /**
     * Called from the worker thread once an update is known to exist; it blocks on a HEAD request
     * for the APK and, only on HTTP 200, posts the download and stores the MD5 sum.
     */
    private void downloadApplication(FileDetails fileDetails) {
        boolean isFileExists = false ;
        try {
            isFileExists = new FileExistsTask().execute(fileDetails.getAppUrl()).get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "isFileExists " + isFileExists  ) ;

       if (isFileExists) {
            mainHandler.post(() -> {
                // Prefers UpdateApplication's context and falls back to this service when that is
                // null.
                DownloadFileTask downloadTask = new DownloadFileTask(UpdateApplication.getContext() != null ? UpdateApplication.getContext() : this) ;
                downloadTask.setAppVersion(fileDetails.getVersionNo());
                downloadTask.execute(fileDetails.getAppUrl());
            });
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_CHECKSUM, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_MD5SUM , fileDetails .getMd5sum());
            editor.apply();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the installed versionCode, or -1 when the package lookup throws
     * NameNotFoundException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return  packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1 ;
        }

    }

    /**
     * Fetches the descriptor named by params[0] from the server base and turns it into
     * FileDetails; being static, it reads the server base and the installed version through
     * contextWeakReference.
     */
    static class OTAServiceTask extends AsyncTask<String, Void, FileDetails> {
        private final String LOG_TAG = OTAServiceTask.class.getSimpleName();

        @Override
        protected FileDetails doInBackground(String... params) {

            // With no file name, no request is made and the result is null.
            if (params.length == 0) {
                return null;
            }

            String urlString =  getServerUrl(contextWeakReference.get()) +  params[0];
           String responseJson = null ;

            try {
                URL url = new URL(urlString);
                URLConnection connection = url.openConnection();
                connection.setDoInput(true);
                // Allows up to 3 s to connect and 6 s to read; a timeout or any other failure
                // lands in the catch, leaves responseJson null and so returns null.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(6000);

                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    // readLine drops line breaks, which the JSON parser does not need.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    responseJson = response.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (responseJson == null) {
                return null;
            }

            return getFileDetails(responseJson, 0);

        }

        /**
         * Returns null on a non-200 status or a JSON error; otherwise it returns FileDetails whose
         * updateAvailable flag comes from the version and package checks.
         */
        private FileDetails getFileDetails(String responseJsonString, int isActive) {

            FileDetails fileDetails = new FileDetails() ;
            try {
                JSONObject serverDetailsJson = new JSONObject(responseJsonString);

                JSONObject responseStatus = serverDetailsJson.getJSONObject("responseStatus");
                String status = responseStatus.getString("statusCode");
                Log.d(LOG_TAG,status) ;
                if (status.equals("200")) {
                    JSONObject appDetailsJsonObject = serverDetailsJson.getJSONObject("apps");

                    int versionNo = appDetailsJsonObject.getInt("versionNumber");
                    String packageName = appDetailsJsonObject.getString("package");
                    String md5sum = appDetailsJsonObject.getString("md5sum");
                    // appUrl is resolved against the server base: a base ending in /upgrade/ with
                    // appUrl app.apk gives .../upgrade/app.apk, while an absolute appUrl is kept
                    // as is.
                    String appurl = URI.create(getServerUrl(contextWeakReference.get())).resolve(appDetailsJsonObject.getString("appUrl")).toString();
                    // server_log is optional; when present, serverPostUrl becomes the resolved log
                    // path followed by "/", the eth0 MAC address from Utils and "/androidlog".
                    serverLogUrl = appDetailsJsonObject.optString("server_log", null) ;
                    if (serverLogUrl != null ) {
                        serverPostUrl =  URI.create(getServerUrl(contextWeakReference.get())).resolve(serverLogUrl) +"/" +Utils.getMACAddress("eth0") + "/" + "androidlog" ;
                    }

                    fileDetails.setVersionNo(versionNo);
                    fileDetails.setPackageName(packageName);
                    fileDetails.setMd5sum(md5sum);
                    fileDetails.setAppUrl(appurl);
                    // Starts false; only the check below can set it true.
                    fileDetails.setUpdateAvailable(false);
                } else {
                    return null;
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            // An update is available only for a newer version of the same package
            try {
                // Any exception here, including one from a null package name, is printed and the
                // details are returned with updateAvailable still false.
                if (getAppVersion(contextWeakReference.get()) < fileDetails.getVersionNo()) {
                    String apkPackage = readPackageName(contextWeakReference.get());
                    if ((apkPackage.equals(fileDetails.getPackageName()))) {
                        fileDetails.setUpdateAvailable(true);
                    } else {
                        Log.d(LOG_TAG, "Package name check failed, app package name and OTA package name are not equal");
                    }

                }
                else {
                    Log.d(LOG_TAG, "Version check failed, app version is greater than or equal to OTA version");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fileDetails;
        }

    }


    /**
     * Reports whether a URL answers a HEAD request with HTTP 200; any exception, such as a bad URL
     * or a timeout, yields false.
     */
    static class FileExistsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... url) {
            // setFollowRedirects is static, so it turns off redirects for every HttpURLConnection
            // created afterwards in the process; a redirected APK URL returns 3xx and counts as
            // missing.
            HttpURLConnection.setFollowRedirects(false);
            try {
                HttpURLConnection huc = (HttpURLConnection) new URL(url[0]).openConnection();
                huc.setRequestMethod("HEAD");
                huc.setReadTimeout(8000);
                huc.setConnectTimeout(5000);
                return (huc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (Exception e) {
                return false ;
            }

        }
    }

    /** The OTA server base: the setting "OTA_SERVER_URL", by default SERVER_URL. */
    static String getServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("OTA_SERVER_URL", SERVER_URL);
    }

    /**
     * Returns the package name read back from the package manager, or null if the lookup throws.
     */
    private static String readPackageName(Context mContext) {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Written by getFileDetails only when the descriptor has server_log; otherwise it keeps its
     * previous value.
     */
    public static String serverPostUrl = null;
    private static String serverLogUrl = null;

}
