/*
 * Makes MainActivity's playback message layout visible unless a popup is showing, in which case it
 * does nothing. The message text view itself is not changed here.
 */
package com.lantatia.apsfl;

import android.view.View;

class ShowPlaybackMessagesRunnable implements Runnable{

final   JavaScriptInterface    javaScriptInterface;
public  ShowPlaybackMessagesRunnable(JavaScriptInterface curJavaScriptInterface) {
        javaScriptInterface     = curJavaScriptInterface;
    }
    /* (non-Javadoc)
* @see java.lang.Runnable#run()
*/
    @Override
    public void run() {
        if(!javaScriptInterface.mainActivity.isPopupVisible)
            javaScriptInterface.mainActivity.playbackMessagesLayout.setVisibility(View.VISIBLE);
    }
}
