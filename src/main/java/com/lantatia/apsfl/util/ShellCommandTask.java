/*
 * Runs one shell command through su on a background thread and then notifies a listener with the
 * caller's command code. doInBackground waits for the process and returns its exit status as a
 * string, or null if starting or waiting fails. onPostExecute logs that string but passes only the
 * stored code, so the listener learns that the command finished, not whether it succeeded.
 */
package com.lantatia.apsfl.util;

import android.os.AsyncTask;

public class ShellCommandTask extends AsyncTask<String, Void, String> {

    int requestedCommand = -1;
    ShellCommandListener listener = null;

    public void setListener(ShellCommandListener listener) {
        this.listener = listener;
    }

    public void setRequestedCommand(int requestedCommand) {
        this.requestedCommand = requestedCommand;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String cmd = strings[0];
            Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", cmd });
            process.waitFor();
            String result = String.valueOf(process.exitValue());
            process.destroy();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        AppUtils.writeErrorLog("ShellCommandListener", "onPost " +s);
        if(listener != null) {
            listener.onCommandExecuted(requestedCommand);
        }
    }

    public static interface ShellCommandListener {
        public void onCommandExecuted(int type);
    }
}
