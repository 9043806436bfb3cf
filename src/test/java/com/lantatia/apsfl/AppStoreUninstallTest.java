/*
 * Robolectric tests of uninstalling from the app store screen. RED on a focused app starts the
 * system uninstall request for its package; after the package is removed and the removal broadcast
 * arrives, the screen shows its no-categories text and an empty app list. An app installed with
 * the system flag hides the uninstall hint, and RED starts nothing.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppStoreUninstallTest extends AppStoreTestSupport {

    private static final String PLAYER = "com.lantatia.standin.player";

    @Test
    public void redUninstallsAndThePackageRemovedEmptiesMyApps() throws Exception {
        install(PLAYER, false);
        AppStoreActivity activity = open(intent());
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_PROG_RED);
        // Read without waitFor, so the uninstall request must already be started when key()
        // returns.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + PLAYER, uninstall.getDataString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Rel_itemLay).getVisibility());
        key(activity, KeyEvent.KEYCODE_BACK);
        // BACK after the uninstall request leaves the store screen open.
        assertFalse(activity.isFinishing());

        // The package is deleted before the broadcast so that the screen, rebuilding its list, no
        // longer finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(PLAYER);
        // Robolectric registers the manifest's receivers by action only, so the broadcast goes without its package: data.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
        waitFor(() -> activity.findViewById(R.id.txt_nocategories).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.Rel_itemLay).getVisibility());
        assertEquals(Collections.emptyList(), apps(activity));
    }

    @Test
    public void aSystemAppOffersNoUninstall() throws Exception {
        install(PLAYER, true);
        AppStoreActivity activity = open(intent());
        firstApp(activity);

        assertEquals(View.GONE, activity.findViewById(R.id.LinLay_uninstall).getVisibility());
        key(activity, KeyEvent.KEYCODE_PROG_RED);
        // For a system app, RED starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
