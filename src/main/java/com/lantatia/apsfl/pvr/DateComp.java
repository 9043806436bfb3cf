/*
 * Orders record events by start time, earliest first, comparing the millisecond values so that
 * equal start times give 0 and keep their order under a stable sort.
 */
package com.lantatia.apsfl.pvr;

import com.lantatia.apsfl.db.RecordEvent;

import java.util.Comparator;

class DateComp implements Comparator<RecordEvent> {
    @Override
    public int compare(RecordEvent recordEvent, RecordEvent recordEvent2) {
        if (recordEvent.getStartTime().getTime() < recordEvent2.getStartTime().getTime())
                return -1;
        else if (recordEvent.getStartTime().getTime() > recordEvent2.getStartTime().getTime())
                return 1;
        else
            return 0;
    }
}
