/*
 * Fetches a URL with GET on a background thread and passes the response body to a listener on the
 * main thread. The body's lines are joined without separators. An empty string is delivered when
 * no URL is given or any step fails, so the listener cannot tell an empty body from an error. The
 * listener has to be set before the task finishes, or the result is only logged as missing.
 */
package com.lantatia.apsfl.network;

import android.os.AsyncTask;

import com.lantatia.apsfl.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommandDataTask extends AsyncTask<String,Void,String> {
    public static final String TAG = "CommandDataTask";
    /**
     * Both timeouts are in milliseconds.
     */
    private final int COMMAND_READ_TIMEOUT = 5000; // 5 secs
    private final int COMMAND_CONNECT_TIMEOUT = 3000;
    CommandDataListener listener = null;


    public void setListener(CommandDataListener listener)
    {
        this.listener = listener;
    }
    @Override
    protected String doInBackground(String... params) {
        // Returned unchanged when there are no params or an exception is thrown.
        String result = "";

        HttpURLConnection urlConnection = null;
        try {
            if ( params.length == 0)
            {
                AppUtils.writeErrorLog("Cmd manager url"," params "+" null");
                return result;
            }
            AppUtils.writeErrorLog("Cmd manager url",params[0]);

            URL url = new URL(params[0]);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(COMMAND_READ_TIMEOUT);
            urlConnection.setConnectTimeout(COMMAND_CONNECT_TIMEOUT);

            urlConnection.setRequestMethod("GET");
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = "";
            StringBuilder sb = new StringBuilder();
            // readLine strips line terminators, so a body "a\nb" becomes "ab".
            while(( line = in.readLine()) != null)
            {
                sb.append(line);
            }
            in.close();
            urlConnection.disconnect();
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the disconnect above on success.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // onPostExecute runs on the main thread, so the listener may touch views.
        if (listener != null)
            listener.onCommandReceived(s);
        else
            AppUtils.writeErrorLog(TAG,"listener null");
    }

    public interface CommandDataListener
    {
        public void onCommandReceived(String result);
    }
}
