/*
 * Hosts the portal page in a transparent WebView above the video view and connects the page to the
 * box. onCreate finds the views, creates the static JavaScriptInterface, exposes it to the page
 * and loads the server URL. It then reads the PVR records, restores empty preference files from
 * backup, loads per-channel volumes, registers the connectivity and screen on/off receivers, and
 * schedules a repeating database backup. The interface works directly with the package-private
 * view fields, resetVolume and the player methods.
 */
package com.lantatia.apsfl;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantatia.apsfl.pvr.PVRManager;
import com.lantatia.apsfl.receiver.DBBackupReceiver;
import com.lantatia.apsfl.receiver.StandbyStateReceiver;
import com.lantatia.apsfl.update.UpdateApplication;
import com.lantatia.apsfl.util.SharedPrefDataUtils;
import com.lantatia.apsfl.util.SharedPreferenceUtils;
import com.lantatia.stb.apsfl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the operator's portal page in a WebView over the video view. The page drives
 * the box through {@link JavaScriptInterface}.
 */
public class MainActivity extends AppCompatActivity implements StandbyStateReceiver.StandbyStateListener {

    /**
     * Set in onCreate and replaced on each later onCreate; it is null until the activity is first
     * created.
     */
    public static JavaScriptInterface myJavaScriptInterface;
    public static boolean isAppDownloading;
    public static boolean isNewAppInstalled;

    WebView webView;
    CustomVideoView corpusVideoView;
    TextView channelDelayStatusTextView;
    View playbackMessagesLayout;
    TextView playbackMessageTextview;
    boolean isPopupVisible;
    boolean isPlaybackError;
    int curVideoDuration;
    AlertDialog childLockDialog;
    final VolumeViewModel volumeViewModel = new VolumeViewModel();

    private ConnectivityChangeReceiver connectivityChangeReceiver;
    private final StandbyStateReceiver standbyStateReceiver = new StandbyStateReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        corpusVideoView = findViewById(R.id.corpusVideoView);
        channelDelayStatusTextView = findViewById(R.id.channelDelayStatusTextView);
        playbackMessagesLayout = findViewById(R.id.playbackMessagesLayout);
        playbackMessageTextview = findViewById(R.id.playbackMessageTextview);
        UpdateApplication.setContext(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        myJavaScriptInterface = new JavaScriptInterface(this);
        // Uses the longer side, so orientation does not matter: 1920x1080 gives true, 1280x720
        // gives false.
        myJavaScriptInterface.isFullHD = Math.max(metrics.widthPixels, metrics.heightPixels) >= 1920;
        webView.getSettings().setJavaScriptEnabled(true);
        // Zero is fully transparent ARGB, so the video view behind the page shows through.
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient());
        // The page reaches the bridge methods through a global JavaScript object with this name.
        webView.addJavascriptInterface(myJavaScriptInterface, "Android");
        // getServerUrl strips trailing slashes, so appending "/" leaves exactly one slash.
        webView.loadUrl(JavaScriptInterface.getServerUrl() + "/");
        PVRManager.getInstance().setContext(this);
        // The context is handed to PVRManager before it reads the stored records.
        PVRManager.getInstance().readRecords();

        // A box whose app data was cleared gets the app store's locks and checksums back from
        // their backup; preferences that hold data are left as they are.
        List<String> emptyPrefs = new ArrayList<>();
        // A preference file counts as empty only when getAll returns no keys.
        for (String name : new String[]{SharedPreferenceUtils.CHILD_LOCK_SHARED_PREF, "APPSTORE_CHECK_SUM_UTILS"}) {
            if (getSharedPreferences(name, MODE_PRIVATE).getAll().isEmpty()) {
                emptyPrefs.add(name);
            }
        }
        // The restore runs only if a file is empty, and only the empty files are passed to it, so
        // existing data is not overwritten.
        if (!emptyPrefs.isEmpty()) {
            SharedPrefDataUtils restore = new SharedPrefDataUtils();
            restore.setWeakReference(getApplicationContext());
            restore.setACTION_TYPE(SharedPrefDataUtils.ACTION_RESTORE);
            restore.execute(emptyPrefs.toArray(new String[0]));
        }

        volumeViewModel.setDefaultVolume(Config.DEFAULT_VOLUME);
        volumeViewModel.getVolumeForChannels(this);

        connectivityChangeReceiver = new ConnectivityChangeReceiver(myJavaScriptInterface);
        // Registered here and unregistered in onDestroy; keep the two calls paired, or
        // unregistering will fail or the receiver will leak.
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter standbyFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        standbyFilter.addAction(Intent.ACTION_SCREEN_ON);
        standbyStateReceiver.setStandbyStateListener(this);
        registerReceiver(standbyStateReceiver, standbyFilter);

        // Backs the databases up every DB_BACKUP_INTERVAL.
        PendingIntent backup = PendingIntent.getBroadcast(this, 0, new Intent(this, DBBackupReceiver.class), 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + Config.DB_BACKUP_INTERVAL, Config.DB_BACKUP_INTERVAL, backup);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityChangeReceiver);
        unregisterReceiver(standbyStateReceiver);
        super.onDestroy();
    }

    @Override
    public void standByStateChanged(boolean standbyState) {
        // Only a true standby state is handled; when it turns false, playback is not resumed.
        if (standbyState) {
            myJavaScriptInterface.Stop();
        }
    }

    /**
     * Applies the volume stored for the current channel, or the default level.
     */
    public void resetVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stored level runs from 0 to 1 and is scaled to the stream range: with a maximum of
        // 15, a level of 0.5 gives round(7.5), which is 8.
        double level = volumeViewModel.getVolumeForServiceId(myJavaScriptInterface.curSerId);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.round(level * max), 0);
    }

    /**
     * Prepares and starts the player on the video view; decryption of encrypted streams is the
     * device's part.
     */
    public void preparePlayer(boolean isEncrypted, String url) {
        // The isEncrypted argument is not used here; the view is made visible before the new URI
        // starts.
        corpusVideoView.setVisibility(View.VISIBLE);
        corpusVideoView.setVideoURI(Uri.parse(url));
        corpusVideoView.start();
    }

    public void preparePlayer(String url, int startPosition) {
        preparePlayer(true, url);
        // The seek is issued right after start; VideoView holds a seek requested before the stream
        // is prepared and applies it once it is.
        seekTo(startPosition);
    }

    public void seekTo(int position) {
        corpusVideoView.seekTo(position);
    }

    /**
     * VideoView returns -1 while no stream is prepared, so callers must allow for a negative
     * value.
     */
    public int getDuration() {
        return corpusVideoView.getDuration();
    }
}
