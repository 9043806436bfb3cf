package com.lantatia.apsfl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lantatia.apsfl.db.ChannelMetaDataDB;
import com.lantatia.apsfl.db.DBHandler;
import com.lantatia.apsfl.db.DBQueryTask;
import com.lantatia.apsfl.db.LogMessagesHandler;
import com.lantatia.apsfl.db.RecordEvent;
import com.lantatia.apsfl.db.entities.Favourites;
import com.lantatia.apsfl.db.entities.Reminders;
import com.lantatia.apsfl.db.entities.VideoAdCampaign;
import com.lantatia.apsfl.mediaPlayer.MediaPlayerActivity;
import com.lantatia.apsfl.network.CommandDataTask;
import com.lantatia.apsfl.player.GetStreamStatus;
import com.lantatia.apsfl.pvr.PVRManager;
import com.lantatia.apsfl.ui.ChildLockDialog;
import com.lantatia.apsfl.update.UpdateApplication;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.DownloadImagesList;
import com.lantatia.apsfl.util.NetworkUtil;
import com.lantatia.apsfl.util.PostDataTask;
import com.lantatia.apsfl.util.UDPPacketReader;
import com.lantatia.stb.apsfl.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

/**
 * The bridge that the portal page calls. Its @JavascriptInterface methods run on a binder thread,
 * so they hand the work to the UI thread; the page is told of changes through its
 * TornadoApp.AndroidMethods functions.
 */
public class JavaScriptInterface {

    private static final String LOG_TAG = JavaScriptInterface.class.getSimpleName();

    MainActivity mainActivity;
    String url = "";
    boolean marlinEnc;
    boolean vodEnc;
    boolean adPlaying;
    boolean isFullHD;
    int curSerId = -1;
    int duration;
    InputStream playerInputStream;

    private int state = 100;
    private String movieUrl = "";
    private boolean movieEnc;
    private int[] videoWindow;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSeek;
    private StopPlaybackCountdownTimer previewTimer;

    /** Tells the page the playback position every second while the video plays. */
    private final Runnable playbackReporter = new Runnable() {
        @Override
        public void run() {
            if (mainActivity.corpusVideoView.isPlaying()) {
                duration = mainActivity.corpusVideoView.getDuration();
                callPage("playbackPosition(" + mainActivity.corpusVideoView.getCurrentPosition() + "," + duration + ")");
            }
            handler.postDelayed(this, 1000);
        }
    };

