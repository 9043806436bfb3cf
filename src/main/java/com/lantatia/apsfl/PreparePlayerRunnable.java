/*
 * Hands a stream and start position to MainActivity.preparePlayer after stopping the page's
 * channel preview and live-TV playback. Before that it records the URL on the shared interface,
 * sets state 100, starts the playback handler and cancels any seek. State 101 follows once the
 * player call returns; an empty URL only shows a toast.
 */
package com.lantatia.apsfl;

import android.widget.Toast;

import com.lantatia.apsfl.util.AppUtils;

class PreparePlayerRunnable implements Runnable{
    final   String   movieUrl;
    /**
     * Passed to preparePlayer together with the URL; unlike PlayMovieRunnable, this path does not
     * call resetVolume.
     */
    final   int startPosition;
    final JavaScriptInterface    javaScriptInterface;

    PreparePlayerRunnable(JavaScriptInterface curJavaScriptInterface,String streamUrl,int startPosition){
        javaScriptInterface     = curJavaScriptInterface;
        movieUrl                = streamUrl;
        this.startPosition      = startPosition;
    }
    @Override
    public void run() {
        {
            javaScriptInterface.url=movieUrl;
            javaScriptInterface.mainActivity.webView.loadUrl("javascript:(TornadoApp.AndroidMethods.stopChannelPreview())()");
            javaScriptInterface.mainActivity.corpusVideoView.setLivetvPlaybackEnabled(false);

            AppUtils.writeErrorLog("movie URL",movieUrl);
            AppUtils.writeErrorLog("VOD Enc","PlayMovie"+ javaScriptInterface.marlinEnc);

            javaScriptInterface.setState(100);
            javaScriptInterface.curSerId = -1;
            javaScriptInterface.startPlaybackHandler();
            javaScriptInterface.cancelSeeking();

            if(!javaScriptInterface.url.equals(""))
            {
                javaScriptInterface.mainActivity.preparePlayer(javaScriptInterface.url,startPosition);
                javaScriptInterface.setState(101);
            }else{
                Toast.makeText(javaScriptInterface.mainActivity,"Streaming not available...", Toast.LENGTH_LONG).show();
            }
        }

    }
}
