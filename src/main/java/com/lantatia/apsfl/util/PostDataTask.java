/*
 * Sends one JSON body by HTTP POST on a background thread and hands the parsed JSON reply to a
 * listener on the main thread. execute takes the URL as its first argument and the body as its
 * second. doInBackground writes the body, reads the whole reply line by line and parses it.
 * onPostExecute then passes the result together with the stored request code, so one listener can
 * tell several requests apart. A failure, or a call with no arguments, yields an empty JSONObject
 * rather than null.
 */
package com.lantatia.apsfl.util;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PostDataTask extends AsyncTask<String, Void, JSONObject> {

    private static final String TAG = PostDataTask.class.getSimpleName();

    public enum AuthType {
        NO_AUTH, BASIC_AUTH
    }

    /**
     * Echoed back unchanged in onPostExecute; the setters for this and authType only take effect
     * if called before execute, because doInBackground reads them on the worker thread.
     */
    private int requestCode = -1;
    private AuthType authType = AuthType.NO_AUTH;
    private GetResponse.ResponseStateListener responseStateListener;


    public PostDataTask(int requestCode, AuthType authType) {
        this.requestCode = requestCode;
        this.authType = authType;
    }

    public PostDataTask(int requestCode, AuthType authType, GetResponse.ResponseStateListener responseStateListener) {
        this.requestCode = requestCode;
        this.authType = authType;
        this.responseStateListener = responseStateListener;
    }


    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public void setResponseStateListener(GetResponse.ResponseStateListener responseStateListener) {
        this.responseStateListener = responseStateListener;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
            // Index 0 is the URL and index 1 the body; with no arguments the method skips the
            // request and returns an empty object.
            if (strings.length > 0) {
                AppUtils.writeErrorLog(TAG, strings[0]);
                URL urlToRequest = new URL(strings[0]);
                urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
                // Both timeouts are 8 seconds; hitting either one throws and ends in the
                // empty-object result.
                urlConnection.setReadTimeout(8000);
                urlConnection.setConnectTimeout(8000);
                // For BASIC_AUTH, builds the header as Basic followed by the Base64 of
                // user:password. NO_WRAP keeps the encoded value on one line, since a line break
                // inside a header value would corrupt it.
                if (authType.equals(AuthType.BASIC_AUTH)) {
                    String authTokenStr = "<username>" + ":" + "<password>";
                    String encoded  = Base64.encodeToString(authTokenStr.getBytes(), Base64.NO_WRAP);
                    String basicAuthStr = "Basic " + encoded;
                    urlConnection.addRequestProperty("Authorization", basicAuthStr);
                }
                byte[] outputInBytes = strings[1].getBytes("UTF-8");
                OutputStream os = urlConnection.getOutputStream();
                os.write( outputInBytes );
                StringBuilder response = new StringBuilder();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Lines are rejoined with newlines, which the JSON parser treats as whitespace; a
                // reply that is not a JSON object throws into the catch.
                while ((line = br.readLine()) != null) {
                    response.append(line).append("\n");
                }

                AppUtils.writeErrorLog("response", " "+response.toString());

                return new JSONObject(response.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // Runs on every path, including the return of the parsed reply.
                urlConnection.disconnect();
            }
        }

        return new JSONObject();
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if(responseStateListener != null) {
            try {
                // Listener exceptions are caught and printed so they do not propagate out of the
                // main-thread callback.
                responseStateListener.onResponseReceived(requestCode, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
