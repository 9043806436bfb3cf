/*
 * Adds three dated messages out of date order and checks that readMessages returns them newest
 * first, each ending in "//" plus its text. It also checks that isMessageExists finds a message by
 * the milliseconds that getMilliseconds gives for its date string.
 */
package com.lantatia.apsfl.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The message log: newest first across months, and a message is known by its date. */
@RunWith(RobolectricTestRunner.class)
public class LogMessagesHandlerTest {

    @Test
    public void messagesAreReadNewestFirstAcrossMonths() {
        LogMessagesHandler log = new LogMessagesHandler(RuntimeEnvironment.getApplication());
        log.addMessage("1", "01/15/2020 10:00:00 AM", "January");
        log.addMessage("2", "03/02/2020 09:00:00 AM", "March");
        // February is added last yet is read between March and January, so the order comes from
        // the dates, not from insertion.
        log.addMessage("3", "02/20/2020 11:30:00 PM", "February");

        List<String> messages = log.readMessages();
        assertEquals(3, messages.size());
        assertTrue(messages.get(0).endsWith("//March"));
        assertTrue(messages.get(1).endsWith("//February"));
        assertTrue(messages.get(2).endsWith("//January"));

        assertTrue(log.isMessageExists(log.getMilliseconds("02/20/2020 11:30:00 PM")));
        // No message was added for April, so this date is not found.
        assertFalse(log.isMessageExists(log.getMilliseconds("04/20/2020 11:30:00 PM")));
    }
}
