/*
 * Posts a JSON string to a URL on a background thread, with the URL as the first parameter and the
 * body as the second. The response status is read only to finish the exchange. Its value and any
 * exception are discarded, so callers get no result.
 */
package com.lantatia.apsfl.network;

import android.os.AsyncTask;

import com.lantatia.apsfl.util.AppUtils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostServerTask extends AsyncTask<String,Void,Void>
{

    @Override
    protected Void doInBackground(String... strings) {
        if (strings.length<2)
            return null;

        String serverUrl = strings[0];
        String requestString = strings[1];

        try {
            URL url = new URL(serverUrl);

            // Kept in its own try so that a logging failure does not stop the post.
            try {
                AppUtils.writeErrorLog("PostServerTask",serverUrl);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();


            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setConnectTimeout(3000);
            httpUrlConnection.setRequestProperty("Content-Type", "application/json");


            DataOutputStream writer = new DataOutputStream(httpUrlConnection.getOutputStream());

            // The body is sent as UTF-8.
            writer.write(requestString.getBytes("UTF-8"));

            writer.flush();
            writer.close();
            // Reading the status forces the request to complete and the response headers to be
            // read.
            httpUrlConnection.getResponseCode();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
