/*
 * Starts video-on-demand playback at startPosition after stopping the page's channel preview and
 * live-TV playback. When the shared interface's vodEnc flag is set, it uses MainActivity's player
 * and reads the duration at once. Otherwise it plays in corpusVideoView and takes the duration
 * from the prepared callback.
 */
package com.lantatia.apsfl;

import android.net.Uri;

import com.lantatia.apsfl.util.AppUtils;

class PlayVodRunnable implements Runnable{
    final   String   movieUrl;
    /**
     * Passed to seekTo on both paths; VideoView takes it in milliseconds.
     */
    final   int startPosition;
    final JavaScriptInterface    javaScriptInterface;

    PlayVodRunnable(JavaScriptInterface curJavaScriptInterface,String streamUrl,int startPosition){
        javaScriptInterface = curJavaScriptInterface;
        movieUrl            = streamUrl;
        this.startPosition  = startPosition;
    }

    @Override
    public void run() {
        javaScriptInterface.mainActivity.resetVolume();
        javaScriptInterface.mainActivity.webView.loadUrl("javascript:(TornadoApp.AndroidMethods.stopChannelPreview())()");
        javaScriptInterface.mainActivity.corpusVideoView.setLivetvPlaybackEnabled(false);
        javaScriptInterface.curSerId = -1;
        if(javaScriptInterface.vodEnc){
            javaScriptInterface.mainActivity.preparePlayer(true,movieUrl);
            javaScriptInterface.startPlaybackHandler();
            javaScriptInterface.mainActivity.seekTo(startPosition);
            // On this path the duration is read straight after the seek, without waiting for a
            // callback.
            javaScriptInterface.duration = javaScriptInterface.mainActivity.getDuration();
        }else {
            javaScriptInterface.mainActivity.corpusVideoView.setVideoURI(Uri.parse(movieUrl));
            javaScriptInterface.startPlaybackHandler();
            // The seek is issued before start so playback begins at startPosition.
            javaScriptInterface.mainActivity.corpusVideoView.seekTo(startPosition);
            javaScriptInterface.mainActivity.corpusVideoView.start();
            // The duration is known only once the source is prepared.
            javaScriptInterface.mainActivity.corpusVideoView.setOnPreparedListener(mp -> javaScriptInterface.duration = mp.getDuration());
            // When an ad finishes, control passes to startMoviePlayback. When the film finishes,
            // the page is told end of file was reached and the state returns to 100.
            javaScriptInterface.mainActivity.corpusVideoView.setOnCompletionListener(mp -> {
                AppUtils.writeDebugLog("Media player","playback completed");
                if(javaScriptInterface.adPlaying == true)
                {
                    javaScriptInterface.startMoviePlayback();
                }
                else{
                    javaScriptInterface.mainActivity.webView.loadUrl("javascript:(TornadoApp.AndroidMethods.endofFileReached(true))()");
                    javaScriptInterface.setState(100);
                }
            });

        }
    }

}
