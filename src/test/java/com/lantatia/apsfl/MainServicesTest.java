/*
 * Runs MainActivity against a local HTTP server started from stubs/server/data and exercises the
 * bridge's service calls. These cover child lock dialogs, per-channel volume, favourites and
 * reminders, EPG download, stream and command checks, stored messages, and updates that reach
 * MediaPlayerActivity and AppStoreActivity. setUp clears the ChannelMetaDataDB and ChildLockDialog
 * singletons before building the activity, so tests do not share a database handle or dialog. Work
 * done on background threads is awaited by polling. page() blanks the WebView and idles the main
 * looper until a new URL is loaded; other loops sleep until a view, a database query or the
 * server's request count changes.
 */
package com.lantatia.apsfl;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lantatia.apsfl.db.ChannelMetaDataDB;
import com.lantatia.apsfl.mediaPlayer.MediaPlayerActivity;
import com.google.gson.Gson;
import com.lantatia.apsfl.response.Channel;
import com.lantatia.apsfl.response.DistrictWiseAdsResponse;
import com.lantatia.apsfl.response.Movie;
import com.lantatia.apsfl.ui.ChildLockDialog;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-7 through the bridge: child lock, volume, favourites, reminders, EPG, checks, messages. */
@RunWith(RobolectricTestRunner.class)
public class MainServicesTest {

