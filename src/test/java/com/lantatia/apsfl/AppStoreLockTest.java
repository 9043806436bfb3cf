/*
 * Robolectric test of the app lock: YELLOW on a focused app opens a set-pin dialog, and a matching
 * pin pair locks the app and switches its icon. While locked, OK asks for the pin and starts the
 * app only on the right one, leaving it locked. YELLOW with the pin then unlocks it.
 */
package com.lantatia.apsfl;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStoreLockTest extends AppStoreTestSupport {

    /**
     * DPAD_CENTER is the select key of the remote.
     */
    private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER;

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored lock status under key "101" instead of the screen, so assertions cover the
     * persisted state as well as the icon.
     */
    private static boolean locked() {
        return AppUtils.getAppLockStatus(RuntimeEnvironment.getApplication(), "101");
    }

    @Test
    public void yellowSetsThePinAndLocksThenOnlyTheRightPinLaunchesAndUnlocks() throws Exception {
        install("com.lantatia.standin.player", false);
        AppStoreActivity activity = open(intent());
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        Dialog setPin = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.setpwd), text(setPin, R.id.txt_header));
        // The two entries differ (1234 against 1235), so the dialog stays open with the bothpwd
        // message.
        keys(setPin, "1234", KeyEvent.KEYCODE_DPAD_DOWN, "1235", OK);
        assertEquals(activity.getString(R.string.bothpwd), text(setPin, R.id.txt_validpwd));
        // After BACK, typing 1234 and OK completes the pair and closes the dialog.
        keys(setPin, KeyEvent.KEYCODE_BACK, "1234", OK);
        assertFalse(setPin.isShowing());
        assertEquals(activity.getString(R.string.setpwdsuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(locked());
        ImageView lock = activity.findViewById(R.id.img_lock);
        // getCreatedFromResId tells which mipmap the lock icon was made from.
        assertEquals(R.mipmap.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());

        key(activity, OK);
        Dialog pin = ShadowDialog.getLatestDialog();
        // A wrong pin, 9999, keeps the dialog open with an error and starts nothing.
        keys(pin, "9999", OK);
        assertEquals(activity.getString(R.string.entervalidpwd), text(pin, R.id.txt_validpwd));
        assertTrue(pin.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        keys(pin, KeyEvent.KEYCODE_BACK, "1234", OK);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.lantatia.standin.player", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Starting the app with the right pin does not unlock it.
        assertTrue(locked());

        // YELLOW on a locked app asks for the pin and, given the right one, unlocks.
        key(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        keys(ShadowDialog.getLatestDialog(), "1234", OK);
        assertFalse(locked());
        assertEquals(R.mipmap.ic_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }
}
