/*
 * Probes a stream URL with GET and reports to a listener whether it answered HTTP 200.
 * doInBackground returns true only on 200. It returns false for other codes or any exception, and
 * null when no URL is given. onPostExecute then forwards that value on the main thread when a
 * listener is set.
 */
package com.lantatia.apsfl.player;

import android.os.AsyncTask;

import com.lantatia.apsfl.listener.StreamStateListener;
import com.lantatia.apsfl.util.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class GetStreamStatus extends AsyncTask<String,Void,Boolean>
{
    private StreamStateListener streamStateListener;

    public void setStreamStateListener(StreamStateListener streamStateListener){
        this.streamStateListener = streamStateListener;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        HttpURLConnection urlConnection = null;
        try {
            // The listener then receives null rather than false, so it must handle a null Boolean.
            if( args.length<1 )
                return null;

            AppUtils.writeDebugLog("GetStreamStatus",args[0]+ " " );

            URL url = new URL( args[0] );
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(8000); // 8 seconds
            urlConnection.setConnectTimeout(8000);
            urlConnection.connect();

            // The second getResponseCode call in the log line returns the status already read,
            // without a new request.
            if( urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                AppUtils.writeErrorLog("stream status"," status "+urlConnection.getResponseCode() );
                return false;
            }
            AppUtils.writeErrorLog("stream status", "ok" );
            return true;
        }
        catch( Exception e) {
            e.printStackTrace();
        }
        finally {
            if ( urlConnection != null )
                urlConnection.disconnect();
        }
        // Reached only after an exception, since both the 200 and the non-200 paths return
        // earlier.
        AppUtils.writeDebugLog("stream status", "not available" );
        return false;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if ( streamStateListener != null)
            streamStateListener.onStreamStateUpdated(result);
    }
}
