/*
 * Covers MyAccountActivity's menu and the three screens it opens: MessagesActivity,
 * PackageInfoActivity and STBInfoActivity. The menu is built asynchronously, so waitFor polls
 * while idling the main looper. Key presses go straight to onKeyDown, and each next started intent
 * is checked for its target class and the sessionId passed down. PackageInfoActivity reads
 * BSS_BILLING_SERVER_URL from the default preferences, which is pointed at a local server for that
 * test.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lantatia.apsfl.db.LogMessagesHandler;
import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    /**
     * Runs up to 250 rounds of a 20 ms sleep and a looper idle, about 5 seconds. It returns
     * without failing, leaving the assertion that follows to report a timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void press(MyAccountActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Each opened screen must receive the session id S-42 that was given to the account screen.
     */
    private static void assertOpened(MyAccountActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("S-42", intent.getStringExtra("sessionId"));
    }

    @Test
    public void opensMessagesPackageAndBoxInformationByKey() throws Exception {
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class).putExtra("sessionId", "S-42"))
                .setup().get();
        // The menu must reach three rows before any key is pressed.
        waitFor(() -> activity.accountListLayout.getChildCount() == 3);

        TextView name = activity.findViewById(8).findViewById(R.id.category_name);
        assertEquals("STB Info", name.getText().toString());
        // ENTER and DPAD_CENTER must both open the highlighted row; DOWN moves the highlight.
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertOpened(activity, MessagesActivity.class);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertOpened(activity, PackageInfoActivity.class);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertOpened(activity, STBInfoActivity.class);
    }

    @Test
    public void messagesListTheLogNewestFirst() {
        LogMessagesHandler log = new LogMessagesHandler(RuntimeEnvironment.getApplication());
        // Two messages for the same id, an hour apart; the 11:00 one must be listed first.
        log.addMessage("9000000001", "03/05/2019 10:00:00 AM", "Bill generated");
        log.addMessage("9000000001", "03/05/2019 11:00:00 AM", "Payment received");

        // setupActivity creates, starts and resumes the screen, which must list the two stored
        // messages.
        ListView list = Robolectric.setupActivity(MessagesActivity.class).findViewById(R.id.messages_list);

        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("//Payment received"));
    }

    @Test
    public void packageAndBoxInformationShowTheirData() throws Exception {
        StandInServer server = StandInServer.start(new File("stubs/server/data"));
        // The try and finally stop the server even when an assertion fails.
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("BSS_BILLING_SERVER_URL", server.baseUrl() + "coms/").commit();
            PackageInfoActivity packages = Robolectric.setupActivity(PackageInfoActivity.class);
            TextView packageList = packages.findViewById(R.id.textview_package_info);
            waitFor(() -> packageList.length() > 0);

            // The server's first request must go to the preference's coms/ path plus
            // getIptvPackages.
            assertEquals("/coms/getIptvPackages", server.requests().get(0).path);
            // The package names must be joined by newlines, with no trailing one.
            assertEquals("Basic Telugu Pack\nSports Pack\nKids Pack", packageList.getText().toString());
        } finally {
            server.stop();
        }
        // Box information needs no server; the firmware line must show Build.DISPLAY followed by a
        // newline.
        TextView boxInfo = Robolectric.setupActivity(STBInfoActivity.class).findViewById(R.id.textview_stb_info);
        assertTrue(boxInfo.getText().toString().contains("Firmware: " + Build.DISPLAY + "\n"));
    }
}
