/*
 * Callback for a recording conflict, given as a type code such as CONFLICT_RECORDING plus the
 * event involved.
 */
package com.lantatia.apsfl.pvr.listener;

import com.lantatia.apsfl.db.RecordEvent;

/**
 *  Listener that notifies conflicts
 */

public interface RecordConflictListener {

    int CONFLICT_RECORDING = 101;

    public void notifyConflict(int conflictType, RecordEvent recordEvent);
}
