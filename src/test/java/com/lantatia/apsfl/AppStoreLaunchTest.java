package com.lantatia.apsfl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantatia.apsfl.db.ChannelMetaDataDB;
import com.lantatia.apsfl.db.entities.VideoAdCampaign;
import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStoreLaunchTest extends AppStoreTestSupport {

    @Test
    public void okLaunchesAnInstalledAppAndReportsItsStartAndStop() throws Exception {
        install("com.lantatia.standin.player", false);
        AppStoreActivity activity = open(intent());
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The peek leaves the intent queued, so the getNextStartedActivity below still takes the
        // same one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lantatia.standin.player", launched.getComponent().getPackageName());
        // "SUB1" is the subscriberCode extra set in intent(), so this checks that the screen hands
        // it on to the launched app.
        assertEquals("SUB1", launched.getStringExtra("subscriberCode"));
        waitFor(() -> udpWith("PLAYSTART").size() == 1);
        // The message is matched as raw text, so this expects command and subject to sit next to
        // each other in exactly this order and spacing.
        assertTrue(udpWith("PLAYSTART").get(0).contains("\"command\":\"APPSTORE\",\"subject\":101"));

        // Pausing and resuming the screen stands in for coming back from the launched app, after
        // which exactly one PLAYSTOP is expected.
        controller.pause().resume();
        waitFor(() -> udpWith("PLAYSTOP").size() == 1);
        assertTrue(udpWith("PLAYSTOP").get(0).contains("\"catId\":1"));
    }

    @Test
    public void aDeepLinkAppOpensItsCitysVideo() throws Exception {
        install("com.lantatia.standin.youtube", false);
        // intent() sets CITY_ID 5, which matches districtId 5 here, so the link should use "city5"
        // rather than the default "all".
        AppStoreActivity activity = open(intent().putExtra("DISTRICT_WISE_ADS_RESPONSE",
                "{\"defaultVideoId\":\"all\",\"districtList\":[{\"districtId\":5,\"videoId\":\"city5\"}]}"));
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        // Traced: CITY_ID 5 picks districtId 5, whose videoId "city5" gives "vnd.youtube:city5".
        assertEquals("vnd.youtube:city5", launched.getDataString());
        waitFor(() -> udpWith("PLAYSTART").size() == 1);
        assertTrue(udpWith("PLAYSTART").get(0).contains("\"subject\":104"));
    }

    @Test
    public void aPreRollAdPlaysFirstAndTheAppStartsWhenItEnds() throws Exception {
        install("com.lantatia.standin.player", false);
        VideoAdCampaign ad = new VideoAdCampaign();
        ad.setCampaignDetailId(1);
        ad.setCampaignId(4);
        ad.setVideoAdId(9);
        ad.setTriggerType("PRE_ROLL");
        ad.setServiceType(new ArrayList<>(Collections.singletonList("APPSTORE")));
        ad.setVideoAdUrl(server.baseUrl() + "appstore/ads/preroll.mp4");
        // The row is written on another thread, and get() blocks until it is stored, so the ad
        // exists before the screen opens.
        Executors.newSingleThreadExecutor().submit(() ->
                ChannelMetaDataDB.getInstance(RuntimeEnvironment.getApplication()).videoAdCampaignDao().insertAddData(ad)).get();
        AppStoreActivity activity = open(intent());
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The ad is started for a result, not as a plain start, so the store can wait for it to
        // end before starting the app.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult adIntent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(19, adIntent.requestCode);
        assertEquals(ad.getVideoAdUrl(), adIntent.intent.getStringExtra("APPSTORE_VIDEO_AD_URL"));
        waitFor(() -> udpWith("VIDEO_ADNET").size() == 1);
        // Subject 9 is the videoAdId set on the campaign above.
        assertTrue(udpWith("VIDEO_ADNET").get(0).contains("\"subject\":9"));

        // Robolectric only records started activities, so the ad player is built by hand from the
        // recorded intent.
        Activity player = Robolectric.buildActivity(AdsPlaybackActivity.class, adIntent.intent).setup().get();
        // Calling the completion listener directly plays the part of the video reaching its end.
        shadowOf((VideoView) player.findViewById(R.id.ad_video_view)).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The result is fed back to the store screen by hand; the app start is expected only after
        // it.
        shadowOf(activity).receiveResult(adIntent.intent, Activity.RESULT_OK, null);
        assertEquals("com.lantatia.standin.player", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void instructionsShowFirstAndOkThenLaunches() throws Exception {
        install("com.lantatia.standin.puzzle", false);
        AppStoreActivity activity = open(intent());
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Stand-in Puzzle", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_text)).getText().toString().startsWith("Use the arrow keys"));
        // While the instructions dialog is shown, nothing may have been started yet.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        keys(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.lantatia.standin.puzzle", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void instructionsWithoutImagesStillLaunchOnOk() throws Exception {
        // The test edits its own copy of applist made by startServer; the text must match the file
        // exactly, otherwise replace changes nothing and the images stay.
        File list = new File(data, "appstore/applist");
        write(list, new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)
                .replace("\"instructionsImages\": [{\"url\": \"{BASE_URL}appstore/images/puzzle_howto.png\"}],", ""));
        install("com.lantatia.standin.puzzle", false);
        AppStoreActivity activity = open(intent());
        firstApp(activity);

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no instruction images the image view is hidden, and OK still starts the app.
        assertEquals(View.GONE, dialog.findViewById(R.id.img_view_custom).getVisibility());
        keys(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.lantatia.standin.puzzle", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
