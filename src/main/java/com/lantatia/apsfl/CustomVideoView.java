/*
 * Wraps VideoView so every new video source is logged at error level and then passed on unchanged,
 * and so that stopPlayback swallows any exception the platform throws. It also carries a live-TV
 * playback flag, true by default, which this class only stores and returns for its callers.
 */
package com.lantatia.apsfl;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import java.util.Map;

public class CustomVideoView extends VideoView {

    public CustomVideoView( Context context, AttributeSet attrs, int defStyle ) { super( context, attrs, defStyle ); }

    public CustomVideoView( Context context, AttributeSet attrs ) { super( context, attrs ); }

    public CustomVideoView( Context context ) { super( context ); }

    @Override
    public void setVideoPath(String path) {
    	Log.e("setVideoPath", path);
        super.setVideoPath(path);
    }
    
    @Override
    public void setVideoURI(Uri uri) {
        Log.e("setVideoURI", uri.toString());
        super.setVideoURI(uri);
    }
    
    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        Log.e("setVideoPath head", uri.toString());
        super.setVideoURI(uri,headers);
    }


	/**
	 * Read by callers only; nothing in this class changes its behaviour based on this flag.
	 */
	public boolean isLivetvPlaybackEnabled() {
		return isLivetvPlaybackEnabled;
	}

	public void setLivetvPlaybackEnabled(boolean isLivetvPlaybackEnabled) {
		this.isLivetvPlaybackEnabled = isLivetvPlaybackEnabled;
	}

	private boolean isLivetvPlaybackEnabled = true;

	/**
	 * Any failure while stopping is printed and dropped, so a failing stop never reaches the
	 * caller.
	 */
	@Override
	public void stopPlayback() {

		try {
			super.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