    private StandInServer server;
    private MainActivity activity;
    private JavaScriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown. Its baseUrl() ends with a slash, as the
        // concatenations and the substring in the app store test assume.
        server = StandInServer.start(new File("stubs/server/data"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("APPSERVER_URL", server.baseUrl() + "appserver/rest/").commit();
        // Process-wide singletons: each test gets its own.
        ChannelMetaDataDB.instance = null;
        // ChildLockDialog.instance is private, so it is cleared through reflection; set(null,
        // null) targets the static field.
        Field dialog = ChildLockDialog.class.getDeclaredField("instance");
        dialog.setAccessible(true);
        dialog.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read after setup() so it is the bridge of this test's activity.
        bridge = MainActivity.myJavaScriptInterface;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the call and answers the first page call it leads to. */
    private String page(Runnable call) throws InterruptedException {
        // Loading about:blank first gives a marker: any other URL seen afterwards must have come
        // from the call.
        activity.webView.loadUrl("about:blank");
        call.run();
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, because server answers arrive
        // on background threads and reach the page only after being posted to the main looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(activity.webView).getLastLoadedUrl();
            if (!"about:blank".equals(url)) {
                return url;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return after it is never reached.
        fail("the page heard nothing");
        return null;
    }

    @Test
    public void childLockPasswordIsSetThenUnlocksAndAMismatchIsRefused() throws Exception {
        bridge.showSetChildLockDialog();
        Dialog setDialog = ShadowDialog.getLatestDialog();
        // Types 1234, moves to the second entry with DPAD_DOWN, types 1234 again and confirms with
        // ENTER. The dialog closing and the stored password 1234 show that both entries were
        // accepted.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
                KeyEvent.KEYCODE_ENTER}) {
            setDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertFalse(setDialog.isShowing());
        assertEquals("1234", bridge.getChildLockPassword());

        // The 3 passed here must come back to the page as removeChildLock(3) once the right
        // password is given.
        bridge.showChildLockDialog(3);
        AlertDialog unlock = activity.childLockDialog;
        assertEquals("Enter Password", shadowOf(unlock).getTitle().toString());
        EditText password = (EditText) shadowOf(unlock).getView();
        // A wrong password must set the EditText's error and keep the dialog open.
        password.setText("4321");
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Password not matched", password.getError().toString());
        assertTrue(unlock.isShowing());

        password.setText("1234");
        // The click runs inside page() so the removeChildLock call it triggers is caught.
        assertTrue(page(() -> unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick()).contains("removeChildLock(3)"));
        assertFalse(unlock.isShowing());
    }

    @Test
    public void aNewMainScreenShowsTheChildLockDialogOnItself() {
        bridge.showSetChildLockDialog();
        // BACK dismisses the first dialog before a second MainActivity is built.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.myJavaScriptInterface.showSetChildLockDialog();
        Context context = ShadowDialog.getLatestDialog().getContext();
        // The dialog's context may be wrapped, so the loop unwraps ContextWrappers until it
        // reaches a MainActivity. This shows the dialog belongs to the newest screen, not the
        // first.
        while (context instanceof ContextWrapper && !(context instanceof MainActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertEquals(next, context);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void volumeIsKeptPerChannel() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Expected stream volumes are fractions of this maximum, rounded. Channel 5 gets 0.6 of
        // max. Channel 7 has no stored level, so Config.DEFAULT_VOLUME applies.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        bridge.setChannelVolume(5, 0.6);
        bridge.setChannelVolume(6, 0.4);
        bridge.setCurrentChannel(5);
        assertEquals(Math.round(0.6 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bridge.setCurrentChannel(7);
        assertEquals(Math.round(Config.DEFAULT_VOLUME * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A new main screen loads the levels from the database.
        for (int i = 0; i < 250 && Executors.newSingleThreadExecutor().submit(() -> ChannelMetaDataDB.getInstance(activity)
                .volumeDao().getVolumeList().size()).get() < 2; i++) {
            // Each pass queries the database on a fresh single-thread executor, up to 250 times,
            // until both stored levels (channels 5 and 6) are saved. Only then is a second screen
            // built.
            Thread.sleep(20);
        }
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new screen's view model fills in the background; the loop waits until channel 6
        // reads 0.4.
        for (int i = 0; i < 250 && next.volumeViewModel.getVolumeForServiceId(6) != 0.4; i++) {
            Thread.sleep(20);
        }
        // The static bridge is read again after the second screen is set up, and channel 6's 0.4
        // must come from what that screen loaded.
        MainActivity.myJavaScriptInterface.setCurrentChannel(6);
        assertEquals(Math.round(0.4 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void favouritesAndRemindersRoundTrip() throws Exception {
        // Each change answers the page with updateFavourites and the whole list. After adding 5
        // and then 6, the list starts with 5 and contains Movies.
        page(() -> bridge.addFavourite("{\"serviceassetid\":5,\"name\":\"News\",\"isFavourite\":true}"));
        String favourites = page(() -> bridge.addFavourite("{\"serviceassetid\":6,\"name\":\"Movies\",\"isFavourite\":true}"));
        assertTrue(favourites.contains("updateFavourites([{\"serviceassetid\":5,") && favourites.contains("\"name\":\"Movies\""));
        // Removing 5 must leave only 6; clearing must then give an empty array.
        favourites = page(() -> bridge.removeFavourite(5));
        assertTrue(favourites.contains("\"serviceassetid\":6,") && !favourites.contains("\"serviceassetid\":5,"));
        assertTrue(page(bridge::clearFavourites).contains("updateFavourites([])"));

        // The programme id 9000000001 does not fit in an int, which is why removeReminder is given
        // a long literal.
        page(() -> bridge.addReminder("{\"channelprogramid\":9000000001,\"name\":\"Cricket\",\"startTime\":1700000000000}"));
        String reminders = page(bridge::getReminders);
        assertTrue(reminders.contains("updateReminders([{\"channelprogramid\":9000000001,") && reminders.contains("\"startTime\":1700000000000"));
        assertTrue(page(() -> bridge.removeReminder(9000000001L)).contains("updateReminders([])"));
    }

    @Test
    public void epgZipIsDownloadedAndUnpacked() throws Exception {
        // The zip is expected to be unpacked into epg_data.json in the files directory, and the
        // downloaded epgdata.zip must not be left behind.
        File epg = new File(activity.getFilesDir(), "epg_data.json");
        String call = page(() -> bridge.downloadEpg(server.baseUrl() + "epg/epgdata.zip", "day0"));
        // JSONObject.quote writes the path as a quoted, escaped string, matching how the page call
        // must spell it.
        assertTrue(call.contains("epgDataUpdated(" + JSONObject.quote(epg.getPath()) + ",\"day0\")"));
        assertTrue(new String(Files.readAllBytes(epg.toPath()), "UTF-8").contains("Morning News"));
        assertFalse(new File(activity.getFilesDir(), "epgdata.zip").exists());

        // A zip the server does not have must reach the page as null in place of the path, with
        // the day tag kept.
        assertTrue(page(() -> bridge.downloadEpg(server.baseUrl() + "epg/none.zip", "day1")).contains("epgDataUpdated(null,\"day1\")"));
    }

    @Test
    public void streamCheckAnswersUpAndDown() throws Exception {
        // The page gets the URL and true or false. none.m3u8 is expected to be missing, so it must
        // answer false.
        assertTrue(page(() -> bridge.checkStreamStatus(server.baseUrl() + "stream/channel.m3u8")).contains("channel.m3u8\",true)"));
        assertTrue(page(() -> bridge.checkStreamStatus(server.baseUrl() + "stream/none.m3u8")).contains("none.m3u8\",false)"));
    }

    @Test
    public void commandIsFetched() throws Exception {
        // The command's JSON reaches the page as one quoted string argument, its inner quotes
        // escaped.
        assertTrue(page(() -> bridge.fetchCommand(server.baseUrl() + "command/stb")).contains("commandReceived(\"{\\\"command\\\":\\\"SHOW_MESSAGE\\\"}\")"));
    }

    @Test
    public void messagesReadBackNewestFirst() throws Exception {
        // Dates are month/day/year with AM/PM. Messages 101 and 102 share a time, yet only two
        // entries come back, with 101 first and 100 second. So the later March date comes first,
        // and the second message at the same time is not listed.
        bridge.addMessage("100", "01/20/2024 10:00:00 AM", "first");
        bridge.addMessage("101", "03/05/2024 09:00:00 AM", "second");
        bridge.addMessage("102", "03/05/2024 09:00:00 AM", "same time");
        JSONArray messages = new JSONArray(bridge.getMessages());
        assertEquals(2, messages.length());
        // Each entry is a string that starts with the id and ends with the text, joined by //.
        assertTrue(messages.getString(0).startsWith("101//") && messages.getString(0).endsWith("//second"));
        assertTrue(messages.getString(1).endsWith("//first"));
    }

    @Test
    public void handOnsRefreshAndCloseTheOpenScreen() throws Exception {
        // The storage permission is granted before the media screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaPlayerActivity media = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        // The main-menu ad entry has three image details, and the ad pager must have three pages
        // even though every image path is NOT_AVAILABLE.
        bridge.updateAds("[{\"name\":\"RES_IMG_MAINMENU_AD_IP\",\"imagedetails\":[{\"assetId\":1,\"imagePath\":\"NOT_AVAILABLE\"},"
                + "{\"assetId\":2,\"imagePath\":\"NOT_AVAILABLE\"},{\"assetId\":3,\"imagePath\":\"NOT_AVAILABLE\"}]}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) media.findViewById(R.id.ad_flipper_media_player)).getAdapter().getCount());

        // The background image arrives asynchronously, so the loop polls until the root view holds
        // a BitmapDrawable. 64 is the width the served theme/bg.png must give.
        bridge.updateAppBackground(server.baseUrl() + "theme/bg.png", "DARK");
        View root = media.findViewById(R.id.media_player_layout);
        for (int i = 0; i < 250 && !(root.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(64, ((BitmapDrawable) root.getBackground()).getBitmap().getWidth());

        // subscriberInactive must finish the open media screen.
        bridge.subscriberInactive();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(media.isFinishing());
    }

    /** Parsed channels, movies and district ads with nested entries pass as serializable extras. */
    @Test
    public void parsedResponsesSerialize() throws Exception {
        // Round-trips a Channel, a Movie and a DistrictWiseAdsResponse, each parsed with nested
        // entries, through Java serialization. writeObject would throw if any nested object were
        // not Serializable.
        Gson gson = new Gson();
        String nested = "\"metaData\":{\"SYNOPSIS\":\"s\"},\"categoryId\":[{\"id\":1,\"regionalText\":[{\"languageCode\":\"te\"}]}],"
                + "\"image\":[{\"url\":\"u\"}],\"regionalText\":[{\"languageCode\":\"te\"}],";
        Object[] parsed = {
                gson.fromJson("{" + nested + "\"property\":{\"isPinEnable\":true},\"streamProfile\":[{\"urltype\":[{\"value\":\"v\"}]}]}", Channel.class),
                gson.fromJson("{" + nested + "\"property\":{\"cost\":5},\"playbackStreamProfile\":[{\"urltype\":[{\"value\":\"v\"}]}],"
                        + "\"previewStreamProfile\":[{\"urltype\":[{\"value\":\"p\"}]}]}", Movie.class),
                gson.fromJson("{\"defaultVideoId\":\"v1\",\"districtList\":[{\"districtId\":5,\"videoId\":\"v5\"}]}", DistrictWiseAdsResponse.class)};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(parsed);
        }
        Object[] read = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // District 5 appears in the list with v5, so that is the id expected after reading back.
        assertEquals("v5", AppUtils.getVideoIdForDistrict((DistrictWiseAdsResponse) read[2], 5));
    }

    @Test
    public void appListChangeRefreshesTheAppStoreAndDistrictAdsReachIt() throws Exception {
        String base = server.baseUrl();
        // SERVER_URL is given the base URL without its trailing slash.
        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class, new Intent(activity, AppStoreActivity.class)
                .putExtra("SERVER_URL", base.substring(0, base.length() - 1))).setup().get();
        View progress = store.findViewById(R.id.progress);
        // Waits for the first category load to end, so the request count below excludes it.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Requests seen so far; the next one must be the categories fetch triggered by
        // appListChanged.
        int fetched = server.requests().size();
        bridge.appListChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("App update", ShadowToast.getTextOfLatestToast());
        // The store fetches its categories again (the reply may already have hidden the progress).
        for (int i = 0; i < 250 && server.requests().size() == fetched; i++) {
            Thread.sleep(20);
        }
        assertEquals("GET /appstore/categories", server.requests().get(fetched).toString());

        // Only a default video is given, so district 5 must fall back to v1.
        bridge.updateDistrictWiseAds("{\"defaultVideoId\":\"v1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The store keeps the ads in a private field, read here by reflection.
        Field district = AppStoreActivity.class.getDeclaredField("districtWiseAdsResponse");
        district.setAccessible(true);
        assertEquals("v1", AppUtils.getVideoIdForDistrict((DistrictWiseAdsResponse) district.get(store), 5));
    }
}
