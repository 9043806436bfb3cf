/*
 * Integer codes for a recording's scheduling and recording states, numbered consecutively from 10
 * to 15.
 */
package com.lantatia.apsfl.pvr;

public class RecordState {
    /**
     * Scheduling states
     */
    public static final int NOT_SCHEDULED = 10;
    public static final int SCHEDULED_TO_RECORD = 11;

    /**
     * Recording states
     */
    public static final int RECORDING_IN_PROGRESS = 12;
    public static final int RECORDING_FAILED = 13;
    public static final int RECORDING_COMPLETED = 14;
    public static final int RECORDING_INCOMPLETE = 15;
}