    JavaScriptInterface(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The base server URL: the "APPSERVER_URL" setting, whose default is Config.APPSERVER_URL.
     */
    public static String getServerUrl() {
        String url = UpdateApplication.getContext() == null ? Config.APPSERVER_URL
                : PreferenceManager.getDefaultSharedPreferences(UpdateApplication.getContext()).getString("APPSERVER_URL", Config.APPSERVER_URL);
        return url.replaceAll("/+$", "");
    }

    private void callPage(String call) {
        mainActivity.runOnUiThread(() -> mainActivity.webView.loadUrl("javascript:(TornadoApp.AndroidMethods." + call + ")()"));
    }

    void setState(int state) {
        this.state = state;
        callPage("playerStateChanged(" + state + ")");
    }

    @JavascriptInterface
    public int getState() {
        return state;
    }

    void startPlaybackHandler() {
        handler.removeCallbacks(playbackReporter);
        handler.post(playbackReporter);
    }

    void cancelSeeking() {
        if (pendingSeek != null) {
            handler.removeCallbacks(pendingSeek);
            pendingSeek = null;
        }
    }

    /** Seeks after a short pause, so that repeated trick-play keys seek once. */
    @JavascriptInterface
    public void seek(int position) {
        mainActivity.runOnUiThread(() -> {
            cancelSeeking();
            pendingSeek = () -> mainActivity.corpusVideoView.seekTo(position);
            handler.postDelayed(pendingSeek, 500);
        });
    }

    void startMoviePlayback() {
        adPlaying = false;
        mainActivity.runOnUiThread(new PlayMovieRunnable(this, movieUrl, movieEnc));
    }

    void setVideoPosition() {
        if (videoWindow != null) {
            mainActivity.corpusVideoView.layout(videoWindow[0], videoWindow[1],
                    videoWindow[0] + videoWindow[2], videoWindow[1] + videoWindow[3]);
        }
    }

    /** Keeps the video window that the page asks for (x, y, width, height). */
    @JavascriptInterface
    public void setVideoWindow(int x, int y, int width, int height) {
        videoWindow = new int[]{x, y, width, height};
        mainActivity.runOnUiThread(this::setVideoPosition);
    }

    @JavascriptInterface
    public void Stop() {
        mainActivity.runOnUiThread(() -> {
            handler.removeCallbacks(playbackReporter);
            cancelSeeking();
            mainActivity.corpusVideoView.stopPlayback();
            setState(100);
        });
    }

    @JavascriptInterface
    public void playMovie(String streamUrl, boolean isEncrypted) {
        marlinEnc = isEncrypted;
        mainActivity.runOnUiThread(new PlayMovieRunnable(this, streamUrl, isEncrypted));
    }

    /** Plays the ad first; the movie follows when the ad ends or fails. */
    @JavascriptInterface
    public void playMovieWithAd(String adUrl, String streamUrl, boolean isEncrypted) {
        movieUrl = streamUrl;
        movieEnc = isEncrypted;
        adPlaying = true;
        mainActivity.runOnUiThread(new PlayMovieRunnable(this, adUrl, false));
    }

    @JavascriptInterface
    public void playVod(String streamUrl, int startPosition, boolean isEncrypted) {
        vodEnc = isEncrypted;
        mainActivity.runOnUiThread(new PlayVodRunnable(this, streamUrl, startPosition));
    }

    @JavascriptInterface
    public void preparePlayer(String streamUrl, int startPosition) {
        mainActivity.runOnUiThread(new PreparePlayerRunnable(this, streamUrl, startPosition));
    }

    @JavascriptInterface
    public int getDuration() {
        return duration;
    }

    /** Stops playback when the preview time is over. */
    @JavascriptInterface
    public void startPreviewTimer(int seconds) {
        mainActivity.runOnUiThread(() -> {
            cancelPreviewTimer();
            previewTimer = new StopPlaybackCountdownTimer(this, seconds * 1000L, 1000);
            previewTimer.start();
        });
    }

    @JavascriptInterface
    public void cancelPreviewTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            previewTimer = null;
        }
    }

    @JavascriptInterface
    public void showPlaybackMessage(String message) {
        mainActivity.runOnUiThread(() -> {
            mainActivity.playbackMessageTextview.setText(message);
            mainActivity.playbackMessageTextview.setVisibility(View.VISIBLE);
            new ShowPlaybackMessagesRunnable(this).run();
        });
    }

    @JavascriptInterface
    public void hidePlaybackMessage() {
        mainActivity.runOnUiThread(new HidePlaybackMessagesRunnable(this));
    }

    @JavascriptInterface
    public void setPopupVisible(boolean visible) {
        mainActivity.isPopupVisible = visible;
    }

    @JavascriptInterface
    public String getChildLockPassword() {
        return AppUtils.getChildLockPassword(mainActivity);
    }

    @JavascriptInterface
    public int getNetworkStatus() {
        return NetworkUtil.getConnectivityStatus(mainActivity);
    }

    void updateNetworkStatus(int status) {
        callPage("updateNetworkStatus(" + status + ")");
    }

    public void usbRemoved() {
        callPage("usbRemoved()");
    }

    public void updateRecordList() {
        callPage("updateRecordList()");
    }

    /** POSTs the JSON body to the URL; the reply is only logged. */
    @JavascriptInterface
    public void postData(String postUrl, String jsonBody) {
        AppUtils.writeDebugLog(LOG_TAG, "postData " + postUrl + " " + jsonBody);
        mainActivity.runOnUiThread(() -> new PostDataTask(0, PostDataTask.AuthType.NO_AUTH).execute(postUrl, jsonBody));
    }

    @JavascriptInterface
    public void showMessage(String message) {
        mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show());
    }

    // ---- screens: app store, media, account, bill, detail ad, full-screen player ----

    /**
     * Opens the app store (isGame false), its games (isGame true) or only the installed games
     * (isLocalGames true), with the page's data as JSON under the extra names AppStoreActivity reads:
     * FRANCHISE_ID, CITY_ID, LANGUAGE_ID (1 = Telugu), AMS_MINIMUM_AMS_DURATION (numbers); AMS_TRAP_URL
     * ("host:port"), SESSION_ID, subscriberCode, APP_THEME_RES, APP_BG_URL (local image path);
     * AD_NET_RESPONSE (the ad slots array), DISTRICT_WISE_ADS_RESPONSE (object). The server is the setting.
     */
    @JavascriptInterface
    public void openAppStore(boolean isGame, boolean isLocalGames, String pageData) {
        Intent intent = new Intent(mainActivity, AppStoreActivity.class)
                .putExtra("isGame", isGame).putExtra("IS_LOCAL_GAMES", isLocalGames)
                .putExtra("SERVER_URL", getServerUrl());
        try {
            JSONObject data = new JSONObject(pageData);
            for (String key : new String[]{"FRANCHISE_ID", "CITY_ID", "LANGUAGE_ID", "AMS_MINIMUM_AMS_DURATION"}) {
                if (data.has(key)) {
                    intent.putExtra(key, data.getInt(key));
                }
            }
            for (String key : new String[]{"AMS_TRAP_URL", "SESSION_ID", "subscriberCode", "APP_THEME_RES", "APP_BG_URL",
                    "AD_NET_RESPONSE", "DISTRICT_WISE_ADS_RESPONSE"}) {
                if (data.has(key)) {
                    intent.putExtra(key, data.get(key).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainActivity.runOnUiThread(() -> mainActivity.startActivity(intent));
    }

    /**
     * Stores the page's video ad campaigns (a JSON array of VideoAdCampaign objects: campaignDetailId,
     * campaignId, videoAdId, videoAdUrl, triggerType such as "PRE_ROLL", serviceType such as ["APPSTORE"],
     * startTime, endTime, videoStartTime, videoEndTime, ...); the app store's pre-roll ad reads them.
     */
    @JavascriptInterface
    public void storeVideoAdCampaigns(String campaigns) {
        VideoAdCampaign[] list = new Gson().fromJson(campaigns, VideoAdCampaign[].class);
        DBQueryTask task = new DBQueryTask();
        task.setRunnable(() -> {
            for (VideoAdCampaign campaign : list) {
                ChannelMetaDataDB.getInstance(mainActivity).videoAdCampaignDao().insertAddData(campaign);
            }
        });
        mainActivity.runOnUiThread(() -> task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /**
     * Opens the USB media hub: the page's ad slots (JSON array), AMS trap "host:port", session,
     * franchise, city and theme; the background is the image that updateAppBackground stored.
     */
    @JavascriptInterface
    public void openMediaPlayer(String adNetResponse, String amsTrapUrl, String sessionId, int franchiseId, int cityId, String themeRes) {
        mainActivity.startActivity(new Intent(mainActivity, MediaPlayerActivity.class)
                .putExtra("AD_NET_RESPONSE", adNetResponse == null ? "NOT_AVAILABLE" : adNetResponse)
                .putExtra("AMS_TRAP_URL", amsTrapUrl).putExtra("SESSION_ID", sessionId)
                .putExtra("FRANCHISE_ID", franchiseId).putExtra("CITY_ID", cityId)
                .putExtra("APP_THEME_RES", themeRes == null ? "NOT_AVAILABLE" : themeRes)
                .putExtra("APP_BG_URL", AppUtils.getLocalAdNetURL(mainActivity, "APP_BG_URL")));
    }

    /** Opens the USB music browser; languageId 1 gives the Telugu footer. */
    @JavascriptInterface
    public void openMusic(int languageId) {
        mainActivity.startActivity(new Intent(mainActivity, MusicActivity.class).putExtra("LANGUAGE_ID", languageId));
    }

    /** Opens the account menu with the page's session id. */
    @JavascriptInterface
    public void openMyAccount(String sessionId) {
        mainActivity.startActivity(new Intent(mainActivity, MyAccountActivity.class).putExtra("sessionId", sessionId));
    }

    /** Opens one bill: billingData is the page's billing JSON, billIndex its entry in previousBillList. */
    @JavascriptInterface
    public void openBillSummary(String billNo, String customerId, String accountNo, String billingData, int billIndex, String month) {
        Intent intent = new Intent(mainActivity, BillSummaryActivity.class);
        intent.putExtra("bill_no", billNo);
        intent.putExtra("cust_no", customerId);
        intent.putExtra("account_no", accountNo);
        intent.putExtra("billing_data", billingData);
        intent.putExtra("bill_index", billIndex);
        intent.putExtra("month_sel", month);
        mainActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void openDetailAd(String url) {
        mainActivity.startActivity(new Intent(mainActivity, DetailAdActivity.class).putExtra("DETAILED_AD_URL", url));
    }

    /** Plays {"CONVERGENCE_STB":{"type":"CHANNEL"|"MOVIE"|"CATCHUP_VIDEOS","data":{...}}} full screen. */
    @JavascriptInterface
    public void playFullscreen(String objectPlayed) {
        mainActivity.startActivity(new Intent(mainActivity, FullscreenPlayerActivity.class).putExtra("OBJECT_PLAYED", objectPlayed));
    }

    /** Closes the open full-screen player (singleTop: delivered to its onNewIntent). */
    @JavascriptInterface
    public void closeFullscreenPlayer() {
        mainActivity.startActivity(new Intent(mainActivity, FullscreenPlayerActivity.class).putExtra("KILL_ACTIVITY", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    // ---- pvr ----

    /**
     * Books a recording from the page's JSON (the keys PVRManager.parseRecording reads). Answers
     * 11 booked, 12 same start time as a booking, 13 overlaps a booking, 14 already booked.
     */
    @JavascriptInterface
    public int scheduleRecording(String recordJson) {
        PVRManager pvrManager = PVRManager.getInstance();
        return pvrManager.scheduleRecording(pvrManager.parseRecording(recordJson));
    }

    /** Every booking and recording, as a JSON array of records. */
    @JavascriptInterface
    public String getRecordList() {
        JSONArray list = new JSONArray();
        for (RecordEvent event : PVRManager.getInstance().getRecordList()) {
            list.put(recordJson(event));
        }
        return list.toString();
    }

    /** The booking of the programme on the service as a JSON record, null when it is not booked. */
    @JavascriptInterface
    public String getRecord(String programId, String serviceId) {
        RecordEvent event = PVRManager.getInstance().getRecord(programId, serviceId);
        return event == null ? null : recordJson(event).toString();
    }

    /** Stops the recording in progress; it is kept as recorded. */
    @JavascriptInterface
    public void stopRecording() {
        mainActivity.runOnUiThread(() -> PVRManager.getInstance().stopRecording());
    }

    /** Cancels the programme's booking while it is still scheduled. */
    @JavascriptInterface
    public void cancelRecording(String programId) {
        mainActivity.runOnUiThread(() -> {
            new DBHandler(mainActivity).deleteRecord(Long.parseLong(programId), 11);
            PVRManager.getInstance().readRecords();
            updateRecordList();
        });
    }

    /** Deletes the programme's finished or failed recordings on the service, with their files. */
    @JavascriptInterface
    public void deleteRecording(String programId, String serviceId) {
        mainActivity.runOnUiThread(() -> {
            DBHandler handler = new DBHandler(mainActivity);
            for (RecordEvent event : PVRManager.getInstance().getRecordList()) {
                if (event.getEventId().equals(programId) && event.getServiceId().equals(serviceId)
                        && event.getState() != 11 && event.getState() != 12) {
                    if (event.getFilePath() != null) {
                        new File(event.getFilePath()).delete();
                    }
                    handler.deleteRecordEvent(event.getEventIndex());
                }
            }
            PVRManager.getInstance().readRecords();
            updateRecordList();
        });
    }

    /** A record for the page: the booking keys with its state, file, size and duration. */
    private static JSONObject recordJson(RecordEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("channelprogramid", event.getEventId())
                    .put("channelprogramname", event.getEventName())
                    .put("serviceassetid", event.getServiceId())
                    .put("serviceassetname", event.getServiceName())
                    .put("synopsis", event.getEventDescription())
                    .put("starttime", event.getStartTime().getTime())
                    .put("endtime", event.getEndTime().getTime())
                    .put("isEnc", event.isEncrypted())
                    .put("url", event.getUrl())
                    .put("state", event.getState())
                    .put("filepath", event.getFilePath())
                    .put("size", event.getSize())
                    .put("duration", event.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    // ---- main-screen services: child lock, volume, favourites, reminders, EPG, checks, messages, hand-ons ----

    /** Opens the dialog that sets the child-lock password. */
    @JavascriptInterface
    public void showSetChildLockDialog() {
        mainActivity.runOnUiThread(() -> ChildLockDialog.getInstance(mainActivity).show(mainActivity));
    }

    /** Asks for the child-lock password; a match tells the page removeChildLock(lockType). */
    @JavascriptInterface
    public void showChildLockDialog(int lockType) {
        mainActivity.runOnUiThread(() -> {
            EditText passwordEditText = new EditText(mainActivity);
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            mainActivity.childLockDialog = new AlertDialog.Builder(mainActivity).setTitle(R.string.enterpwd).setView(passwordEditText)
                    .setPositiveButton(android.R.string.ok, null).show();
            mainActivity.childLockDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new ChildLockClickListener(mainActivity, passwordEditText, lockType));
        });
    }

    /** Keeps the volume level (0 to 1) of a channel; it is applied when that channel is set current. */
    @JavascriptInterface
    public void setChannelVolume(int serviceId, double volumeLevel) {
        mainActivity.runOnUiThread(() -> mainActivity.volumeViewModel.setVolumeForServiceId(serviceId, volumeLevel));
    }

    /** Keeps whether the channel is child-locked; a recording booked on a locked one asks for the PIN. */
    @JavascriptInterface
    public void setChannelLock(int serviceId, boolean locked) {
        AppUtils.setChannelLockStatus(String.valueOf(serviceId), locked, mainActivity);
    }

    /** Sets the channel now playing and applies its volume level. */
    @JavascriptInterface
    public void setCurrentChannel(int serviceId) {
        curSerId = serviceId;
        mainActivity.runOnUiThread(mainActivity::resetVolume);
    }

    /** Runs the change (may be null) off the UI thread, then tells the page the whole list as JSON. */
    private void changeChannelList(Runnable change, boolean favourites) {
        ChannelMetaDataDB db = ChannelMetaDataDB.getInstance(mainActivity);
        String[] json = new String[1];
        DBQueryTask dbQueryTask = new DBQueryTask();
        dbQueryTask.setRunnable(() -> {
            if (change != null) {
                change.run();
            }
            json[0] = new Gson().toJson(favourites ? db.favouritesDao().getFavourites() : db.remindersDao().getRemindersList());
        });
        dbQueryTask.setCompleteRunnable(() -> callPage((favourites ? "updateFavourites(" : "updateReminders(") + json[0] + ")"));
        mainActivity.runOnUiThread(() -> dbQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    @JavascriptInterface
    public void addFavourite(String favouriteJson) {
        Favourites favourite = new Gson().fromJson(favouriteJson, Favourites.class);
        changeChannelList(() -> ChannelMetaDataDB.getInstance(mainActivity).favouritesDao().addFavourite(favourite), true);
    }

    @JavascriptInterface
    public void getFavourites() {
        changeChannelList(null, true);
    }

    @JavascriptInterface
    public void removeFavourite(int serviceAssetId) {
        changeChannelList(() -> ChannelMetaDataDB.getInstance(mainActivity).favouritesDao().deleteFavourite(serviceAssetId), true);
    }

    @JavascriptInterface
    public void clearFavourites() {
        changeChannelList(() -> ChannelMetaDataDB.getInstance(mainActivity).favouritesDao().clearFavorites(), true);
    }

    @JavascriptInterface
    public void addReminder(String reminderJson) {
        Reminders reminder = new Gson().fromJson(reminderJson, Reminders.class);
        changeChannelList(() -> ChannelMetaDataDB.getInstance(mainActivity).remindersDao().addReminder(reminder), false);
    }

    @JavascriptInterface
    public void getReminders() {
        changeChannelList(null, false);
    }

    @JavascriptInterface
    public void removeReminder(long channelProgramId) {
        changeChannelList(() -> ChannelMetaDataDB.getInstance(mainActivity).remindersDao().deleteReminder(channelProgramId), false);
    }

    @JavascriptInterface
    public void clearReminders() {
        changeChannelList(() -> ChannelMetaDataDB.getInstance(mainActivity).remindersDao().clearReminders(), false);
    }

    /**
     * Downloads the EPG zip and unpacks it; the page hears epgDataUpdated(path of the EPG JSON or
     * null, tag).
     */
    @JavascriptInterface
    public void downloadEpg(String zipUrl, String tag) {
        mainActivity.runOnUiThread(() -> new FileDownloadTask(download -> {
            if (download[0] == null) {
                callPage("epgDataUpdated(null," + JSONObject.quote(download[1]) + ")");
                return;
            }
            // ExtractZipFile takes the name under the files folder.
            new ExtractZipFile(extracted -> callPage("epgDataUpdated("
                    + (extracted[0] == null ? "null" : JSONObject.quote(new File(mainActivity.getFilesDir(), extracted[0]).getPath()))
                    + "," + JSONObject.quote(extracted[1]) + ")"), mainActivity).execute(new File(download[0]).getName(), download[1]);
        }, mainActivity).execute(zipUrl, tag));
    }

    /** Tells the page streamStatusUpdated(url, true if it answers HTTP 200). */
    @JavascriptInterface
    public void checkStreamStatus(String streamUrl) {
        GetStreamStatus getStreamStatus = new GetStreamStatus();
        getStreamStatus.setStreamStateListener(isAvailable -> callPage("streamStatusUpdated(" + JSONObject.quote(streamUrl) + "," + isAvailable + ")"));
        mainActivity.runOnUiThread(() -> getStreamStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, streamUrl));
    }

    /** Tells the page multicastDataUpdated(url, true if no data came within 5 s). */
    @JavascriptInterface
    public void checkMulticastData(String udpUrl) {
        mainActivity.runOnUiThread(() -> new UDPPacketReader(isNullData -> callPage("multicastDataUpdated("
                + JSONObject.quote(udpUrl) + "," + isNullData + ")"), udpUrl, mainActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /** Fetches a server command; the page hears commandReceived(body, "" on failure). */
    @JavascriptInterface
    public void fetchCommand(String commandUrl) {
        CommandDataTask commandDataTask = new CommandDataTask();
        commandDataTask.setListener(result -> callPage("commandReceived(" + JSONObject.quote(result) + ")"));
        mainActivity.runOnUiThread(() -> commandDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commandUrl));
    }

    /** Logs a message (date as MM/dd/yyyy hh:mm:ss a) unless one with that time is logged. */
    @JavascriptInterface
    public void addMessage(String number, String date, String text) {
        LogMessagesHandler logMessagesHandler = new LogMessagesHandler(mainActivity);
        if (!logMessagesHandler.isMessageExists(logMessagesHandler.getMilliseconds(date))) {
            logMessagesHandler.addMessage(number, date, text);
        }
    }

    /** The logged messages, newest first, as a JSON array of "number//millis//text". */
    @JavascriptInterface
    public String getMessages() {
        return new JSONArray(new LogMessagesHandler(mainActivity).readMessages()).toString();
    }

    /** Closes the open screens: the subscriber is no longer active. */
    @JavascriptInterface
    public void subscriberInactive() {
        mainActivity.sendBroadcast(new Intent("ACTION_SUBSCRIBER_INACTIVE"));
    }

    /** Hands the new ad net response to the open screens. */
    @JavascriptInterface
    public void updateAds(String adNetResponse) {
        mainActivity.sendBroadcast(new Intent("ACTION_AD_UPDATE").putExtra("AD_NET_RESPONSE", adNetResponse));
    }

    @JavascriptInterface
    public void updateDistrictWiseAds(String districtWiseAdsResponse) {
        mainActivity.sendBroadcast(new Intent("ACTION_DISTRICT_WISE_ADS_UPDATE").putExtra("DISTRICT_WISE_ADS_RESPONSE", districtWiseAdsResponse));
    }

    /** Tells the open app store that its app list changed. */
    @JavascriptInterface
    public void appListChanged() {
        mainActivity.sendBroadcast(new Intent("ACTION_APP_LIST_CHANGED"));
    }

    /** Downloads the background image; the open screens get its local path and the theme. */
    @JavascriptInterface
    public void updateAppBackground(String imageUrl, String themeRes) {
        DownloadImagesList downloadImagesList = new DownloadImagesList((requestCode, path) -> mainActivity.sendBroadcast(new Intent("APP_BG_UPDATE")
                .putExtra("APP_BG_URL", path == null ? "NOT_AVAILABLE" : path).putExtra("APP_THEME_RES", themeRes)), Config.THEME_IMAGE_DOWNLOAD_REQUEST);
        downloadImagesList.setContext(mainActivity);
        mainActivity.runOnUiThread(() -> downloadImagesList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "APP_BG_URL", imageUrl));
    }
}
