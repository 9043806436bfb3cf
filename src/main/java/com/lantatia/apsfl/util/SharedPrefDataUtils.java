/*
 * Backs up or restores a list of shared preference files on a background thread. The caller sets
 * the action type and the context, then executes with the preference names. Each name is opened,
 * with DEFAULT_PREFERENCES mapped to the app's default preferences, and handed to AppUtils under
 * the file name name.xml. Every name is handled inside its own try, so one failure does not stop
 * the rest.
 */
package com.lantatia.apsfl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

public class SharedPrefDataUtils extends AsyncTask<String, Void, String> {

    /**
     * These are compared by value. Any action type other than ACTION_BACKUP runs the restore
     * branch.
     */
    public static int ACTION_BACKUP = 401;
    public static int ACTION_RESTORE = 402;


    /**
     * setWeakReference must be called before execute. If it was not, or the context has been
     * collected, opening each name throws inside its own try and that name is skipped.
     */
    private WeakReference<Context> weakReference;
    /**
     * Backup is the default when setACTION_TYPE is never called.
     */
    private int actionType = ACTION_BACKUP;

    public void setACTION_TYPE(int actionType) {
        this.actionType = actionType;
    }

    public void setWeakReference(Context context) {
        this.weakReference = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(String... strings) {


        if (actionType == ACTION_BACKUP) {
            for (String tag : strings) {
                try {
                    SharedPreferences sharedPref;
                    if(tag.equals("DEFAULT_PREFERENCES")) {
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(weakReference.get());
                    } else {
                        sharedPref = weakReference.get().getSharedPreferences(tag,
                                Context.MODE_PRIVATE);
                    }

                    AppUtils.backupSharedPref(sharedPref, tag+".xml");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            for (String tag : strings) {
                try {
                    SharedPreferences sharedPref;
                    if(tag.equals("DEFAULT_PREFERENCES")) {
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(weakReference.get());
                    } else {
                        sharedPref = weakReference.get().getSharedPreferences(tag,
                                Context.MODE_PRIVATE);
                    }

                    AppUtils.restoreSharedPref(sharedPref, tag+".xml");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Always null; onPostExecute does nothing beyond the base call, so the caller receives no
        // completion callback.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
