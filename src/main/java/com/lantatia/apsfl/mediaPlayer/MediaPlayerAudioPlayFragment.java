/*
 * Plays one audio file as soon as its view is built, and shows elapsed time, total time and a seek
 * bar that refresh once a second. getInstance stores the MediaData in a field. onCreateView
 * creates, prepares and starts the player, then posts a runnable that reschedules itself every
 * second to read the position. The runnable is removed and the player released in onDestroyView.
 * Both time labels use the same formatter, which drops the hours part when it is zero.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantatia.stb.apsfl.R;

public class MediaPlayerAudioPlayFragment extends Fragment {

    private MediaPlayer mediaPlayer;
    private MediaData mediaData;

    SeekBar seekBar;
    TextView startTime, endTime;
    private Button back, rewind, fastForward, playPause;


    /**
     * The MediaData is kept in a field, not in fragment arguments. A fragment rebuilt through the
     * no-argument constructor has it null, and getPath then throws inside onCreateView's try, so
     * that view shows no playback.
     */
    public static MediaPlayerAudioPlayFragment getInstance(MediaData mediaData){
        MediaPlayerAudioPlayFragment fragment = new MediaPlayerAudioPlayFragment();
        fragment.mediaData = mediaData;
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.player_layout,container,false);
        initView(view);
        mediaPlayer = new MediaPlayer();
        // prepare() blocks until the source is ready. Any failure in setDataSource, prepare or
        // start is caught and printed, which leaves the labels unset and no tick scheduled.
        try {
            mediaPlayer.setDataSource(mediaData.getPath());
            mediaPlayer.prepare();
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.start();
            startTime.setText(getHoursFromMillis(0));
            endTime.setText(getHoursFromMillis(mediaPlayer.getDuration()));
            // The first tick comes one second after start.
            handler.postDelayed(runnable,1000);
            // The seek bar counts whole seconds: a 185,000 ms track gives a max of 185.
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private  void  initView(View view){
        seekBar = view.findViewById(R.id.seekBar);
        startTime = view.findViewById(R.id.startTime);
        endTime = view.findViewById(R.id.endTime);
        fastForward = view.findViewById(R.id.fastForward);
        playPause = view.findViewById(R.id.playPause);
        back = view.findViewById(R.id.back);
        rewind = view.findViewById(R.id.Rewind);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    /**
     * Not a Fragment override, so it acts only if the host forwards key events. Only a MENU key
     * release is consumed, moving focus to fast-forward; everything else returns false for the
     * host to handle.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            fastForward.requestFocus();
            return true;
        }
        return false;

    }


    Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Clearing pending posts before reposting keeps at most one tick queued.
            handler.removeCallbacks(runnable);

            startTime.setText(getHoursFromMillis(mediaPlayer.getCurrentPosition()));
            handler.postDelayed(this, 1000);
            // Divided by 1000 to match the seek bar's max, which is in seconds.
            seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
        }
    };


    /**
     * Truncates to whole seconds: 3,725,400 ms is 3725 s, which gives "01 : 02 : 05".
     */
    public String getHoursFromMillis(long millis){
        return ""+getDurationString((int) (millis / 1000));
    }

    /**
     * Splits seconds into hours, minutes and seconds. 125 s gives "02 : 05" because zero hours are
     * left out. Hours above 99 print with all their digits.
     */
    private String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        if(twoDigitString(hours).equalsIgnoreCase("00")){
            return twoDigitString(minutes) +
                    " : " +
                    twoDigitString(seconds);
        }else{
            return twoDigitString(hours) +
                    " : " +
                    twoDigitString(minutes) +
                    " : " +
                    twoDigitString(seconds);
        }



    }

    /**
     * Pads a single digit with a leading zero: 7 gives "07", while 12 is returned as is.
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        } else if (number / 10 == 0) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }

    }

    /**
     * The tick touches views, so it must stop once the view is gone, and the player goes with the
     * view that made it: a new view makes a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(handler != null){
            handler.removeCallbacks(runnable);
        }
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
    }
}
