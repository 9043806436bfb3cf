/*
 * Robolectric tests of the ad carousel on the app store screen. Ads arrive as JSON slots in the
 * AD_NET_RESPONSE extra, and each slot's imagedetails lists its assets. The tests move the main
 * looper's clock to check flipping, then press Back to check the view report.
 */
package com.lantatia.apsfl;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.CorpusAdViewFlipper;
import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStoreAdsTest extends AppStoreTestSupport {

    /**
     * Only RES_IMG_APPSTORE_AD_SLOT feeds the carousel, with asset 11 as its default and asset 12.
     * Both assets set durationinseconds to 2, which matches the 2-second steps below.
     */
    private String ads() {
        String base = server.baseUrl() + "appstore/ads/";
        return "[{\"name\":\"RES_IMG_MAINMENU_AD_IP\",\"imagedetails\":[{\"assetId\":12,\"imagePath\":\"" + base + "ad_2.png\"}]},"
                + "{\"name\":\"RES_IMG_APPSTORE_AD_SLOT\",\"imagedetails\":["
                + "{\"assetId\":11,\"imagePath\":\"" + base + "ad_1.png\",\"durationinseconds\":2,\"isDefault\":true},"
                + "{\"assetId\":12,\"imagePath\":\"" + base + "ad_2.png\",\"durationinseconds\":2}]}]";
    }

    @Test
    public void theCarouselFlipsAndBackReportsTheAdsShownToTheAmsTrap() throws Exception {
        AppStoreActivity activity = open(intent().putExtra("AD_NET_RESPONSE", ads()));
        CorpusAdViewFlipper carousel = activity.findViewById(R.id.img_add);
        assertEquals(0, carousel.getCurrentItem());

        // idleFor runs the flip once: item 0 becomes (0+1)%2 = 1, and the next step gives (1+1)%2
        // = 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, carousel.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, carousel.getCurrentItem());
        // The downloaded image is recorded under the slot name plus "_" plus the assetId.
        waitFor(() -> new File(AppUtils.getLocalAdNetURL(RuntimeEnvironment.getApplication(), "RES_IMG_APPSTORE_AD_SLOT_12")).exists());

        // Covered (its window hidden), the carousel does not flip, so it counts nothing more.
        activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        // With the window invisible, isShown is false, so the flip reposts itself without moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, carousel.getCurrentItem());
        activity.getWindow().getDecorView().setVisibility(View.VISIBLE);

        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // One report is expected, with a count of 1 for each of assets 11 and 12 despite the extra
        // time covered.
        waitFor(() -> udpWith("IMAGE_ADNET").size() == 1);
        String report = udpWith("IMAGE_ADNET").get(0);
        assertTrue(report, report.contains("\"subject\":12,\"count\":1,\"contentType\":\"RES_IMG_APPSTORE_AD_SLOT\""));
        assertTrue(report, report.contains("\"subject\":11,\"count\":1"));
        assertTrue(report, report.contains("\"franchiseId\":7,\"sessionId\":\"S1\",\"districtId\":5"));
    }

    @Test
    public void aSlotWithoutImagesShowsTheDefaultArtworkAndTheApps() throws Exception {
        install("com.lantatia.standin.player", false);
        // The slot has no imagedetails, yet the adapter still holds one page, the default artwork.
        AppStoreActivity activity = open(intent().putExtra("AD_NET_RESPONSE", "[{\"name\":\"RES_IMG_APPSTORE_AD_SLOT\"}]"));

        assertEquals(Collections.singletonList("Stand-in Player"), apps(activity));
        assertEquals(1, ((CorpusAdViewFlipper) activity.findViewById(R.id.img_add)).getAdapter().getCount());
    }
}
