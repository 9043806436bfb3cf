/*
 * Forwards recording conflict notifications to one registered listener. The manager is itself a
 * RecordConflictListener, so it can be handed to whatever reports conflicts and relay each one
 * onward.
 */
package com.lantatia.apsfl.pvr;

import com.lantatia.apsfl.db.RecordEvent;
import com.lantatia.apsfl.pvr.listener.RecordConflictListener;

/**
 * Class that handles PVRConflict
 */

public class PVRConflictManager implements RecordConflictListener
{
    private RecordConflictListener recordConflictListener = null;

    public PVRConflictManager()
    {
    }

    /**
     * Replaces any earlier listener, so only the most recent registration receives conflicts.
     */
    public void addRecordingConflictListener(RecordConflictListener listener)
    {
        recordConflictListener = listener;
    }

    public void removeRecordingConflictListener(RecordConflictListener listener)
    {
        // Clears the stored listener whatever argument is passed; the argument is not compared
        // with it.
        if (recordConflictListener != null) {
            recordConflictListener = null;
        }
    }

    @Override
    public void notifyConflict(int conflictType, RecordEvent recordEvent)
    {
        // A listener must have been added before any conflict is reported here.
        recordConflictListener.notifyConflict(conflictType, recordEvent);
    }

}
