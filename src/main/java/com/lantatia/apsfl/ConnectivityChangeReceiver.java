/*
 * Reacts to connectivity, package install/remove and download-complete broadcasts. Every broadcast
 * is re-announced as "NETWORK_UPDATE_ACTION", and a receiver built with a JavaScriptInterface also
 * pushes the current connectivity status to it. Package added or removed actions are forwarded as
 * "package_update" with the action in "RESULT" and raise the static isAppsListUpdated flag. A
 * finished download is looked up in DownloadManager by its id; on success its local file goes to
 * the system package installer, on failure an error toast is shown.
 */
package com.lantatia.apsfl;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.NetworkUtil;
import com.lantatia.stb.apsfl.R;

import java.io.File;

/**
 * The type Connectivity change receiver.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = ConnectivityChangeReceiver.class.getSimpleName();
    /**
     * Static, so every receiver instance shares one flag, including instances the system creates
     * through the no-argument constructor.
     */
    private static boolean isAppsListUpdated;
    /**
     * Set only by the package-private constructor; instances made with the no-argument constructor
     * keep it null and skip the JavaScript status update.
     */
    private JavaScriptInterface jsInterface;

    /**
     * Instantiates a new Connectivity change receiver.
     */
    public ConnectivityChangeReceiver() {
    }

    /**
     * Instantiates a new Connectivity change receiver.
     *
     * @param javaScriptInterface the java script interface
     */
    ConnectivityChangeReceiver(JavaScriptInterface javaScriptInterface) {
        this();
        jsInterface = javaScriptInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once up front, whatever the action, so the value passed to JavaScript is the status
        // at the moment of this broadcast.
        int status = NetworkUtil.getConnectivityStatusString(context);

        try {
            context.sendBroadcast(new Intent("NETWORK_UPDATE_ACTION"));
            // A null action makes this equals call throw; the catch absorbs it, so the logging and
            // status update below still run.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
                    || intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {

                AppUtils.writeErrorLog(LOG_TAG, "installed added " + intent.getAction());

                Intent packageUpdateIntent = new Intent("package_update");
                packageUpdateIntent.putExtra("RESULT", intent.getAction());
                context.sendBroadcast(packageUpdateIntent);
                // setIsAppUpdate is the only writer shown for this flag; callers read it through
                // isAppsListUpdated().
                setIsAppUpdate(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent.getAction() != null) {
            AppUtils.writeDebugLog("ConnectChange ", intent.getAction() + " ");
        }
        if (jsInterface != null) {
            jsInterface.updateNetworkStatus(status);
        }
        // The constant comes first in the comparison, so a null action simply fails this check.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            Log.d(LOG_TAG, "Download completed");
            whenDownloadCompleted(context, intent);
        }

    }

    private void whenDownloadCompleted(Context context, Intent intent) {
        // The query filters on one download id, so the cursor holds at most that row; if it is
        // empty, nothing is installed and the cursor is just closed.
        Cursor c = getDownloadCursor(context, intent);

        if (c.moveToFirst()) {

            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            Log.i("handleData()", "Reason: " + reason);

            int cursorDownloadStatus = (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))); // get download status
            Log.e("download status", cursorDownloadStatus+" "+reason);

            // The download did not succeed, so alert the user with a failure message.
            if (cursorDownloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                // Closed here because the early return skips the close at the end of the method.
                c.close();
                return;
            }

            Log.d(LOG_TAG, "URI is " + uriString+" c is "+c.toString()+", "+c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
            String[] columnNames = c.getColumnNames();

            for(int a=0;a<columnNames.length;a++)
            {
                Log.d(LOG_TAG, a+" "+columnNames[a]);
            }
            Log.d(LOG_TAG, "Local URI is "+c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            // The parsed URI path is only logged; the installer is given the file named by
            // COLUMN_LOCAL_FILENAME.
            Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            String apkPath = uri.getPath();
            Log.d(LOG_TAG, "Path is "+apkPath);
            File f = new File(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
            Log.d(LOG_TAG, "File is "+f);
            Log.d(LOG_TAG, "File string is "+f.toString());

            SharedPreferences sp = context.getSharedPreferences("apsfl", 0);

            String checksum = sp.getString("checksum", "");
            AppUtils.writeErrorLog("new App","installed");
            // Set before the installer opens, so MainActivity can see that a new app was
            // installed.
            MainActivity.isNewAppInstalled=true;
            startInstallIntent(context, f);
        }
        c.close();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Cursor getDownloadCursor(Context context, Intent intent) {
        // The id comes from the DownloadManager completion extra; a missing extra reads as 0.
        long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(downloadId);


        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.query(downloadQuery);
    }

    private void startInstallIntent(Context context, File file) {

        Intent install = new Intent(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type routes the intent to the system installer.
        install.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // A receiver context has no task, so the installer must start in a new one.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    /**
     * Is apps list updated boolean.
     *
     * @return the boolean
     */
    public static boolean isAppsListUpdated() {
        return isAppsListUpdated;
    }

    /**
     * Set is app update.
     *
     * @param isUpdate the is update
     */
    public static void setIsAppUpdate(boolean isUpdate) {
        isAppsListUpdated = isUpdate;
    }
}
