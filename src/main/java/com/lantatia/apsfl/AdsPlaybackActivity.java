package com.lantatia.apsfl;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

/**
 * The type Ads playback activity: plays the video ad of extra APPSTORE_VIDEO_AD_URL full screen
 * and returns RESULT_OK when it has ended (or cannot play), so the caller goes on; Back cancels.
 */
public class AdsPlaybackActivity extends Activity {

    private static final String TAG = AdsPlaybackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ads_playback);
        String url = getIntent().getStringExtra("APPSTORE_VIDEO_AD_URL");
        AppUtils.writeDebugLog(TAG, "ad " + url);
        VideoView videoView = findViewById(R.id.ad_video_view);
        videoView.setOnCompletionListener(mp -> done());
        videoView.setOnErrorListener((mp, what, extra) -> {
            done();
            return true;
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}
