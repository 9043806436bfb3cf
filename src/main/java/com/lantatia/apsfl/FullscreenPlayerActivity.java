/*
 * Plays one video full screen in landscape, chosen by a JSON string passed in the launching
 * intent. onCreate sets up the window and a MediaController, reads the "CONVERGENCE_STB" object
 * and sends it by its "type" to the live channel, movie or catch-up path. Each path turns the
 * "data" object into a model with Gson, works out a stream URL and hands it to play. The play step
 * starts the video once it is prepared. playBackType, set in onCreate, is read later by that
 * prepared callback.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lantatia.apsfl.response.CatchupVideo;
import com.lantatia.apsfl.response.Channel;
import com.lantatia.apsfl.response.Movie;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.PlaybackUtils;
import com.lantatia.stb.apsfl.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenPlayerActivity extends AppCompatActivity {

    /**
     * Stays empty until the intent JSON is parsed; the prepared listener compares it with
     * "CHANNEL" to decide whether controls are shown.
     */
    String playBackType = "";
    private Channel channel;
    private Movie movie;
    private CatchupVideo catchupVideo;
    private MediaController mediaController;

    VideoView videoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fullscreen_player);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        hideNavigationView();

        videoView = findViewById(R.id.videoView);

        // Built once here and attached in the prepared callback only for non-channel playback.
        mediaController = new MediaController(FullscreenPlayerActivity.this);
        mediaController.setAnchorView(videoView);


        if (getIntent() != null) {
            String objectPlayed = getIntent().getStringExtra("OBJECT_PLAYED");

            // A missing "CONVERGENCE_STB", "type" or "data" key throws JSONException, which is
            // only logged, so nothing plays.
            try {
                JSONObject jsonObject = new JSONObject(objectPlayed);
                JSONObject channelMovieObject = jsonObject.getJSONObject("CONVERGENCE_STB");
                playBackType = channelMovieObject.getString("type");


                // A type outside these three cases starts no playback.
                switch (playBackType) {
                    case "CHANNEL":
                        playLiveTV(channelMovieObject);
                        break;

                    case "MOVIE":
                        // The movie path pulls out "data" here, while the channel and catch-up
                        // methods receive the wrapper and pull out "data" themselves.
                        JSONObject movieJSONObject = channelMovieObject.getJSONObject("data");
                        String movieJOString = movieJSONObject.toString();
                        playMovie(movieJOString);
                        break;

                    case "CATCHUP_VIDEOS":
                        playCatchup(channelMovieObject);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    private void playLiveTV(JSONObject jsonObject) {
        try {


            // The broad catch also covers Gson parse errors and failures in the URL helper, so any
            // failure is logged and playback does not start.
            JSONObject channelJSONObject = jsonObject.getJSONObject("data");
            String channelJoString = channelJSONObject.toString();
            channel = new Gson().fromJson(channelJoString, Channel.class);
            play(PlaybackUtils.getChannelStreamUrl(channel));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void play(String url) {

        AppUtils.writeErrorLog("play", " " + url);
        // VideoView prepares the source asynchronously, so start is left to the prepared callback
        // below.
        videoView.setVideoURI(Uri.parse(url));


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // live channels play without a media controller
                if (!playBackType.equals("CHANNEL")) {
                    videoView.setMediaController(mediaController);
                }
                videoView.start();
            }
        });


    }

    private void playMovie(String movieJsonString) {
        try {
            movie = new Gson().fromJson(movieJsonString, Movie.class);
            play(PlaybackUtils.getMovieUrl(movie));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playCatchup(JSONObject jsonObject) {
        try {
            String catchupJson = jsonObject.getJSONObject("data").toString();
            catchupVideo = new Gson().fromJson(catchupJson, CatchupVideo.class);
            // Unlike the other two paths, the catch-up URL comes straight from the model, with no
            // PlaybackUtils step.
            play(catchupVideo.getPlaybackurl());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from onCreate, onResume and onRestart so the immersive flags are set again each time
     * the activity comes back to the foreground.
     */
    public void hideNavigationView() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                @RequiresApi(Build.VERSION_CODES.KITKAT)
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationView();

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        hideNavigationView();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent with KILL_ACTIVITY=true finishes this screen. If the extra is missing, the
        // default is false, and the new intent's OBJECT_PLAYED is never read, so the current video
        // keeps playing.
        boolean killActivity = false;
        if (intent != null) {
            killActivity = intent.getBooleanExtra("KILL_ACTIVITY", false);
        }

        AppUtils.writeDebugLog("onNewIntent", killActivity + " ");

        if (killActivity) {
            this.finish();
        }
    }
}
