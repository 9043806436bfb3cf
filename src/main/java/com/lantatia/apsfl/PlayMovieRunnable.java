/*
 * Starts movie playback in MainActivity and must run on the UI thread, because it touches views
 * and the web view. It stops the page's channel preview, disables live-TV playback, records the
 * URL on the shared JavaScriptInterface, sets state 100 and starts the playback handler. Encrypted
 * content goes through MainActivity.preparePlayer. Clear content plays directly in
 * corpusVideoView, whose listeners report preparation, completion and errors, while a polling task
 * sets the video position once playback runs. When an ad is flagged as playing, its completion or
 * failure moves on to the movie through startMoviePlayback.
 */
package com.lantatia.apsfl;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lantatia.apsfl.util.AppUtils;

class PlayMovieRunnable implements Runnable{

    /**
     * Copied into javaScriptInterface.url, which the rest of run reads in place of this field.
     */
    final   String   movieUrl;
    /**
     * True selects the preparePlayer path; false plays through corpusVideoView's own player.
     */
    final   boolean  isEnc;
    final   JavaScriptInterface javaScriptInterface;

    PlayMovieRunnable(JavaScriptInterface curJavaScriptInterface,String streamUrl,boolean isEncryptedContent){
        javaScriptInterface    = curJavaScriptInterface;
        movieUrl               = streamUrl;
        isEnc                  = isEncryptedContent;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    /**
     * Change the video stream to play movie
     */
    @Override
    public void run() {
        javaScriptInterface.url=movieUrl;
        javaScriptInterface.mainActivity.resetVolume();
        javaScriptInterface.mainActivity.webView.loadUrl("javascript:(TornadoApp.AndroidMethods.stopChannelPreview())()");
        javaScriptInterface.mainActivity.corpusVideoView.setLivetvPlaybackEnabled(false);

        AppUtils.writeErrorLog("movie URL",movieUrl);
        AppUtils.writeErrorLog("VOD Enc","PlayMovie"+ javaScriptInterface.marlinEnc);

        javaScriptInterface.setState(100);
        javaScriptInterface.curSerId = -1;
        javaScriptInterface.startPlaybackHandler();
        if(isEnc)
        {
            javaScriptInterface.cancelSeeking();
            // An empty URL only shows a toast and leaves the state at 100.
            if(!javaScriptInterface.url.equals(""))
            {
                javaScriptInterface.mainActivity.preparePlayer(true,javaScriptInterface.url);
                // Here state 101 is set as soon as preparePlayer returns, not from a prepared
                // callback as on the clear path.
                javaScriptInterface.setState(101);
            }else{
                Toast.makeText(javaScriptInterface.mainActivity,"Streaming not available...", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            try {
                javaScriptInterface.mainActivity.corpusVideoView.setVisibility(View.VISIBLE);

                javaScriptInterface.cancelSeeking();
                // When an ad finishes, control passes to startMoviePlayback. When the movie
                // finishes, the page is told end of file was reached and the state returns to 100.
                javaScriptInterface.mainActivity.corpusVideoView.setOnCompletionListener(mp -> {
                    if(javaScriptInterface.adPlaying == true)
                    {
                        javaScriptInterface.startMoviePlayback();
                    }
                    else{
                        javaScriptInterface.mainActivity.webView.loadUrl("javascript:(TornadoApp.AndroidMethods.endofFileReached(true))()");
                        javaScriptInterface.setState(100);
                    }
                });

                Log.e("play",movieUrl);
                javaScriptInterface.mainActivity.corpusVideoView.setVideoURI(Uri.parse(javaScriptInterface.url));
                javaScriptInterface.mainActivity.corpusVideoView.start();
                // Checks every 500 ms until isPlaying is true, then calls setVideoPosition once
                // and stops rescheduling itself.
                javaScriptInterface.mainActivity.corpusVideoView.postDelayed(new Runnable() {
                    public void run() {
                        if (javaScriptInterface.mainActivity.corpusVideoView.isPlaying()) {
                            AppUtils.writeErrorLog("set video","inside play");
                            javaScriptInterface.setVideoPosition();
                            javaScriptInterface.mainActivity.corpusVideoView.postInvalidate();
                        } else {
                            javaScriptInterface.mainActivity.corpusVideoView.postDelayed(this, 500);
                        }
                    }
                }, 500);

                javaScriptInterface.mainActivity.corpusVideoView.setOnPreparedListener(mediaPlayer -> {
                    try {
                        // Looping is turned off because a looping player never reports completion,
                        // and the completion listener above needs it.
                        mediaPlayer.setLooping(false);
                        AppUtils.writeErrorLog("Playerstate","setOnPreparedListener playMovie");

                        // Any playerInputStream still open is closed once the source is prepared,
                        // before the state becomes 101.
                        if(javaScriptInterface.playerInputStream!=null){
                            try{
                                javaScriptInterface.playerInputStream.close();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        javaScriptInterface.setState(101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                javaScriptInterface.mainActivity.corpusVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // State 103 is set first. The video view and delay-status text are then
                        // laid out full screen for the detected resolution: 1920x1080 with a 20 px
                        // text inset, otherwise 1280x720 with 10 px. Focus then goes back to the
                        // web view.
                        javaScriptInterface.setState(103);

                        if(javaScriptInterface.isFullHD) {
                            javaScriptInterface.mainActivity.corpusVideoView.layout(0,0,1920,1080);
                            javaScriptInterface.mainActivity.channelDelayStatusTextView.layout(20,20,1900,1060);
                        }else {
                            javaScriptInterface.mainActivity.corpusVideoView.layout(0,0,1280,720);
                            javaScriptInterface.mainActivity.channelDelayStatusTextView.layout(10,10,1270,710);
                        }
                        javaScriptInterface.mainActivity.webView.requestFocus();
                        String message = "Unknown Error";

                        // Each known what code picks a toast message; most only change the
                        // message.
                        if(what == MediaPlayer.MEDIA_ERROR_IO) {
                            message = "Media I/O error";
                        }
                        else if(what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                            message = "Media malformed error";
                        }
                        else if(what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                            message = "Media error not valid for progressive playback";
                        }
                        else if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                            message = "Media server error";
                            // For a server failure the current position is saved in
                            // curVideoDuration before stopping.
                            javaScriptInterface.mainActivity.curVideoDuration=javaScriptInterface.mainActivity.corpusVideoView.getCurrentPosition();
                            AppUtils.writeErrorLog("media state"," current position "+javaScriptInterface.mainActivity.curVideoDuration);
                            javaScriptInterface.Stop();
                        }
                        else if(what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                            message = "Media timed out";
                        }
                        else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            message = "Media unknown error";
                            // For an unknown error the player is reset before stopping.
                            mp.reset();
                            javaScriptInterface.Stop();
                        }
                        else if(what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                            message = "Media unsupported";
                        }
                        if(javaScriptInterface.playerInputStream!=null){
                            try{
                                javaScriptInterface.playerInputStream.close();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        AppUtils.writeErrorLog("movie media state"," media " + what);

                        Toast.makeText(javaScriptInterface.mainActivity.getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                        if(javaScriptInterface.adPlaying == true)
                        {
                            // A failing ad still hands over to the movie, just as a finished ad
                            // does.
                            javaScriptInterface.startMoviePlayback();
                        }

                        // Returning true marks the error handled, so VideoView does not also call
                        // the completion listener.
                        return true;
                    }
                });
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
