/*
 * Holds a list of record events and exposes it to JavaScript through WebView bridge methods, so
 * script can add, remove, look up, order and clear entries. Entries can be kept in start-time
 * order either by inserting with checkAndAddRequest or by calling sort afterwards, which uses
 * DateComp. The plain addRecord overloads place entries without regard to time.
 */
package com.lantatia.apsfl.pvr;

import android.webkit.JavascriptInterface;

import com.lantatia.apsfl.db.RecordEvent;

import java.util.ArrayList;
import java.util.Collections;

public class RecordList {
    private static final String TAG = "RecordList";
    final ArrayList<RecordEvent> recordList = new ArrayList<>();

    @JavascriptInterface
    public void addRecord(RecordEvent recordEvent) {
        // Removing the first equal entry before appending means re-adding an event moves it to the
        // end instead of duplicating it; equality is decided by RecordEvent.equals.
        removeRecordRequest(recordEvent);
        recordList.add(recordEvent);
    }

    @JavascriptInterface
    public void removeRecordRequest(RecordEvent recordEvent) {
        recordList.remove(recordEvent);
    }

    /**
     * Inserts at a fixed position with no duplicate check; index must be from 0 to size inclusive,
     * or ArrayList throws IndexOutOfBoundsException.
     */
    @JavascriptInterface
    public void addRecord(int index, RecordEvent recordEvent) {
        recordList.add(index, recordEvent);
    }

    @JavascriptInterface
    public void checkAndAddRequest(RecordEvent recordEvent) {
        // Finds the first entry that starts strictly later than the new event, with -1 meaning
        // none does. Example: with start times 10, 20, 30 and a new start of 20, index becomes 2,
        // so an equal start time goes after the existing one.
        int index = -1;
        for (int i = 0; i < recordList.size(); i++) {
            RecordEvent event = recordList.get(i);
            if (recordEvent.getStartTime().getTime() < event.getStartTime().getTime()) {
                index = i;
                break;
            }
        }
        // With no later entry the event is appended, which also covers an empty list.
        if (index == -1)
            recordList.add(recordEvent);
        else
            recordList.add(index, recordEvent);
    }

    @JavascriptInterface
    public boolean contains(RecordEvent recordEvent) {
        return recordList.contains(recordEvent);
    }

    @JavascriptInterface
    public RecordEvent get(int index) {
        return recordList.get(index);
    }

    @JavascriptInterface
    public int size() {
        return recordList.size();
    }

    @JavascriptInterface
    public void clear() {
        recordList.clear();
    }

    @JavascriptInterface
    public void sort() {
        Collections.sort(recordList, new DateComp());
    }

    @JavascriptInterface
    public int indexOf(String serviceId, String eventId) {
        for (int i = 0; i < recordList.size(); i++) {
            RecordEvent eventDetails = recordList.get(i);
            // Returns the position of the first entry matching both the service id and the event
            // id, or -1 when none does.
            if (eventDetails.getServiceId().equals(serviceId) && eventDetails.getEventId().equals(eventId)) {
                return i;
            }
        }
        return -1;
    }
}
