/*
 * Callback for lock state changes, reported either with a login type and a state code or with the
 * record event concerned.
 */
package com.lantatia.apsfl.receiver;

import com.lantatia.apsfl.db.RecordEvent;

public interface LockStateReceiver {
    public void lockStateChanged(boolean lockState, int loginType, int state);
    public void lockStateChanged(boolean lockState, RecordEvent recordEvent);
}
