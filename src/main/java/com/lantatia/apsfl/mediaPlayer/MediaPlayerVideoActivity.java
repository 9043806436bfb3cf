/*
 * Full-screen video player for one media file, passed in the launching intent as a serialized
 * MediaData under the key MOVIE. Once the SurfaceView's surface exists, the callback opens the
 * file, gives its descriptor and the surface to a MediaPlayer and prepares it asynchronously. The
 * prepared listener then starts playback and a once-a-second handler loop that updates the time
 * label and progress bar. On-screen buttons toggle play/pause and looping and seek 10 seconds, and
 * the volume and mute keys act on the music stream using the activity's own muted flag. Menu,
 * back, USB detach and subscriber-inactive broadcasts all go through finishActivity, which stops
 * the player and the update loop before finishing.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaPlayerVideoActivity extends AppCompatActivity implements View.OnClickListener {
	SurfaceView surfaceView;
	TextView startTime,endTime;
	ImageView next,playPause,previous,repeat;
	private ProgressBar progressBar;
	ViewGroup nextLayout,previousLayout,repeatLayout,playPauseLayout;
	MediaPlayer mediaPlayer;
	/**
	 * Guards the update loop so the runnable is posted once; a second post would run two chains
	 * and update the labels twice a second.
	 */
	private boolean isHandlerEnabled=false;
	MediaController mediaController;
	FileInputStream inputStream;
	private Object movie;
    /**
     * Muted state is tracked here, not read back from AudioManager, so it can drift from a change
     * made outside this activity.
     */
    private boolean volumeMuted;
    /**
     * Level saved on mute from Lollipop on and restored on the next mute press; unMuteAudio also
     * overwrites it.
     */
    private int CUR_VOLUME = 0;

    /**
     * Sound effects are switched off on each focus change, gained or lost, so the control buttons
     * play no click sound.
     */
    View.OnFocusChangeListener onFocusChangeListener=(view, hasFocus) -> view.setSoundEffectsEnabled(false);
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				isVideoCompleted=false;
				AppUtils.writeErrorLog("Media Player"," Video Prepared");
				mp.start();
				playPause.setImageResource(R.drawable.media_pause);
				endTime.setText(AppUtils.formatTime(mp.getDuration()));
				// The bar's maximum is the duration in milliseconds, so the runnable can feed
				// getCurrentPosition to it directly.
				progressBar.setMax(mp.getDuration());
				startPlayBackHandler();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	private boolean isVideoCompleted=false;
	MediaPlayer.OnCompletionListener onCompletionListener=new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			AppUtils.writeErrorLog("Media Player"," Video Completed");
			playPause.setImageResource(R.drawable.media_play);
			// Rewinding to 0 and setting the flag makes the next play press restart from the
			// beginning rather than resume at the end.
			mp.seekTo(0);
			isVideoCompleted=true;
		}
	};

	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			try {
				if (mediaPlayer!=null) {
					startTime.setText(AppUtils.formatTime(mediaPlayer.getCurrentPosition()));
					progressBar.setProgress(mediaPlayer.getCurrentPosition());
				}
				// The runnable posts itself again every 1000 ms until stopPlayBackHandler removes
				// it; this happens even while mediaPlayer is null.
				handler.postDelayed(this,1000);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Multiplying before dividing keeps the integer result from truncating to 0: duration 200000
	 * ms at 25 percent logs 50000.
	 */
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener=(mp, percent) -> AppUtils.
			writeErrorLog("Buffer List", " buff "+percent+" perc " +(mp.getDuration() * percent)/ 100);
	MediaPlayer.OnInfoListener onInfoListener = (mp, what, extra) -> {
        Log.e("Media OnInfo"," type "+ what);
        // Returning false reports the info event as unhandled; it is only logged.
        return false;
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_media_player_video);
		// movie must be set before the surface is created, since surfaceCreated reads it and does
		// nothing when it is null.
		getMovie();
		surfaceView=findViewById(R.id.video_surface_media_playback);
		surfaceView.getHolder().addCallback(callback);

		mediaPlayer = new MediaPlayer();
		mediaController = new MediaController(this);
		next=findViewById(R.id.next);
		playPause = findViewById(R.id.play_pause);
		previous=findViewById(R.id.rewind);
		repeat=findViewById(R.id.repeat);
		nextLayout=findViewById(R.id.media_next);
		playPauseLayout=findViewById(R.id.media_play_pause);
		previousLayout=findViewById(R.id.media_rewind);
		repeatLayout=findViewById(R.id.media_repeat);
		nextLayout.setOnClickListener(this);
		playPauseLayout.setOnClickListener(this);
		previousLayout.setOnClickListener(this);
		repeatLayout.setOnClickListener(this);

		nextLayout.setOnFocusChangeListener(onFocusChangeListener);
		playPauseLayout.setOnFocusChangeListener(onFocusChangeListener);
		previousLayout.setOnFocusChangeListener(onFocusChangeListener);
		repeatLayout.setOnFocusChangeListener(onFocusChangeListener);

		mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		surfaceView.getHolder().addCallback(callback);
		// These views are first used in onPrepared, which can only run after surfaceCreated has
		// started prepareAsync, so assigning them last is enough.
		startTime=findViewById(R.id.start_time);
		endTime=findViewById(R.id.end_time);
		progressBar=findViewById(R.id.progress_bar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int key = event.getKeyCode();
			switch (key) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// While muted, the first up press only clears the flag; ADJUST_SAME keeps the
				// level, and flags 0 show no volume UI.
				if (volumeMuted) {
					volumeMuted = false;
					if (audioManager != null)
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_SAME,
								0);
				} else {
					if (audioManager != null)
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI);
				}
				// Returning true consumes the key so the default handling doesn't adjust the
				// volume a second time.
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Same as volume up: a press while muted only clears the flag instead of lowering
				// the level.
				if (volumeMuted) {
					volumeMuted = false;
					if (audioManager != null)
						audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_SAME,
								0);
				} else {
					if (audioManager != null)
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				// Below Lollipop this branch mutes and unmutes the stream. From
				// Lollipop on, the current level is saved in CUR_VOLUME and the stream is set to
				// 0, and a second press restores that level.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					if (!volumeMuted) {
						volumeMuted = true;
						if (audioManager !=null)
							audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					} else {
						volumeMuted = false;
						if (audioManager !=null)
							audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					}
				} else {
					if (!volumeMuted) {
						volumeMuted = true;
						if (audioManager !=null) {
							CUR_VOLUME = audioManager
									.getStreamVolume(AudioManager.STREAM_MUSIC);
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, 0,
									AudioManager.FLAG_SHOW_UI);
						}
					} else {
						if (audioManager !=null)
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, CUR_VOLUME,
									AudioManager.FLAG_SHOW_UI);
						volumeMuted = false;
					}
				}
				return true;
			default:
				break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	SurfaceHolder.Callback callback=new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (movie!=null) {
				MediaData media=(MediaData)movie;
				try {
					// If the file can't be opened, inputStream is left unset and the getFD call
					// below throws; the catch then leaves the player unprepared.
					inputStream=new FileInputStream(media.getPath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
                AppUtils.writeErrorLog("path", " " + media.getPath());
				try {
					mediaPlayer.setSurface(holder.getSurface());
                    mediaPlayer.setDataSource(inputStream.getFD());
					mediaPlayer.setOnPreparedListener(preparedListener);
					mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
					mediaPlayer.setOnCompletionListener(onCompletionListener);
					mediaPlayer.setOnInfoListener(onInfoListener);
					// Listeners are attached before prepareAsync so that onPrepared can't fire
					// before its listener is in place.
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// setDataSource with a FileDescriptor does not take ownership of it, so the
					// stream is closed as soon as that call has returned.
					if (inputStream!=null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	};

	/**
	 * Sets the music stream to half its maximum, truncated by the int cast: a maximum of 15 gives
	 * 7. It also stores that value in CUR_VOLUME and shows no UI.
	 */
	public void unMuteAudio() {
		try {
			AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float percent = 0.50f;
			int halfVolume = (int) (manager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent);
			CUR_VOLUME = halfVolume;
			Log.e("com.lantatia.apsfl", "un mute " + CUR_VOLUME);
			manager.setStreamVolume(AudioManager.STREAM_MUSIC, CUR_VOLUME,
					0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void startPlayBackHandler() {
		// Posting runs the first update at once; later ones follow every second through the
		// runnable's own postDelayed.
		if(!isHandlerEnabled) {
			handler.post(runnable);
			isHandlerEnabled=true;
		}
	}

	private void stopPlayBackHandler() {
		if(isHandlerEnabled) {
			handler.removeCallbacks(runnable);
			isHandlerEnabled=false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// AppUtils.getKeyCode maps the raw code first; when it maps to MENU, the activity
			// finishes with result 0. The event is still passed on to super.
			if (AppUtils.getKeyCode(event.getKeyCode()) == KeyEvent.KEYCODE_MENU) {
				finishActivity(0);
			}
		}
		return super.dispatchKeyEvent(event);
	}

    private final BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions end playback with RESULT_CANCELED.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                finishActivity(Activity.RESULT_CANCELED);
            } else if ("ACTION_SUBSCRIBER_INACTIVE".equals(action)){
                finishActivity(Activity.RESULT_CANCELED);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("ACTION_SUBSCRIBER_INACTIVE");
        // Registered in onResume and unregistered in onPause, so the broadcasts only close the
        // player while it is in the foreground.
        registerReceiver(mUsbDetachReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mUsbDetachReceiver);
        super.onPause();
    }

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The player is only paused here, not released, so the play button can resume from the
			// same position after returning.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playPause.setImageResource(R.drawable.media_play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.media_next:
					startForward();
					break;
				case R.id.media_play_pause:
					playPause();
					break;
				case R.id.media_repeat:
					if (mediaPlayer!=null) {
						// Looping state is read from the player itself, and the icon is switched
						// to match the new state.
						if (mediaPlayer.isLooping()) {
							mediaPlayer.setLooping(false);
							repeat.setImageResource(R.drawable.media_loop);
						}else{
							mediaPlayer.setLooping(true);
							repeat.setImageResource(R.drawable.media_repeat_focused);
						}
					}
					break;
				case R.id.media_rewind:
					startRewind();
					break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playPause() {
		try {
			if (mediaPlayer != null) {
				AppUtils.writeErrorLog("play pause", " " + isVideoCompleted);
				// After completion the player sits at 0 in a stopped state, so start and seekTo(0)
				// begin again from the beginning.
				if (isVideoCompleted) {
					mediaPlayer.start();
					mediaPlayer.seekTo(0);
					playPause.setImageResource(R.drawable.media_pause);
					isVideoCompleted = false;
				} else {
					AppUtils.writeErrorLog("play pause", " " + mediaPlayer.isPlaying()+" is playing");
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playPause.setImageResource(R.drawable.media_play);
					} else {
						mediaPlayer.start();
						playPause.setImageResource(R.drawable.media_pause);
					}
				}
			} else {
				// Rebuilds a player from the path string and prepares it asynchronously.
				mediaPlayer = new MediaPlayer();
				MediaData media = (MediaData) movie;
				mediaPlayer.setDataSource(media.getPath());
				mediaPlayer.prepareAsync();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startRewind() {
		try {
			// Seeks only while playing; a paused player ignores the button. At 7000 ms the target
			// of -3000 clamps to 0, while at 25000 ms it seeks to 15000.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int targetPosition = mediaPlayer.getCurrentPosition() - 10000;
				if (targetPosition <= 0)
					mediaPlayer.seekTo(0);
				else
					mediaPlayer.seekTo(targetPosition);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startForward() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int targetPosition = mediaPlayer.getCurrentPosition() + 10000;
				// With a duration of 60000 ms and a position of 55000, the target of 65000
				// overshoots, so a looping player wraps to 0 and any other player jumps to the
				// end.
				if (targetPosition > mediaPlayer.getDuration()) {
					if (mediaPlayer.isLooping())
						mediaPlayer.seekTo(0);
					else
						mediaPlayer.seekTo(mediaPlayer.getDuration());
				} else {
					mediaPlayer.seekTo(targetPosition);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void getMovie(){
		Bundle bundle = getIntent().getExtras();
		// Without the extra, movie stays null and surfaceCreated never loads anything.
		if(bundle!=null && bundle.containsKey("MOVIE")){
			movie=bundle.getSerializable("MOVIE");
		}
	}

	@Override
	public void finishActivity(int resultCode) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Also when stop() throws on a player that never got prepared; onDestroy releases it.
		stopPlayBackHandler();
		// The launching intent is returned as the result data, so the caller gets its own extras
		// back.
		setResult(resultCode, getIntent());
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is the only path that finishes with RESULT_OK; menu and broadcasts use 0
		// (RESULT_CANCELED).
		finishActivity(Activity.RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the update loop here too, since not every exit path passes through finishActivity.
		stopPlayBackHandler();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
