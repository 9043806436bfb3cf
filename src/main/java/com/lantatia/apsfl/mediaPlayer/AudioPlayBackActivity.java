/*
 * Plays local audio files one at a time with a MediaPlayer, starting from the MediaData passed in
 * the launching intent and then moving through a list fetched in the background. Previous, next
 * and track completion move currentPosition through itemsList and wrap at either end. Shuffle
 * reorders itemsList while musicList keeps the fetched order, so turning shuffle off can restore
 * it. Each track change calls loadImage for album art and then playSong, which replaces the player
 * and prepares it asynchronously; onPrepared starts playback and a one-second Handler runnable
 * that updates the elapsed time and progress bar. The background image comes from a file path in
 * the intent or a broadcast, and a second receiver, registered while the screen is visible, closes
 * it on USB detach or a subscriber-inactive broadcast.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

public class AudioPlayBackActivity extends FragmentActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private ProgressBar progressBar;
    private TextView startTime, endTime;
    private CircularView currentPlayingImage;
    private ImageView shuffle, loop, pausePlayImage;
    /**
     * Index into itemsList of the track now playing. It stays -1 until getCurrentPlayingSong finds
     * the launched item in the fetched list, and shuffle, previous, next and completion all move
     * it.
     */
    private int currentPosition = -1;
    /**
     * Drives the once-a-second progress runnable; onPrepared posts it and clearData,
     * finishActivity and onDestroy remove it.
     */
    private final Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * Play order; shuffled in place while shuffle is on.
     */
    private final ArrayList<MediaData> itemsList = new ArrayList<>();
    /**
     * Fetched order, never shuffled, so shuffleItems can rebuild itemsList from it when shuffle is
     * turned off.
     */
    private ArrayList<MediaData> musicList = new ArrayList<>();
    private boolean shuffleOn = false, repeatOn = false;
    /**
     * Set when playSong fails and cleared in onPrepared. While set, onCompletion does not advance
     * and finishActivity skips the animation and runnable cleanup.
     */
    private boolean isException = false;
    private ViewGroup rootLayout;
    private AdNetReceiver adNetReceiver;
    /**
     * "NOT_AVAILABLE" is the sentinel that changeBackground checks for both theme and background;
     * either one still holding it gives the default color.
     */
    private String themeRes = "NOT_AVAILABLE";
    private String appBgUrl = "NOT_AVAILABLE";
    private static final String LOG = AudioPlayBackActivity.class.getSimpleName();
    /**
     * Read from the "Object" extra; playback and list matching only act on it when it is a
     * MediaData.
     */
    private Object selectedItem;

    /**
     * Music-stream level saved by the mute key on Lollipop and later, and written back on unmute;
     * for example a saved 7 is set to 0 and then restored to 7.
     */
    private int CUR_VOLUME = 0;
    /**
     * Mute toggle state; the volume up and down keys also clear it.
     */
    private boolean volumeMuted;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.audio_play_back);
        rootLayout = findViewById(R.id.audio_playback_layout);
        if (getIntent().getExtras() != null) {
            selectedItem = getIntent().getExtras().getSerializable("Object");
        }
        // check if APP theme is available
        try {
            if (getIntent().hasExtra("APP_THEME_RES")) {
                themeRes = getIntent().getStringExtra("APP_THEME_RES");
            }
        } catch (Exception e) {
            e.printStackTrace();
            themeRes = "NOT_AVAILABLE";
        }
        // Register the Receiver
        adNetReceiver = new AdNetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AD_UPDATE");
        intentFilter.addAction("APP_BG_UPDATE");
        // Registered for the activity's whole life and unregistered in onDestroy, so theme updates
        // are applied even while the screen is stopped.
        this.registerReceiver(adNetReceiver, intentFilter);
        try {
            if (getIntent().hasExtra("APP_BG_URL")) {
                appBgUrl = getIntent().getStringExtra("APP_BG_URL");
                // Runs before initView because it only needs rootLayout, which is already set.
                changeBackground(getIntent().getStringExtra("APP_BG_URL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must be bound before playSong, since onPrepared and clearData write to them.
        initView();

        // Playback starts at once on the launched item. Until the list task returns, itemsList is
        // empty, so previous, next, shuffle and repeat do nothing.
        if (selectedItem instanceof MediaData) {
            loadImage((MediaData) selectedItem);
            playSong((MediaData) selectedItem);
        }
        getMusicList();
    }

    private void changeBackground(String appBgUrl) {
        // check app BG url is available
        try {
            AppUtils.writeErrorLog(LOG, " Media Details change Background " + appBgUrl);
            // Either sentinel still in place means there is nothing to apply, so the default color
            // is shown.
            if (appBgUrl.equals("NOT_AVAILABLE") || themeRes.equals("NOT_AVAILABLE")) {
                AppUtils.writeErrorLog(LOG, " change Background failed no data available or theme res null ");
                restoreDefaultBG();
                return;
            } else {
                if (!AppUtils.isValidTheme(themeRes)) {
                    restoreDefaultBG();
                    return;
                } else {
                    // On Marshmallow and later, storage permission is checked at runtime. When it
                    // is missing, the default background shows now and request code 17 makes
                    // onRequestPermissionsResult call this method again with the stored appBgUrl.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(AppUtils.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                            restoreDefaultBG();
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
                            return;
                        }
                    }
                    // The value is treated as a local file path; if no file is there, the default
                    // color is used.
                    File destinationFile = new File(appBgUrl);
                    if (destinationFile.exists()) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(destinationFile.getAbsolutePath());
                            Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                            rootLayout.setBackground(bitmapDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            restoreDefaultBG();
                        }
                    } else {
                        restoreDefaultBG();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            restoreDefaultBG();
        }
    }

    /**
     * Fallback used on every failure path of changeBackground.
     */
    private void restoreDefaultBG() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.appstore_bg_color));
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        currentPlayingImage = findViewById(R.id.currentPlayingImage);
        shuffle = findViewById(R.id.shuffle);
        loop = findViewById(R.id.loop);
        pausePlayImage = findViewById(R.id.pausePlayImage);
        // All five control layouts send clicks to onClick, which tells them apart by view id.
        RelativeLayout repeatLayout = findViewById(R.id.media_repeat);
        RelativeLayout playPauseLayout = findViewById(R.id.media_play_pause);
        RelativeLayout shuffleLayout = findViewById(R.id.media_shuffle);
        RelativeLayout nextLayout = findViewById(R.id.media_next);
        RelativeLayout previousLayout = findViewById(R.id.media_previous);
        repeatLayout.setOnClickListener(this);
        playPauseLayout.setOnClickListener(this);
        shuffleLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        previousLayout.setOnClickListener(this);
        // The container takes focus first and then play/pause, so play/pause ends up holding focus
        // for remote navigation.
        LinearLayout linearLayout = findViewById(R.id.focusedLayout);
        linearLayout.requestFocus();
        playPauseLayout.requestFocus();
    }

    private String getHoursFromMillis(long millis) {
        // Truncates to whole seconds; for example 125900 ms becomes 125 s and then "02 : 05".
        return "" + getDurationString((int) (millis / 1000));
    }

    private String getDurationString(int seconds) {
        // Hours appear only when nonzero: 3725 s gives 1 h, 2 min, 5 s and "01 : 02 : 05", while
        // 125 s gives "02 : 05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        if (twoDigitString(hours).equalsIgnoreCase("00")) {
            return twoDigitString(minutes) + " : " + twoDigitString(seconds);

        } else {
            return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
        }
    }

    private String twoDigitString(int number) {
        // Pads 1 to 9 with a leading zero and returns 10 and above unchanged; for example 7 gives
        // "07" and 42 gives "42".
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }


    private void getMusicList() {

        // On the task's callback, both lists are refilled with the same items and the launched
        // track is then located in them.
        new GetMediaListTask(4000).setCallback(new GetMediaListTask.MediaCallback() {
            @Override
            public void onPostExecute(ArrayList<MediaData> items) {
                try {
                    // Both lists are cleared before the emptiness check, so an empty result leaves
                    // them empty and currentPosition untouched. A null result throws and is caught
                    // here.
                    itemsList.clear();
                    musicList.clear();
                    if (!items.isEmpty()) {
                        itemsList.addAll(items);
                        musicList.addAll(items);
                        getCurrentPlayingSong();
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }).execute();
    }

    private void getCurrentPlayingSong() {
        if (selectedItem instanceof MediaData) {
            for (int index = 0; index < itemsList.size(); index++) {
                // Ids are compared with ==, and the first match wins. If no item matches,
                // currentPosition stays -1, and the next press of next starts from index 0.
                if (((MediaData) selectedItem).getId() == itemsList.get(index).getId()) {
                    currentPosition = index;
                    return;
                }
            }
        }
    }


    @Override
    public void onClick(@NonNull View v) {
        try {
            switch (v.getId()) {
                case R.id.media_repeat:
                    // Repeat and shuffle only toggle once the list has loaded.
                    if (itemsList.size() > 0) {
                        repeatOn = !repeatOn;
                        updateButtons();

                    }
                    break;
                case R.id.media_shuffle:
                    if (itemsList.size() > 0) {
                        shuffleOn = !shuffleOn;
                        shuffleItems();
                        updateButtons();

                    }
                    break;
                case R.id.media_previous:
                    playPreviousSong();
                    break;
                case R.id.media_next:
                    playNextSong();
                    break;
                case R.id.media_play_pause:
                    if (mediaPlayer != null) {
                        // Pausing also stops the rotation. Resuming starts a new rotation from 0
                        // degrees over the full track duration, not from where it stopped.
                        if (mediaPlayer.isPlaying()) {
                            currentPlayingImage.clearAnimation();
                            pausePlayImage.setImageResource(R.drawable.media_play);
                            mediaPlayer.pause();
                        } else {
                            pausePlayImage.setImageResource(R.drawable.media_pause);
                            mediaPlayer.start();
                            startAnimation();
                        }

                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shuffleItems() {
        try {
            // If the launched track was never located, currentPosition is -1, get throws, and the
            // catch leaves itemsList as it was while shuffleOn has already flipped.
            int currentId = itemsList.get(currentPosition).getId();

            // Only logs the index before reordering.
            for (int index = 0; index < itemsList.size(); index++) {

                if (currentId == itemsList.get(index).getId()) {
                    AppUtils.writeErrorLog(" current index ", " before shuffle " + index);
                }
            }
            AppUtils.writeErrorLog(" current index ", currentId + " " + itemsList.get(currentPosition).getName());
            if (shuffleOn) {
                AppUtils.writeErrorLog(" Shuffle ", " add shuffle");
                // musicList is a separate list, so it keeps the fetched order.
                Collections.shuffle(itemsList);

            } else {
                AppUtils.writeErrorLog(" Shuffle ", " remove shuffle");
                // Turning shuffle off rebuilds the play order from the untouched fetched list.
                itemsList.clear();
                itemsList.addAll(musicList);
            }
            // Finds the playing track again by id so next and previous continue from it in the new
            // order. The loop does not break, so with duplicate ids the last match wins.
            for (int index = 0; index < itemsList.size(); index++) {

                if (currentId == itemsList.get(index).getId()) {
                    currentPosition = index;
                    AppUtils.writeErrorLog(" current index ", " after shuffle " + currentPosition);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playPreviousSong() {
        try {
            if (itemsList.size() > 0) {
                // Steps back and wraps: from 0 it goes to -1 and then to size - 1, so with 5 items
                // it becomes 4. An unlocated -1 becomes -2 and also wraps to the last item.
                --currentPosition;
                AppUtils.writeErrorLog("play Previous", currentPosition + " " + itemsList.size());
                if (currentPosition < 0) {
                    currentPosition = itemsList.size() - 1;
                }
                // After the wrap the index is never -1 while the list is non-empty, so this check
                // always passes.
                if (currentPosition != -1) {
                    loadImage(itemsList.get(currentPosition));
                    playSong(itemsList.get(currentPosition));
                }

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void playNextSong() {
        try {
            if (itemsList.size() > 0) {
                // Steps forward and wraps: with 5 items, 4 becomes 5 and then 0. An unlocated -1
                // becomes 0.
                ++currentPosition;
                AppUtils.writeErrorLog("play Next", currentPosition + " " + itemsList.size());
                if (currentPosition > itemsList.size() - 1) {
                    currentPosition = 0;
                }
                if (currentPosition != -1) {
                    loadImage(itemsList.get(currentPosition));
                    playSong(itemsList.get(currentPosition));
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {

        // Key codes pass through AppUtils.getKeyCode before matching. Only ACTION_DOWN is handled
        // here, so key-up events always reach the default dispatch.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (AppUtils.getKeyCode(event.getKeyCode())) {
                case KeyEvent.KEYCODE_VOLUME_UP:

                    // While muted, the first volume key only clears volumeMuted. ADJUST_SAME with
                    // flags 0 leaves the level as mute left it and shows no UI; later presses
                    // raise it with the system volume UI shown.
                    if (volumeMuted) {
                        volumeMuted = false;

                        if (audioManager != null)
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_SAME, 0);
                    } else {
                        if (audioManager != null)
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                    // Returning true consumes the key so it is not dispatched further.
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Same as volume up: a muted state is only cleared, and later presses lower
                    // the level with the UI shown.
                    if (volumeMuted) {
                        volumeMuted = false;
                        if (audioManager != null)
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_SAME, 0);
                    } else {
                        if (audioManager != null)
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                    return true;


                case KeyEvent.KEYCODE_MENU:


                    // Menu closes the screen with RESULT_CANCELED; break then passes the event on
                    // to the default dispatch.
                    finishActivity(RESULT_CANCELED);

                    break;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    // Before Lollipop the stream is muted and unmuted. Later versions save the
                    // level, set it to 0, and restore it on the second press.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (!volumeMuted) {
                            volumeMuted = true;

                            if (audioManager != null)
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        } else {
                            volumeMuted = false;
                            if (audioManager != null)
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }
                    } else {
                        if (!volumeMuted) {
                            volumeMuted = true;
                            if (audioManager != null) {
                                // The level is saved before being set to 0 so the second mute
                                // press can restore it.
                                CUR_VOLUME = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                            }
                        } else {

                            if (audioManager != null)
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, CUR_VOLUME, AudioManager.FLAG_SHOW_UI);

                            volumeMuted = false;
                        }
                    }
                    return true;


            }
        }
        // Key-up events and any unmatched key go to the default handling.
        return super.dispatchKeyEvent(event);

    }

    private void playSong(MediaData mediaData) {
        FileInputStream fileInputStream = null;

        try {
            // Only one player exists at a time: the old one is released before a new one is
            // created for the next track.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            fileInputStream = new FileInputStream(new File(mediaData.getPath()));
            mediaPlayer.setDataSource(fileInputStream.getFD());
            // Listeners are set before prepareAsync, so onPrepared starts playback and
            // onCompletion advances the list.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
            fileInputStream.close();


        } catch (Exception e) {
            // On failure there is no automatic advance. isException blocks it, clearData resets
            // the labels and art, and a toast reports that playback is unavailable.
            e.printStackTrace();
            isException = true;
            clearData();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            Toast.makeText(AudioPlayBackActivity.this, getResources().getString(R.string.playBackNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion(@NonNull MediaPlayer mp) {
        // Skipped while isException is set.
        if (!isException) {
            currentPlayingImage.clearAnimation();
            // With repeat on the index is unchanged, so the same track plays again. Otherwise it
            // advances and wraps, for example from the last of 5 back to 0.
            if (!repeatOn) {
                ++currentPosition;
                if (currentPosition > itemsList.size() - 1) {
                    currentPosition = 0;
                }

            }
            // An empty list stops here. An unlocated -1 with repeat on also stops, while with
            // repeat off it has already become 0.
            if (currentPosition != -1 && itemsList.size() > 0) {
                loadImage(itemsList.get(currentPosition));
                playSong(itemsList.get(currentPosition));

            }
        }


    }



    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null) {
                // Removing pending copies before reposting keeps at most one queued instance, even
                // when onPrepared posts it again for each new track.
                handler.removeCallbacks(runnable);
                startTime.setText(getHoursFromMillis(mediaPlayer.getCurrentPosition()));
                handler.postDelayed(this, 1000);
                // Progress is in whole seconds, matching the maximum set in onPrepared.
                progressBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
            }
        }
    };
    /**
     * Both actions close the screen with RESULT_CANCELED through the same cleanup as the back key.
     */
    private final BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // close the activity
                finishActivity(RESULT_CANCELED);
            } else if ("ACTION_SUBSCRIBER_INACTIVE".equals(action)) {
                finishActivity(RESULT_CANCELED);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onStop, so the two stay paired while the
        // screen is visible.
        IntentFilter usbDetachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbDetachFilter.addAction("ACTION_SUBSCRIBER_INACTIVE");
        registerReceiver(mUsbDetachReceiver, usbDetachFilter);
    }

    @Override
    public void finishActivity(int requestCode) {
        try {
            if (!isException) {
                currentPlayingImage.clearAnimation();
                handler.removeCallbacks(runnable);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } else if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also when stop() throws on a player that never got prepared; onDestroy releases it.
        setResult(requestCode, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes with RESULT_OK, while menu, USB detach and subscriber-inactive close with
        // RESULT_CANCELED.
        finishActivity(RESULT_OK);
    }

    private int getRandomPosition() {
        Random random = new Random();
        return random.nextInt(itemsList.size() + 1);
    }

    @Override
    public void onPrepared(@NonNull MediaPlayer mp) {
        // Starts playback and sets the labels from zero to the full duration. The progress bar
        // counts seconds, so a 185000 ms track gives a maximum of 185.
        mp.start();
        startTime.setText(getHoursFromMillis(0));
        endTime.setText(getHoursFromMillis(mp.getDuration()));
        handler.postDelayed(runnable, 1000);
        progressBar.setMax(mp.getDuration() / 1000);
        // A successful prepare re-enables auto-advance in onCompletion.
        isException = false;
        pausePlayImage.setImageResource(R.drawable.media_pause);
        startAnimation();
    }

    private void startAnimation() {
        if (mediaPlayer != null) {
            // Turns 0 to 180 degrees about the view's center over the track's duration, so the art
            // makes half a turn, at constant speed, over the whole track.
            RotateAnimation rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(mediaPlayer.getDuration());
            rotate.setInterpolator(new LinearInterpolator());
            currentPlayingImage.startAnimation(rotate);
        }
    }

    private void updateButtons() {
        try {
            // Each of the four repeat and shuffle combinations sets both icons, so neither icon
            // keeps a stale state.
            if (repeatOn && shuffleOn) {
                loop.setImageResource(R.drawable.media_repeat_focused);
                shuffle.setImageResource(R.drawable.media_shuffle_selected);
            } else if (repeatOn && !shuffleOn) {
                loop.setImageResource(R.drawable.media_repeat_focused);
                shuffle.setImageResource(R.drawable.media_shuffle);
            } else if (shuffleOn && !repeatOn) {
                shuffle.setImageResource(R.drawable.media_shuffle_selected);
                loop.setImageResource(R.drawable.media_loop);
            } else {
                shuffle.setImageResource(R.drawable.media_shuffle);
                loop.setImageResource(R.drawable.media_loop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearData() {
        try {
            // Resets the screen after a failed load: progress updates stop, both time labels show
            // the zeros string, and the art shows a fixed icon without rotation.
            handler.removeCallbacks(runnable);
            startTime.setText(getString(R.string.zeros));
            endTime.setText(getString(R.string.zeros));
            currentPlayingImage.setImageResource(R.drawable.survey_s_icon);
            currentPlayingImage.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            // Leaving the screen pauses playback and shows the play icon, so the user must press
            // play after returning.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                currentPlayingImage.clearAnimation();
                pausePlayImage.setImageResource(R.drawable.media_play);
                mediaPlayer.pause();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (mUsbDetachReceiver != null) {
            // Pairs with the registration in onResume.
            unregisterReceiver(mUsbDetachReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adNetReceiver != null) {
            // Pairs with the registration in onCreate.
            this.unregisterReceiver(adNetReceiver);
        }
        handler.removeCallbacks(runnable);
        // Releases whatever player remains, including one left after a failed playSong.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    /**
     * Static, holding the view only through a WeakReference, so a pending load does not keep the
     * activity's view alive. postData must be called before the task runs, because doInBackground
     * reads filepath.
     */
    static class LoadAlbumIntoImage extends AsyncTask<Void, Void, Bitmap> {
        WeakReference<ImageView> albumImageView;
        String filepath;

        void postData(String filepath, ImageView imageView) {
            this.filepath = filepath;
            this.albumImageView = new WeakReference<ImageView>(imageView);
        }

        // default constructor
        LoadAlbumIntoImage() {
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            MediaMetadataRetriever metaRetriver = null;
            FileInputStream fileInputStream = null;
            try {
                metaRetriver = new MediaMetadataRetriever();
                fileInputStream = new FileInputStream(new File(filepath));
                metaRetriver.setDataSource(fileInputStream.getFD());
                // Null when the file has no embedded picture, which leads to the placeholder in
                // onPostExecute.
                byte[] art = metaRetriver.getEmbeddedPicture();
                if (art != null) {
                    metaRetriver.release();
                    // The finally block still runs after this return, so the stream is closed.
                    return BitmapFactory.decodeByteArray(art, 0, art.length);
                }
                metaRetriver.release();
                fileInputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            } finally {
                // release() declares IOException from API 29 on; the finally covers the catch too.
                try {
                    if (metaRetriver != null) {
                        metaRetriver.release();
                    }
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
            // Reached when there is no art or reading failed.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. If the view has been collected, get() returns null and the
            // resulting exception is caught.
            try {
                if (bitmap != null) {
                    albumImageView.get().setImageBitmap(bitmap);
                } else {
                    albumImageView.get().setImageResource(R.drawable.audio_placeholder);
                }
                albumImageView.get().setAdjustViewBounds(true);
                albumImageView.get().setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(bitmap);
        }
    }

    private void loadImage(MediaData mediaData) {
        LoadAlbumIntoImage loadAlbumIntoImage = new LoadAlbumIntoImage();
        loadAlbumIntoImage.postData(mediaData.getPath(), currentPlayingImage);
        // The thread-pool executor lets art loads run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        loadAlbumIntoImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only APP_BG_UPDATE is acted on, although ACTION_AD_UPDATE is also registered. The new path
     * and theme are stored first so a later permission grant retries with them.
     */
    public class AdNetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.writeErrorLog(LOG, "AdNetReceiver");
            try {
                // java.util.Objects is only available from KitKat (API 19), so the comparison is
                // guarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Objects.equals(intent.getAction(), "APP_BG_UPDATE")) {
                        AppUtils.writeErrorLog(LOG, "Audio Player Details Theme Update Received");
                        appBgUrl = intent.getStringExtra("APP_BG_URL");
                        themeRes = intent.getStringExtra("APP_THEME_RES");
                        changeBackground(intent.getStringExtra("APP_BG_URL"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 17 comes from changeBackground. A grant retries with the stored path; a denial or
        // empty result keeps the default color.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                changeBackground(appBgUrl);
            }
        }
    }
}
