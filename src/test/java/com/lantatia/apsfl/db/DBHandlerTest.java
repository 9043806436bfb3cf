/*
 * Drives DBHandler against the application context for PVR bookings. One test stores a
 * RecordEvent, reads its fields back and checks how bookings compare for equality. The other
 * checks that updateRecord changes the state only when the stored state equals the expected one,
 * and that PVR.db then appears, non-empty, in the external backup folder. The booking helper
 * builds a fixed half-hour event; only its event id, service id and state vary.
 */
package com.lantatia.apsfl.db;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lantatia.apsfl.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PVR bookings table: store, read, update only from the expected state, back up. */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBookingIsStoredAndReadBack() {
        DBHandler handler = new DBHandler(app);
        handler.addRecord(booking("900", "31", 11));

        RecordEvent read = handler.getRecord("900", "31");
        assertEquals("Evening News", read.getEventName());
        // The end is 1_800_000 ms after the start, which matches the stored duration of 30
        // minutes.
        assertEquals(new Date(1_600_000_000_000L), read.getStartTime());
        assertEquals(1_800_000L, read.getDuration());
        // The index reads 1 although booking never sets one.
        assertEquals(1, read.getEventIndex());
        assertTrue(handler.getRecordList().get(0).isEncrypted());
        // A request parsed again for the same programme is the same booking.
        assertTrue(handler.getRecordList().contains(booking("900", "31", 0)));
        // Same event id on a different service id is a different booking.
        assertFalse(handler.getRecordList().contains(booking("900", "32", 11)));
    }

    @Test
    public void anUpdateAppliesOnlyFromTheExpectedStateAndIsBackedUp() throws Exception {
        // Storage permission is granted so the backup copy can be written outside the app.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBHandler handler = new DBHandler(app);
        handler.addRecord(booking("900", "31", 11));

        // The stored state is 11 and the expected state is 11, so the state moves to 12.
        handler.updateRecord(booking("900", "31", 12), 11);
        assertEquals(12, handler.getRecord("900", "31").getState());
        // The expected state is still 11 but the stored state is now 12, so the state stays 12.
        handler.updateRecord(booking("900", "31", 14), 11);
        assertEquals(12, handler.getRecord("900", "31").getState());

        File backup = new File(AppUtils.getExternalFolder(AppUtils.DATABASE_BACKUP_FOLDER), "PVR.db");
        // Waits up to 100 rounds of 50 ms (about 5 s) for a non-empty backup, idling the main
        // looper in each round.
        for (int i = 0; i < 100 && backup.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(backup.length() > 0);
    }

    private static RecordEvent booking(String eventId, String serviceId, int state) {
        RecordEvent event = new RecordEvent();
        event.setEventName("Evening News");
        event.setServiceName("News 24");
        event.setEventId(eventId);
        event.setServiceId(serviceId);
        event.setEventDescription("Headlines");
        event.setStartTime(new Date(1_600_000_000_000L));
        event.setEndTime(new Date(1_600_001_800_000L));
        event.setState(state);
        event.setSize("0 B");
        event.setFilePath("/mnt/usb/news.ts");
        event.setUrl("http://127.0.0.1/live/news");
        event.setDuration(1_800_000L);
        event.setEncrypted(true);
        return event;
    }
}
