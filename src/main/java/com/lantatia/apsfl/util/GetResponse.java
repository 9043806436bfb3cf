package com.lantatia.apsfl.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * GETs strings[0] and gives the parsed JSON reply to the listener on the main thread. It never
 * passes null: any failure yields an empty JSONObject.
 */
public class GetResponse extends AsyncTask<String, Void, JSONObject> {

    private static final String TAG = GetResponse.class.getSimpleName();

    private int requestCode = -1;
    private ResponseStateListener listener;

    public void setListener(ResponseStateListener listener) {
        this.listener = listener;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
            AppUtils.writeErrorLog(TAG, strings[0]);
            urlConnection = (HttpURLConnection) new URL(strings[0]).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(8000);
            urlConnection.setConnectTimeout(8000);
            StringBuilder response = new StringBuilder();
            String line;
            // getInputStream throws for HTTP error statuses, so those replies end as the empty object.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"))) {
                while ((line = br.readLine()) != null) {
                    response.append(line).append("\n");
                }
            }
            return new JSONObject(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return new JSONObject();
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if (listener != null) {
            listener.onResponseReceived(requestCode, response);
        }
    }

    /**
     * The interface Response state listener: gets the reply of a request.
     */
    public interface ResponseStateListener {
        void onResponseReceived(int requestCode, JSONObject response);
    }
}
