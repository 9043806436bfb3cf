/*
 * Hides MainActivity's playback message text and layout and clears its playback-error flag. It
 * changes views directly, so it must run on the UI thread.
 */
package com.lantatia.apsfl;

import android.view.View;

class HidePlaybackMessagesRunnable implements Runnable{

final   JavaScriptInterface    javaScriptInterface;
public  HidePlaybackMessagesRunnable(JavaScriptInterface curJavaScriptInterface) {
        javaScriptInterface     = curJavaScriptInterface;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        javaScriptInterface.mainActivity.playbackMessageTextview.setVisibility(View.GONE);
        javaScriptInterface.mainActivity.playbackMessagesLayout.setVisibility(View.GONE);
        javaScriptInterface.mainActivity.isPlaybackError =false;
    }
}
