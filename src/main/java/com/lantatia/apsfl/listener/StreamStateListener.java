package com.lantatia.apsfl.listener;

/**
 * Listener told the result of a stream check (GetStreamStatus).
 */
public interface StreamStateListener {

    /**
     * @param isAvailable true when the stream answered HTTP 200, false otherwise, null when no URL was given
     */
    void onStreamStateUpdated(Boolean isAvailable);
}
