/*
 * Plays a video full screen. The item to play comes from an intent extra, and a Playback from the
 * base class draws it onto a SurfaceView. A ControllerFragment overlay appears on D-pad center and
 * hides itself four seconds after the last navigation key. The Playback is created only once the
 * surface exists, so every lifecycle method checks it for null. Resume replays or continues
 * playback, pause pauses it, and stop saves the position and stops it. Detaching any USB device
 * finishes the activity with RESULT_CANCELED.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lantatia.stb.apsfl.R;

public class MediaPlayerPlayBackActivity extends PlaybackBaseActivity {

    /**
     * Intent extra key; its value is read back as a Serializable.
     */
    public static final String EXTRA_MOVIE = "MOVIE";

    /**
     * Null until the first surfaceCreated.
     */
    private Playback playback;
    private Object movie;
    private ControllerFragment controllerFragment;
    /**
     * Carries only the auto-hide timer, so removeCallbacksAndMessages(null) clears exactly that
     * timer.
     */
    private Handler fragmentHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_playback);

        SurfaceView surface = findViewById(R.id.video_surface);
        SurfaceHolder holder = surface.getHolder();
        holder.addCallback(new SurfaceHolderCallback());
        getMovie();
    }

    /**
     * showController in onResume also creates and attaches the controller when the field is still
     * null, so the overlay does not depend on this callback alone.
     */
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        loadControllerFragment();
    }

    private void loadControllerFragment()
    {
        if (controllerFragment == null)
             controllerFragment = new ControllerFragment();

        // Committed with state loss allowed, so this does not throw if it runs after state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.controller, controllerFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onStop the playback is stopped and restarts from its source. A playback that is
        // only paused resumes, and one already playing is left alone.
        if (playback != null) {
            if (playback.isStopped()) {
                playback.play(playback.getSource(), false);
            } else if (!playback.isPlaying()) {
                playback.play();
            }
            //else if already playing, do not do anything
        }
        IntentFilter detachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver is unregistered in onPause.
        registerReceiver(mUsbDetachReceiver, detachFilter);
        // Each resume shows the controller if it is hidden, which also starts the four-second
        // auto-hide.
        showController();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playback != null) {
            // Only pauses here; onStop then saves the position and stops, which is why onResume
            // tells stopped apart from paused.
            playback.pause();
        }
        unregisterReceiver(mUsbDetachReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playback != null) {
            playback.savePosition();
            playback.stop();

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases are handled here; key presses go to default handling untouched.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }

        // The first center press only reveals the controller and is consumed. If the controller is
        // already visible, the key falls through to default handling so the focused control acts
        // on it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
             if (showController()){
                 hideBottomFragmentAfterTimeout();
                 return true;
             }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ||
                 event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ||
                 event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                 event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
             // Arrow keys restart the hide timer but are not consumed, so focus still moves inside
             // the controller.
             hideBottomFragmentAfterTimeout();
        }

             // Back with the controller visible only hides it. Otherwise the key goes on to
             // default handling.
             if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                 if (hideController(true))
                     return true;
             }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true only when this call made the controller visible.
     */
    private boolean showController(){
         if (controllerFragment == null)
            loadControllerFragment();

        if (!controllerFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().show(controllerFragment).commitAllowingStateLoss();
            hideBottomFragmentAfterTimeout();
            return true;
        }
        return false;
     }

    /**
     * Always cancels the pending timer first. Returns true whenever the controller was visible,
     * even when canHide() kept it shown.
     */
    private boolean  hideController(boolean always){
        fragmentHandler.removeCallbacksAndMessages(null);   //kill handler
        if (controllerFragment != null
                && controllerFragment.isVisible()){

            // Back hides it always; the timer only when canHide() allows, so a paused movie
            // keeps its controller until Back.
            if (always || controllerFragment.canHide())
                getSupportFragmentManager().beginTransaction().hide(controllerFragment).commitAllowingStateLoss(); //hide bottom fragment.
            return true;
        }
        return false;
    }


    /**
     * movie stays null when the extra is absent, and surfaceCreated passes that null on to play.
     */
    private void getMovie() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_MOVIE)) {
            movie = extras.getSerializable(EXTRA_MOVIE);
        }
    }

    /**
     * Clearing before posting keeps at most one hide timer pending, so each key press pushes the
     * 4000 ms deadline forward.
     */
    private void hideBottomFragmentAfterTimeout()
    {
        fragmentHandler.removeCallbacksAndMessages(null);   //kill handler
        fragmentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideController(false);
            }
        }, 4000);
    }


    /**
     * Stops playback, returns the starting intent as result data with the given code, and closes
     * the activity.
     */
    @Override
    public void finishActivity(int resultCode) {
        if (playback != null) {
            playback.stop();
        }

        setResult(resultCode, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity(Activity.RESULT_OK);
    }

    private class SurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Created lazily on the first surface; a surface recreated later reuses the same
            // Playback.
            if (playback == null) {
                playback = getPlayback();
            }
            playback.setDisplay(holder);
            // A MediaData with an empty path is not played; any other item is passed to play as it
            // is.
            if (movie instanceof MediaData) {
                MediaData mediaData = (MediaData) movie;
                if (!TextUtils.isEmpty(mediaData.getPath()))
                    playback.play(movie, false);
            } else {
                playback.play(movie, false);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (playback != null) {
                playback.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stopping here means the next onResume sees a stopped playback and restarts it from
            // its source.
            if (playback != null) {
                playback.stop();
            }
        }
    }

    /**
     * Registered only between onResume and onPause, so a USB detach is noticed only while the
     * activity is in the foreground.
     */
    BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                finishActivity(Activity.RESULT_CANCELED);
            }
        }
    };
}
