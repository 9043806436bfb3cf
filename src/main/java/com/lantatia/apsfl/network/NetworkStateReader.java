/*
 * Checks connectivity by requesting a URL, by default the one in urlToCall or else the first
 * parameter. The result is inverted as it stands: false means the server answered 200, and true
 * means any other code or any exception.
 */
package com.lantatia.apsfl.network;

import android.os.AsyncTask;

import com.lantatia.apsfl.util.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkStateReader extends AsyncTask<String,Void,Boolean> {
    String urlToCall = "http://www.google.com";

    @Override
    protected void onPreExecute() {
        AppUtils.writeInfoLog("NetworkStateReader", "on pre exec");
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        try {
            if (params.length>0)
            {
                // Overwrites the field, so that URL replaces the default for this task object.
                urlToCall = params[0];
            }

            AppUtils.writeInfoLog("urlToCall", urlToCall);
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlToCall).openConnection();

            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(3000);
            // Sends the request and waits for the status. A redirect such as 301 is not 200, so it
            // counts as true.
            int responseCode = httpURLConnection.getResponseCode();
            httpURLConnection.disconnect();
            AppUtils.writeDebugLog("NetworkStateReader","response "+ responseCode );
            if ( responseCode == 200)
            {
                //if response code = 200 ok
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
