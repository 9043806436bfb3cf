/*
 * A Robolectric test of the details dialog that the blue key opens for the focused app in category
 * 1. It checks the name, the description, one row per permission, and the launch label.
 */
package com.lantatia.apsfl;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStoreInfoTest extends AppStoreTestSupport {

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void blueShowsTheAppsDetailsAndPermissionsAndBlueClosesThem() throws Exception {
        AppStoreActivity activity = open(intent());
        showCategory(activity, 1);
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_PROG_BLUE);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Stand-in Player", text(info, R.id.iconname));
        assertEquals("Plays the operator's videos.", text(info, R.id.icondescription).trim());
        LinearLayout permissions = info.findViewById(R.id.permissions);
        // Each permission of the app gets its own TextView.
        assertEquals(2, permissions.getChildCount());
        assertEquals("Full network access", ((TextView) permissions.getChildAt(0)).getText().toString());
        // The app is not installed in this test, so the label offers the download.
        assertEquals(activity.getString(R.string.downloadapp), text(info, R.id.txt_launch));

        // The dialog handles the blue key itself and closes.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
        assertFalse(info.isShowing());
    }
}
