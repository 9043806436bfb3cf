/*
 * Shows a full-screen menu with three tiles (photos, videos, audio) and a rotating ad strip, and
 * opens the media browser for the chosen kind only when a USB device is present. Launch extras
 * supply the ad JSON, session, franchise, city, reporting URL and background theme; loadAdNet
 * turns the JSON into pager pages and changeBackground applies the themed image. Each ad page
 * shown while the screen is visible is queued in visitedAdsList, and postAdNetAms sends and clears
 * that queue before leaving, on ad refresh and on teardown. Broadcasts can refresh ads or the
 * theme, or close the screen on USB detach or an inactive subscriber.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatia.apsfl.listener.AdStateListener;
import com.lantatia.apsfl.response.AdNetItemResponse;
import com.lantatia.apsfl.response.AdNetResponse;
import com.lantatia.apsfl.usb.USBManager;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaPlayerActivity extends FragmentActivity implements AdStateListener {
    private static final String LOG = MediaPlayerActivity.class.getSimpleName();
    /**
     * Static so every instance and getCityId share the last city read from a launch intent; -1
     * means none was supplied.
     */
    private static int cityId = -1;
    AdsFlipper adsFlipper;
    private RelativeLayout rootLayout;
    private ImageView videosImageView, audiosImageView, photosImageView;
    /**
     * "NOT_AVAILABLE" is the sentinel for no ad JSON; loadAdNet then shows one default ad, and the
     * same sentinel is forwarded to the details screen.
     */
    private String adsData = "NOT_AVAILABLE";
    /**
     * Replaced, not refilled, when a matching slot is found in loadAdNet, so the page listener
     * always reads whatever list the current adapter was built from.
     */
    private ArrayList<AdNetItemResponse> adNetModelArrayList = new ArrayList<>();
    /**
     * Asset ids of ad pages selected since the last report; duplicates are kept, one entry per
     * selection.
     */
    private ArrayList<Integer> visitedAdsList = new ArrayList<>();
    private int franchiseId = -1;
    private String amsURL, sessionId, themeRes = "NOT_AVAILABLE", appBgUrl = "NOT_AVAILABLE";
    private AdNetReceiver adNetReceiver;
    /**
     * Cleared in onStop and set again in onRestart so ad pages that flip while the screen is
     * hidden are not recorded as visits.
     */
    private boolean adNetEnabled = true;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                if (adNetEnabled) {
                    AppUtils.writeDebugLog("pageChangeListener", "ads onPage Selected " + position);
                    visitedAdsList.add(Integer.valueOf(adNetModelArrayList.get(position).getAssetId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public static int getCityId() {
        return cityId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title must happen before setContentView, or the window feature call
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.media_player_activity);
        rootLayout = findViewById(R.id.media_player_layout);
        try {
            // Writing system settings needs a special permission; without it the call throws and
            // the failure is only logged, leaving key-click sounds as they were.
            Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView mediaPlayerTextView = findViewById(R.id.mediaPlayerTextView);
        TextView chooseMediaPlayerTextView = findViewById(R.id.chooseMediaPlayer);
        TextView photosTextView = findViewById(R.id.photosTextView);
        TextView videosTextView = findViewById(R.id.videosTextView);
        TextView musicTextView = findViewById(R.id.musicTextView);
        mediaPlayerTextView.setTypeface(AppUtils.getOpenSansRegular(this));
        chooseMediaPlayerTextView.setTypeface(AppUtils.getOpenSansLight(this));
        photosTextView.setTypeface(AppUtils.getOpenSansRegular(this));
        videosTextView.setTypeface(AppUtils.getOpenSansRegular(this));
        musicTextView.setTypeface(AppUtils.getOpenSansRegular(this));
        videosImageView = findViewById(R.id.videosImageView);
        audiosImageView = findViewById(R.id.audiosImageView);
        photosImageView = findViewById(R.id.photosImageView);
        adsFlipper = findViewById(R.id.ad_flipper_media_player);
        adsFlipper.addOnPageChangeListener(pageChangeListener);

        RelativeLayout videosLayout = findViewById(R.id.videosLayout);
        RelativeLayout photosLayout = findViewById(R.id.photosLayout);
        RelativeLayout audioLayout = findViewById(R.id.audioLayout);
        // Photos is the initial focus, so its highlighted icon and yellow text are set by hand
        // here because no focus-change event fires for the first focus.
        photosLayout.requestFocus();
        photosImageView.setImageResource(R.drawable.media_player_focus_photos);
        photosTextView.setTextColor(getResources().getColor(R.color.yellow_color));
        videosTextView.setTextColor(getResources().getColor(R.color.category_1));
        musicTextView.setTextColor(getResources().getColor(R.color.category_1));
        photosLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    photosImageView.setImageResource(R.drawable.media_player_focus_photos);
                    photosTextView.setTextColor(getResources().getColor(R.color.yellow_color));
                } else {

                    photosImageView.setImageResource(R.drawable.media_player_photos);
                    photosTextView.setTextColor(getResources().getColor(R.color.category_1));
                }
            }
        });
        videosLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    videosImageView.setImageResource(R.drawable.media_player_focus_videos);
                    videosTextView.setTextColor(getResources().getColor(R.color.yellow_color));
                } else {
                    videosImageView.setImageResource(R.drawable.media_player_videos);
                    videosTextView.setTextColor(getResources().getColor(R.color.category_1));
                }
            }
        });
        audioLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    audiosImageView.setImageResource(R.drawable.media_player_focus_audio);
                    musicTextView.setTextColor(getResources().getColor(R.color.yellow_color));
                } else {
                    audiosImageView.setImageResource(R.drawable.media_player_audio);
                    musicTextView.setTextColor(getResources().getColor(R.color.category_1));
                }
            }
        });
        // Registered once here and unregistered only in onDestroy, so ad and theme updates are
        // applied even while the screen is stopped.
        adNetReceiver = new AdNetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AD_UPDATE");
        intentFilter.addAction("APP_BG_UPDATE");
        registerReceiver(adNetReceiver, intentFilter);
        // The numbers passed to openMediaDetails pick the media kind for the details screen: 1
        // photos, 2 videos, 3 audio.
        photosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaDetails(1);
            }
        });
        videosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaDetails(2);
            }
        });
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaDetails(3);
            }
        });
        if (getIntent() != null) {

            if (getIntent().hasExtra("AD_NET_RESPONSE")) {
                adsData = getIntent().getStringExtra("AD_NET_RESPONSE");
            }
            if (getIntent().hasExtra("SESSION_ID")) {
                sessionId = getIntent().getStringExtra("SESSION_ID");
            }
            if (getIntent().hasExtra("FRANCHISE_ID")) {
                franchiseId = getIntent().getIntExtra("FRANCHISE_ID", -1);
            }
            if (getIntent().hasExtra("AMS_TRAP_URL")) {
                amsURL = getIntent().getStringExtra("AMS_TRAP_URL");
            }
            // The braceless if guards the CITY_ID check, so requireNonNull on getExtras cannot
            // fail here.
            if (getIntent().getExtras() != null)
            if (getIntent().hasExtra("CITY_ID")) {
                cityId  = Objects.requireNonNull(getIntent().getExtras()).getInt("CITY_ID", -1);
            }
            try {
                // themeRes must be read before the background block below, because
                // changeBackground rejects the image when themeRes is still the sentinel.
                if (getIntent().hasExtra("APP_THEME_RES")) {
                    themeRes = getIntent().getStringExtra("APP_THEME_RES");
                }
            } catch (Exception e) {
                e.printStackTrace();
                themeRes = "NOT_AVAILABLE";
            }
            try {
                if (getIntent().hasExtra("APP_BG_URL")) {
                    appBgUrl = getIntent().getStringExtra("APP_BG_URL");
                    // appBgUrl is stored first so a later permission grant can retry with the same
                    // path.
                    changeBackground(getIntent().getStringExtra("APP_BG_URL"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadAdNet();
    }

    private void changeBackground(String path) {
        // Falls back to the plain background colour whenever anything is missing: sentinel path or
        // theme, an invalid theme, no storage permission, no file, or any exception. A null path
        // throws on equals and ends in the outer catch.
        try {
            AppUtils.writeErrorLog(LOG, " change Background " + path);
            if (path.equals("NOT_AVAILABLE") || themeRes.equals("NOT_AVAILABLE")) {
                AppUtils.writeErrorLog(LOG, " change Background failed no data available or theme res null ");
                restoreDefaultBG();
                return;
            }
            if (!AppUtils.isValidTheme(themeRes)) {
                restoreDefaultBG();
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!AppUtils.checkPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    restoreDefaultBG();
                    // On Android 6 and later the default colour stays up while permission code 17
                    // is requested; onRequestPermissionsResult calls this method again if it is
                    // granted.
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
                    return;
                }
            }
            final File file = new File(path);
            if (file.exists()) {
                try {
                    // decodeFile can return null for an unreadable image, which leaves the layout
                    // with an empty drawable instead of the fallback colour.
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    rootLayout.setBackground(new BitmapDrawable(getResources(), myBitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                    restoreDefaultBG();
                }
            } else {
                restoreDefaultBG();
            }
        } catch (Exception e) {
            e.printStackTrace();
            restoreDefaultBG();
        }
    }

    private void restoreDefaultBG() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.appstore_bg_color));
    }

    private void loadAdNet() {
        // Any exception, such as malformed JSON, is caught after the list was cleared, so the
        // adapter already on the flipper is left in place.
        try {
            AppUtils.writeErrorLog(LOG, "Load Ad Net");
            int defaultPosition = 0;
            adNetModelArrayList.clear();
            if (adsData.equals("NOT_AVAILABLE")) {
                AdNetItemResponse adItemResponse = new AdNetItemResponse();
                adItemResponse.setDefaultValues();
                adNetModelArrayList.add(adItemResponse);
            } else {
                JSONObject adNetJsonObject = new JSONObject();
                // The stored JSON is a bare array, so it is wrapped as {"slot": [...]} to match
                // AdNetResponse for Gson; for example "[{...},{...}]" becomes one object whose
                // slot list holds two entries.
                adNetJsonObject.put("slot", new JSONArray(adsData));
                AdNetResponse adNetResponse = new Gson().fromJson(adNetJsonObject.toString(), AdNetResponse.class);
                if (adNetResponse.getSlot().size() > 0) {
                    for (AdNetResponse.SlotBean slotBean : adNetResponse.getSlot()) {
                        // Only the first slot with this name is used, and within it the first item
                        // flagged as default picks the start page; with no flag the start page
                        // stays 0.
                        if (slotBean.getName().equals("RES_IMG_MAINMENU_AD_IP")) {
                            adNetModelArrayList = slotBean.getImagedetails();
                            for (int i = 0; i < adNetModelArrayList.size(); i++) {
                                if (adNetModelArrayList.get(i).isIsDefault()) {
                                    defaultPosition = i;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
            AppUtils.writeDebugLog(LOG, " Ads Data  " + adNetModelArrayList.size() + " default Position " + defaultPosition);
            AppUtils.writeErrorLog(LOG, " Ads Data size  " + adNetModelArrayList.size() + " default Position " + defaultPosition);
            // An empty result still gets one default ad so the pager is never empty.
            if (adNetModelArrayList.size() == 0) {
                AdNetItemResponse adItemResponse = new AdNetItemResponse();
                adItemResponse.setDefaultValues();
                adNetModelArrayList.add(adItemResponse);
            } else if (adNetModelArrayList.size() == 1) {
                // A single ad is added a second time, so the pager gets two pages holding the same
                // item.
                adNetModelArrayList.add(adNetModelArrayList.get(0));
            }
            MediaPlayerAdsPagerAdapter adsPagerAdapter = new MediaPlayerAdsPagerAdapter(this, adNetModelArrayList, adsFlipper);
            adsPagerAdapter.setAdStateListener(this);
            adsFlipper.setAdapter(adsPagerAdapter);
            adsFlipper.setCurrentItem(defaultPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int CUR_VOLUME = 0;
    private boolean volumeMuted;

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (AppUtils.getKeyCode(event.getKeyCode())) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        // While muted, the first volume-down only clears the flag and applies
                        // ADJUST_SAME without the UI; a later press lowers the volume.
                        if (volumeMuted) {
                            volumeMuted = false;
                            if (audioManager != null)
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
                        } else {
                            if (audioManager != null)
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_MUTE:
                        // Before Lollipop the stream's mute flag is toggled. From Lollipop the
                        // volume is saved and set to 0 instead, then restored on the next mute
                        // press: at volume 7, mute stores 7 and sets 0, and a second press sets 7
                        // again.
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if (!volumeMuted) {
                                volumeMuted = true;
                                if (audioManager != null)
                                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                            } else {
                                volumeMuted = false;
                                if (audioManager != null)
                                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                        } else {
                            if (!volumeMuted) {
                                volumeMuted = true;
                                if (audioManager != null) {
                                    CUR_VOLUME = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                                }
                            } else {
                                if (audioManager != null) {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, CUR_VOLUME, AudioManager.FLAG_SHOW_UI);
                                }
                                volumeMuted = false;
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // Like volume-down, pressing up while muted only clears the flag, so on
                        // Lollipop and later the volume stays at 0 until up is pressed again.
                        if (volumeMuted) {
                            volumeMuted = false;
                            if (audioManager != null)
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
                        } else {
                            if (audioManager != null)
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        }
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                        finish();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);

    }

    /**
     * Sends nothing when no visits are queued. The list is cleared only after sendAMS returns, so
     * if building or sending throws, the visits stay queued for the next call. adsData is passed
     * for counting, so this must run before adsData is replaced.
     */
    private void postAdNetAms() {
        try {
            AppUtils.writeErrorLog(LOG, " postAdNetAms " + visitedAdsList.size());
            if (visitedAdsList.size() > 0) {
                JSONObject adHitsJsonObject = AppUtils.getAdAmsObject(AppUtils.getAdsCountForSlot(visitedAdsList,
                        "RES_IMG_MAINMENU_AD_IP", adsData), getApplicationContext(), franchiseId, sessionId, cityId);
                AppUtils.sendAMS(amsURL, adHitsJsonObject.toString());
                visitedAdsList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMediaDetails(int type) {
        // Without a USB device a short toast is shown and nothing opens.
        if (USBManager.getInstance().isUSBExists()) {
            Intent intent = new Intent(MediaPlayerActivity.this, MediaDetailsActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("AD_NET_RESPONSE", adsData);
            intent.putExtra("SESSION_ID", sessionId);
            intent.putExtra("CITY_ID", cityId);
            intent.putExtra("FRANCHISE_ID", franchiseId);
            intent.putExtra("AMS_TRAP_URL", amsURL);
            intent.putExtra("APP_BG_URL", appBgUrl);
            intent.putExtra("APP_THEME_RES", themeRes);
            // Request code 18 is matched in onActivityResult. The pending ad visits are reported
            // right after the details screen is started.
            startActivityForResult(intent, 18);
            postAdNetAms();
        } else {
            Toast.makeText(this, getResources().getString(R.string.usb_not_available_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.writeErrorLog("Media Player", requestCode + " " + resultCode);
        // A details screen that ends without setting a result, such as after the back key, returns
        // RESULT_CANCELED, so this menu closes along with it.
        if (requestCode == 18 && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void isAdChange(int position) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        adNetEnabled = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        adNetEnabled = true;
    }

    @Override
    protected void onDestroy() {
        // Queued visits are reported before the receiver is removed and the flipper is stopped.
        postAdNetAms();
        if (adNetReceiver != null) {
            unregisterReceiver(adNetReceiver);
        }
        if (adsFlipper != null) {
            adsFlipper.stopFliper();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the background only for request code 17 and only when the first requested
        // permission was granted; a denial leaves the default colour.
        if (requestCode == 17 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            changeBackground(appBgUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so USB detach and subscriber-inactive
        // broadcasts only close the screen while it is in the foreground.
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("ACTION_SUBSCRIBER_INACTIVE");
        registerReceiver(mUsbDetachReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mUsbDetachReceiver);
        super.onPause();
    }

    private final BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions report queued ad visits before finishing, so the visits are not lost
            // when the screen closes.
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                postAdNetAms();
                finish();
            } else if ("ACTION_SUBSCRIBER_INACTIVE".equals(action)) {
                postAdNetAms();
                finish();
            }
        }
    };

    /**
     * Does nothing below KitKat. An ad update reports the queued visits under the old ad data,
     * then rebuilds the pager; if the new extra is absent, loadAdNet rebuilds from the existing
     * adsData.
     */
    public class AdNetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.writeErrorLog(LOG, "AdNetReceiver");
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    AppUtils.writeErrorLog(LOG, "Ad net update Received");
                    if (Objects.equals(intent.getAction(), "ACTION_AD_UPDATE")) {
                        postAdNetAms();
                        if (intent.hasExtra("AD_NET_RESPONSE")) {
                            try {
                                adsData = intent.getStringExtra("AD_NET_RESPONSE");
                            } catch (Exception e) {
                                e.printStackTrace();
                                adsData = "NOT_AVAILABLE";
                            }
                        }
                        loadAdNet();
                    } else if (Objects.equals(intent.getAction(), "APP_BG_UPDATE")) {
                        AppUtils.writeErrorLog(LOG, " Media Player Theme Update Received");
                        // Missing extras give null values; a null path then throws in
                        // changeBackground and is caught there, leaving the default colour.
                        appBgUrl = intent.getStringExtra("APP_BG_URL");
                        themeRes = intent.getStringExtra("APP_THEME_RES");
                        changeBackground(intent.getStringExtra("APP_BG_URL"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
