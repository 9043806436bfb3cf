/*
 * Toggles the host activity's playback and keeps the button label in step with it. Each action
 * fetches the Playback from the activity again rather than caching it. If the host is not a
 * PlaybackBaseActivity or returns no Playback, a click does nothing and the label reads play. The
 * label is refreshed after a click, on resume, and whenever the fragment is shown or hidden.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lantatia.stb.apsfl.R;

/**
 * The type Controller fragment: the surface player's play/pause control, acting on the host's
 * Playback. It may hide only while the movie plays, so a paused movie keeps its control.
 */
public class ControllerFragment extends Fragment {

    private Button playPause;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vod_controller, container, false);
        playPause = view.findViewById(R.id.controller_play_pause);
        playPause.setOnClickListener(v -> {
            Playback playback = getPlayback();
            if (playback != null) {
                if (playback.isPlaying()) {
                    playback.pause();
                } else {
                    playback.play();
                }
            }
            updateLabel();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLabel();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateLabel();
    }

    public boolean canHide() {
        Playback playback = getPlayback();
        // With no Playback the control may always hide, since there is no paused movie to keep it
        // visible for.
        return playback == null || playback.isPlaying();
    }

    private Playback getPlayback() {
        // Null also when the fragment is detached, because getActivity then returns null.
        return getActivity() instanceof PlaybackBaseActivity ? ((PlaybackBaseActivity) getActivity()).getPlayback() : null;
    }

    private void updateLabel() {
        Playback playback = getPlayback();
        // Guards calls that arrive before onCreateView has set the button.
        if (playPause != null) {
            playPause.setText(playback != null && playback.isPlaying() ? R.string.media_pause_label : R.string.media_play_label);
        }
    }
}
