/*
 * Checks the full-screen photo viewer reached from the media details screen. The first test puts
 * three photos on the USB folder and opens the details screen with type 1. It waits for the grid
 * and clicks the first photo, which swaps a SelectedPhotoFragment into the frame and hides the ad
 * flipper. It then steps the viewer with its previous and next buttons, reading the private
 * mediaData field after each click. Two back presses follow: the first returns to the grid and the
 * second finishes the activity. The second test gives the viewer an empty list and checks that
 * stepping leaves its photo unchanged.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectedPhotoFragmentTest {

    @Test
    public void opensAPhotoFullScreenAndStepsRoundTheListBothWays() throws Exception {
        // The constructor writes the three files to a temp folder and sets it as the USB path, so
        // it must run before the activity is built.
        new UsbFolder("a.jpg", "b.jpg", "c.jpg");
        MediaDetailsActivity details = Robolectric.buildActivity(MediaDetailsActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        RecyclerView grid = details.findViewById(R.id.photosView);
        // The grid fills from a background load, so its first row is polled for rather than read
        // at once.
        UsbFolder.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Expected paths come from the fragment's own itemsList, so the checks below hold whatever
        // order the files are listed in.
        ArrayList<MediaData> photos = ReflectionHelpers.getField(
                details.getSupportFragmentManager().findFragmentById(R.id.frameLayout), "itemsList");

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click's fragment replacement is posted to the main looper; idling commits it before
        // the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        SelectedPhotoFragment viewer = (SelectedPhotoFragment) details.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals(View.GONE, details.findViewById(R.id.ad_flipper_media_details).getVisibility());

        String[] shown = new String[4];
        // Starting on index 0 of three, previous wraps to index 2, then next wraps 2 to 0, and
        // goes 0 to 1 and 1 to 2. The four checks below follow this trace.
        int[] buttons = {R.id.photo_previous, R.id.photo_next, R.id.photo_next, R.id.photo_next};
        for (int i = 0; i < buttons.length; i++) {
            viewer.getView().findViewById(buttons[i]).performClick();
            shown[i] = ReflectionHelpers.<MediaData>getField(viewer, "mediaData").getPath();
        }
        assertEquals(photos.get(2).getPath(), shown[0]);
        assertEquals(photos.get(0).getPath(), shown[1]);
        assertEquals(photos.get(1).getPath(), shown[2]);
        assertEquals(photos.get(2).getPath(), shown[3]);

        // The first back press leaves the viewer and shows the ad flipper again without closing
        // the activity; only the second one finishes it with RESULT_OK.
        details.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, details.findViewById(R.id.ad_flipper_media_details).getVisibility());
        assertFalse(details.isFinishing());
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void anEmptyListStepsWithoutAPhoto() throws Exception {
        UsbFolder usb = new UsbFolder("a.jpg");
        MediaDetailsActivity details = Robolectric.buildActivity(MediaDetailsActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        // The list is empty while the current photo is a.jpg, so the buttons have nothing to step
        // to.
        SelectedPhotoFragment viewer = SelectedPhotoFragment.getInstance(new ArrayList<>(), usb.media("a.jpg"));
        // commitNow attaches the fragment at once, so getView() is not null on the next line.
        details.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, viewer).commitNow();

        viewer.getView().findViewById(R.id.photo_next).performClick();
        viewer.getView().findViewById(R.id.photo_previous).performClick();
        viewer.getView().findViewById(R.id.photo_previous).performClick();
        viewer.getView().findViewById(R.id.photo_next).performClick();

        // After two clicks each way the viewer still holds the photo it was given.
        assertEquals(usb.media("a.jpg").getPath(), ReflectionHelpers.<MediaData>getField(viewer, "mediaData").getPath());
    }
}
