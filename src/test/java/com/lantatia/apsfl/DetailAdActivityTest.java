/*
 * One Robolectric test that the ad detail screen loads the DETAILED_AD_URL extra into its web view
 * and hides its progress bar once the page has finished.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailAdActivityTest {

    @Test
    public void loadsTheAdUrlAndHidesTheProgressWhenThePageEnds() {
        String url = "http://127.0.0.1/ads/detail.html";
        DetailAdActivity activity = Robolectric.buildActivity(DetailAdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailAdActivity.class).putExtra("DETAILED_AD_URL", url))
                .setup().get();
        ShadowWebView webView = shadowOf(activity.webView);

        assertEquals(url, webView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Robolectric loads no page itself, so the test calls the web view client's onPageFinished
        // by hand.
        webView.getWebViewClient().onPageFinished(activity.webView, url);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
