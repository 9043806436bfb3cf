/*
 * Shows the USB media grid chosen by the "type" extra, with the ad slot from the ad JSON passed in
 * the intent. loadAds feeds the parsed ads to a self-flipping pager. Each page selected while the
 * pager is on screen records its asset id, and onDestroy reports those ids to the AMS URL. The
 * pager is visible only while the fragment back stack is empty. Keys go first to a music grid, and
 * the detach and inactive-subscriber broadcasts close the screen only while it is resumed.
 */
package com.lantatia.apsfl.mediaPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lantatia.apsfl.response.AdNetItemResponse;
import com.lantatia.apsfl.response.AdNetResponse;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The type Media details activity: the photos (type 1), videos (2) or music (3) grid of the USB
 * drive in R.id.frameLayout, above the hub's main-menu ad. A plain Back returns RESULT_OK, so the
 * hub stays open; MENU, a USB detach or an inactive subscriber end it with RESULT_CANCELED, which
 * closes the hub too. Players started from the grids get the theme and background extras.
 */
public class MediaDetailsActivity extends FragmentActivity {

    private static final String LOG = MediaDetailsActivity.class.getSimpleName();
    private static final String AD_SLOT = "RES_IMG_MAINMENU_AD_IP";
    private AdsFlipper adsFlipper;
    /**
     * Data for the pager; after loadAds it always has at least two entries.
     */
    private final ArrayList<AdNetItemResponse> adsList = new ArrayList<>();
    /**
     * Asset ids in the order they were selected; each selection adds one entry, so an ad seen
     * twice appears twice.
     */
    private final ArrayList<Integer> visitedAdsList = new ArrayList<>();
    private String adsData, amsURL, sessionId, appBgUrl, themeRes;
    private int franchiseId, cityId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_details_activity);
        Intent intent = getIntent();
        adsData = intent.getStringExtra("AD_NET_RESPONSE");
        amsURL = intent.getStringExtra("AMS_TRAP_URL");
        sessionId = intent.getStringExtra("SESSION_ID");
        // -1 when the extra is missing; the value is passed on unchanged into the AMS report.
        franchiseId = intent.getIntExtra("FRANCHISE_ID", -1);
        cityId = intent.getIntExtra("CITY_ID", -1);
        appBgUrl = intent.getStringExtra("APP_BG_URL");
        themeRes = intent.getStringExtra("APP_THEME_RES");
        adsFlipper = findViewById(R.id.ad_flipper_media_details);
        adsFlipper.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // isShown is false while the pager is GONE, for example behind a full-screen
                // photo, so pages flipped there are not counted.
                if (adsFlipper.isShown()) {
                    visitedAdsList.add(adsList.get(position).getAssetId());
                }
            }
        });
        loadAds();
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                updateAdView(getSupportFragmentManager().getBackStackEntryCount() == 0));
        // On recreation the FragmentManager restores the grid itself, and adding another here
        // would stack a second fragment.
        if (savedInstanceState == null) {
            int type = intent.getIntExtra("type", 1);
            // Any other type value, including a missing extra, gives the photos grid.
            Fragment fragment = type == 2 ? new MediaVideosFragment() : type == 3 ? new MediaMusicFragment() : new PhotosFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment).commit();
        }
    }

    private void loadAds() {
        try {
            JSONObject adNetJsonObject = new JSONObject();
            // adsData is a bare JSON array of slots; wrapping it as {"slot": [...]} gives Gson the
            // shape of AdNetResponse. Null or malformed data throws, and the exception is caught
            // and logged with no ads added.
            adNetJsonObject.put("slot", new JSONArray(adsData));
            for (AdNetResponse.SlotBean slotBean : new Gson().fromJson(adNetJsonObject.toString(), AdNetResponse.class).getSlot()) {
                if (AD_SLOT.equals(slotBean.getName()) && slotBean.getImagedetails() != null) {
                    adsList.addAll(slotBean.getImagedetails());
                }
            }
        } catch (Exception e) {
            AppUtils.writeErrorLog(LOG, "no ads " + e);
        }
        // A default ad stands in when the slot is absent or empty, so the pager never starts with
        // no pages.
        if (adsList.isEmpty()) {
            AdNetItemResponse adItemResponse = new AdNetItemResponse();
            adItemResponse.setDefaultValues();
            adsList.add(adItemResponse);
        }
        if (adsList.size() == 1) {
            // A lone ad is added twice, so one ad a becomes [a, a] and the flipper has two pages
            // to move between.
            adsList.add(adsList.get(0));
        }
        adsFlipper.setAdapter(new MediaPlayerAdsPagerAdapter(this, adsList, adsFlipper));
    }

    /**
     * Shows or hides the ad below the grid; a photo opened full screen hides it.
     */
    public void updateAdView(boolean visible) {
        adsFlipper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        // Every activity started from a fragment of this screen carries these extras, and they
        // replace any values the fragment had set.
        intent.putExtra("APP_BG_URL", appBgUrl);
        intent.putExtra("APP_THEME_RES", themeRes);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // When the music grid consumes a key, MENU and the default handling are skipped.
        if (fragment instanceof MediaMusicFragment && ((MediaMusicFragment) fragment).dispatchKeyEvent(event)) {
            return true;
        }
        // Reacting only to ACTION_DOWN keeps the matching key-up from firing again; finishing
        // without setResult reports RESULT_CANCELED.
        if (event.getAction() == KeyEvent.ACTION_DOWN && AppUtils.getKeyCode(event.getKeyCode()) == KeyEvent.KEYCODE_MENU) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // While a fragment sits on the back stack, such as a full-screen photo, Back pops it; only
        // at the bare grid does it end the screen with RESULT_OK.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private final BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any registered action, detach or inactive subscriber, finishes without setResult, so
            // the caller receives RESULT_CANCELED.
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("ACTION_SUBSCRIBER_INACTIVE");
        // Registered only between onResume and onPause, so a broadcast arriving while a player is
        // on top is not received here.
        registerReceiver(usbDetachReceiver, filter);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(usbDetachReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending flip callback so no posted flip runs after the screen is gone.
        adsFlipper.stopFliper();
        try {
            if (visitedAdsList.size() > 0) {
                // Sent only when at least one ad was seen; any failure is logged so
                // super.onDestroy still runs.
                AppUtils.sendAMS(amsURL, AppUtils.getAdAmsObject(AppUtils.getAdsCountForSlot(visitedAdsList, AD_SLOT, adsData),
                        getApplicationContext(), franchiseId, sessionId, cityId).toString());
            }
        } catch (Exception e) {
            AppUtils.writeErrorLog(LOG, "AMS not sent " + e);
        }
        super.onDestroy();
    }
}
