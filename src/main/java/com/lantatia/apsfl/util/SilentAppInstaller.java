/*
 * Installs an app file through the su-based installer in AppUtils while a blocking spinner dialog
 * is shown, then reports the outcome to a listener. onPreExecute builds and shows the dialog on
 * the main thread. doInBackground runs the install with the file path and the response's package
 * name. onPostExecute closes the dialog and passes on the result, the response and the path.
 * setOTA must be called before execute to show the update message instead of the per-app one.
 */
package com.lantatia.apsfl.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.lantatia.stb.apsfl.R;

import java.lang.ref.WeakReference;

public class SilentAppInstaller extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = SilentAppInstaller.class.getName();

    /**
     * Read in onPreExecute to build the dialog and in doInBackground to pass to the installer.
     */
    private WeakReference<Context> contextRef = null;
    private SilentAppListener listener = null;
    private AppResponse appResponse = null;
    private ProgressDialog progressDialog = null;
    private String filePath = null;
    private boolean isOTA = false;
    private android.os.Process appProcess = null;


    public SilentAppInstaller(Context context, AppResponse appResponse, String filePath) {
        contextRef = new WeakReference<>(context);
        this.appResponse = appResponse;
        this.filePath = filePath;
    }

    public void setOTA(boolean OTA) {
        isOTA = OTA;
    }

    public void setListener(SilentAppListener listener) {
        this.listener = listener;
    }

    /**
     * Works only after onPreExecute has created the dialog; before that, progressDialog is null
     * and the exception is caught and printed. Closing the dialog does not stop the background
     * install.
     */
    public void stopInstall() {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProcess(android.os.Process mProcess) {
        this.appProcess = mProcess;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(contextRef.get());
        // Not cancelable, so the back key cannot dismiss it; only stopInstall or onPostExecute
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (isOTA) {
            progressDialog.setMessage(contextRef.get().getString(R.string.app_update_progress_time));
        } else {
            progressDialog.setMessage(" Installing " + appResponse.getAppname() + ". Please wait... ");
        }

        progressDialog.setIndeterminate(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.e("keyEvent", event.getKeyCode() + " ");


                }
                // Returning false leaves each key to the dialog's own handling, which ignores back
                // because the dialog is not cancelable.
                return false;
            }
        });

        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            return AppUtils.installAppUsingSU(contextRef.get(), filePath, appResponse.getPackagename());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isInstalled) {
        super.onPostExecute(isInstalled);
        try {
            progressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isInstalled is never null, because doInBackground returns false on error.
        if (listener != null) {
            listener.onAppStateChanged(isInstalled, appResponse, filePath);
        }
    }

    public interface SilentAppListener {
        public void onAppStateChanged(boolean isInstalled, AppResponse response, String filePath);
    }
}
