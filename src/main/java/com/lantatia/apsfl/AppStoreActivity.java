/*
 * Runs a full-screen set-top-box app store that lists app categories and their apps, and installs,
 * updates, launches, locks or uninstalls the selected app from remote-control keys. Category and
 * app JSON come from server URLs passed in the launch intent through GetResponse, are cached in
 * preferences under APPSTORE_CATEGORIES and APPSTORE_ITEMS, and flow through fetchCategories,
 * fetchItems, getAppStoresCategoryItems, setItemsAdapter and displayData. Focus and click
 * callbacks from the adapters set the shared fields jsonObject, appStoreItemFocused and
 * ClickedPosition, which the key handlers, dialogs and lock checks read later, so an item must
 * have been focused before those actions mean anything. Receivers registered in onCreate and
 * removed in onDestroy react to package changes, ad and background updates, app-list changes and
 * subscriber deactivation. Usage records are built as JSON and sent to a host:port AMS endpoint
 * through sendAMS.
 */
package com.lantatia.apsfl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantatia.apsfl.db.ChannelMetaDataDB;
import com.lantatia.apsfl.db.DBQueryTask;
import com.lantatia.apsfl.db.entities.VideoAdCampaign;
import com.lantatia.apsfl.listener.AdStateListener;
import com.lantatia.apsfl.network.AMSSendTask;
import com.lantatia.apsfl.response.AdNetModel;
import com.lantatia.apsfl.response.AppStore;
import com.lantatia.apsfl.response.AppStoreItem;
import com.lantatia.apsfl.response.DistrictWiseAdsResponse;
import com.lantatia.apsfl.response.RegionalText;
import com.lantatia.apsfl.util.AppResponse;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.CorpusAdViewFlipper;
import com.lantatia.apsfl.util.GetResponse;
import com.lantatia.apsfl.util.NetworkUtil;
import com.lantatia.apsfl.util.SilentAppInstaller;
import com.lantatia.apsfl.util.Utils;
import com.lantatia.stb.apsfl.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as the listener for server replies (GetResponse.ResponseStateListener),
 * adapter focus and click events (ItemClickListener and IsApStoreGame), silent install results
 * (SilentAppInstaller.SilentAppListener) and ad pager state (AdStateListener), so those
 * collaborators call back into the methods below.
 */
public class AppStoreActivity extends AppCompatActivity implements GetResponse.ResponseStateListener, ItemClickListener, SilentAppInstaller.SilentAppListener, IsApStoreGame, AdStateListener {

    /**
     * Static so getCityId can be read without an instance; it stays -1 until a launch intent
     * carries CITY_ID, and the value outlives this activity instance.
     */
    private static int cityId = -1;
    private SharedPreferences childLockPref, appStorePref;
    private String amsURL, macAddress, subscriberCode;
    private ConstraintLayout mainLayout, headerLayout, appStoreItemsLayout;
    /**
     * Request codes handed to GetResponse so onResponseReceived can tell a category-list reply (1)
     * from an app-list reply (2).
     */
    private int CATEGORY_LIST = 1, CATEGORY_ITEMS = 2;
    private TextView txtNoInternet, txtnoItemsCat, txtLock, textviewOk, txtupdate, txtuninstall, textviewInfo, txtItemCount, textviewMusicBack, textviewMusicNavigate, validation;
    private LinearLayout linLayUninstall, linLayInfo, linLayNavigate, linLayUpdate, linLayLock, linlaySelect, permissions;
    private RelativeLayout relItemLay;
    private ProgressBar progress, progressBar_Items;
    private ImageView appicon, iconfullimage, img_network, img_logo;
    private TextView appname, icondescription;
    /**
     * Set just before another app is started from here; onResume sees it, sends the PLAYSTOP usage
     * record and clears it.
     */
    public boolean socialAppLaunched = false;
    public boolean isAppDownloading = false;
    public boolean isNewAppInstalled = false;
    /**
     * Held in a field so the download listener callbacks can check its status and cancel it when a
     * download fails.
     */
    DownloadAppTask downloadAppTask = null;
    /**
     * Apps of the currently shown category, rebuilt on each category change from
     * appStoresCategoryItems and handed to the grid adapter.
     */
    private ArrayList<AppStoreItem> appStoreArrayList;
    /**
     * Master list of every app parsed by fetchItems; category views are filtered copies of it.
     */
    private ArrayList<AppStoreItem> appStoresCategoryItems = new ArrayList<>();
    /**
     * Category list with the synthetic "my apps" entry (id 0) at index 0, followed by the server
     * categories in reply order, duplicates included.
     */
    private ArrayList<AppStore> appStoresCategory;
    private ArrayList<AdNetModel> appStoreAdNetItems;
    private PackageUpdateReceiver packageUpdateReceiver;
    private ConnectivityChangeReceiver networkBroadcast;
    private RecyclerView recyclerView_Items, recyclerView_Catagories;
    private AlertDialog alertDialog;
    private AppStoreItem appStoreItemFocused;
    private AppStoreItemAdapter appStoreItemAdapter;
    /**
     * volumeMuted and CUR_VOLUME together implement the mute toggle on Lollipop and later: the
     * stream level is saved here before being set to 0 and written back on the next mute press.
     */
    private boolean volumeMuted;
    private LinearLayout footerLayout;
    private Dialog infoDialog, setPasswordDialog;
    private int CUR_VOLUME = 0;
    /**
     * Names the action that led to the password dialog ("unlock", "uninstall", "update",
     * "directupdate"); PasswordUnlocked and the instructions dialog branch on it, and
     * dispatchKeyEvent resets it to an empty string on each key press.
     */
    private String btn_clicked;
    private String textOK, textLock;
    private EditText edt_pwd, edt_cnf_pwd;
    private boolean isTelugu, isAppStoreUpdate;
    private TextView categoryTitleView, textViewMenu;
    private CorpusAdViewFlipper img_add;
    /**
     * "NOT_AVAILABLE" is the sentinel meaning no downloaded background; changeBackground restores
     * the default look when it sees it.
     */
    private String appBgUrl = "NOT_AVAILABLE";
    private String LOG_TAG = AppStoreActivity.class.getSimpleName();

    private AdNetReceiver adNetReceiver;

    private SilentAppInstaller appInstaller = null;
    /**
     * Parsed AppResponse of the app being launched; the launch, deep-link and AMS methods read it,
     * and sendAppAms does nothing while it is null.
     */
    private AppResponse appAmsObj = null;

    /**
     * Sequence counter for AMS records; it is pre-incremented, so the first record sent carries
     * 30001.
     */
    private int amsSeqNo = 30000;
    private ArrayList<VideoAdCampaign> videoAdCampaigns = new ArrayList<>();
    /**
     * Parsed district-to-video mapping used by launchSocialMediaAfterAd to pick a deep-link video
     * for the current cityId; set to null when parsing fails.
     */
    private DistrictWiseAdsResponse districtWiseAdsResponse = null;
    ChannelMetaDataDB channelMetaDataDB = null;

    /**
     * ClickedPosition is the adapter position of the focused app tile (its view id),
     * ClickedItemsPosition the position of the focused category row, and Curr_index selects which
     * password field (0 first, 1 confirm) digit keys go into.
     */
    private int ClickedId = 0, ClickedPosition = 0, ClickedItemsPosition = 0, columnCount = 0, Curr_index = 0;
    private boolean isGames, isLocal;
    /**
     * App JSON of the most recently focused or clicked tile, set through getObject; the lock,
     * update, launch and uninstall helpers all read it.
     */
    private JSONObject jsonObject = null;

    private String serverURL = "";
    private int franchiseId = -1;
    private String adNetResponse = "NOT_AVAILABLE";
    private boolean isManualAppsRefresh;
    /**
     * PLAYSTOP records whose measured duration falls below this value are dropped in sendAppAms;
     * the AMS_MINIMUM_AMS_DURATION extra can override the default of 60.
     */
    private int minimumPlaybackAMSDuration = 60;
    private static String sessionId;
    /**
     * Asset ids of ad pages as they are selected, duplicates included; sendAdNetAms turns them
     * into per-asset counts when the user leaves.
     */
    private ArrayList<Integer> visitedAdsList = new ArrayList<>();
    private String themeRes = "NOT_AVAILABLE";
    /**
     * pendingIsUpdate, prefBackupList and pendingAppJson keep the arguments of an action that was
     * paused for a storage permission request, so onRequestPermissionsResult can replay it.
     */
    private boolean pendingIsUpdate = false;
    private String[] prefBackupList = null;

    /**
     * Listens on the ad pager so each page that becomes selected is counted for the ad usage
     * report.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            try {
                AppUtils.writeErrorLog(LOG_TAG, " onPageSelected  " + i);
                // Records the asset id of the page just shown; an index outside appStoreAdNetItems
                // or a null list throws and is only logged, so that view is not counted.
                visitedAdsList.add(appStoreAdNetItems.get(i).getAdAssetId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
    private String pendingAppJson;

    public static int getCityId() {
        return cityId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Reads the launch extras, registers the receivers, binds the views and then loads categories
     * from cache, from the server or as an empty local list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView below, otherwise the window refuses the
        // feature change.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_app_store);
        // Starts from the shared column count; hideCategoriesList later widens it by one in games
        // mode.
        columnCount = AppUtils.columncon;
        channelMetaDataDB = ChannelMetaDataDB.getInstance(getApplicationContext());

        try {
            // District video data arrives as a JSON string and is parsed with Gson; any parse
            // failure leaves the field null so the deep-link path is skipped.
            if (getIntent().hasExtra("DISTRICT_WISE_ADS_RESPONSE")) {
                String districtWiseAdsResponseString = getIntent().getStringExtra("DISTRICT_WISE_ADS_RESPONSE");
                AppUtils.writeErrorLog(LOG_TAG, "DISTRICT_WISE_ADS_RESPONSE " + districtWiseAdsResponseString);
                districtWiseAdsResponse = new Gson().fromJson(districtWiseAdsResponseString, DistrictWiseAdsResponse.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            districtWiseAdsResponse = null;
        }

        try {
            if (getIntent().hasExtra("isGame")) {
                isGames = getIntent().getBooleanExtra("isGame", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // isLocal is read only when the isGame extra is present, so a launch without isGame
            // leaves it false even if IS_LOCAL_GAMES is set.
            if (getIntent().hasExtra("isGame")) {
                isLocal = getIntent().getBooleanExtra("IS_LOCAL_GAMES", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("AMS_TRAP_URL")) {
                amsURL = getIntent().getStringExtra("AMS_TRAP_URL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("LANGUAGE_ID")) {
                // Only a LANGUAGE_ID of 1 switches the UI to the Telugu labels; any other value
                // keeps the default strings.
                if (getIntent().getIntExtra("LANGUAGE_ID", 0) == 1)
                    isTelugu = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each extra is guarded by hasExtra so a missing value keeps the field default (empty URL,
        // franchise -1, minimum 60, ad response "NOT_AVAILABLE").
        try {
            if (getIntent() != null) {
                if (getIntent().getExtras() != null && getIntent().hasExtra("SERVER_URL")) {
                    serverURL = getIntent().getExtras().getString("SERVER_URL", "");
                }
                if (getIntent().getExtras() != null && getIntent().hasExtra("FRANCHISE_ID")) {
                    franchiseId = getIntent().getExtras().getInt("FRANCHISE_ID", -1);
                }
                if (getIntent().getExtras() != null && getIntent().hasExtra("AMS_MINIMUM_AMS_DURATION")) {
                    minimumPlaybackAMSDuration = getIntent().getExtras().getInt("AMS_MINIMUM_AMS_DURATION", 60);
                }
                if (getIntent().getExtras() != null && getIntent().hasExtra("AD_NET_RESPONSE")) {
                    adNetResponse = getIntent().getExtras().getString("AD_NET_RESPONSE", "NOT_AVAILABLE");
                }

                if (getIntent().getExtras() != null && getIntent().hasExtra("SESSION_ID")) {
                    sessionId = getIntent().getExtras().getString("SESSION_ID", "");
                }

                if (getIntent().getExtras() != null && getIntent().hasExtra("subscriberCode")) {
                    subscriberCode = getIntent().getExtras().getString("subscriberCode", "");
                }

                if (getIntent().getExtras() != null && getIntent().hasExtra("CITY_ID")) {
                    cityId = getIntent().getExtras().getInt("CITY_ID", -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One receiver handles both subscriber deactivation (close the store) and app-list change
        // (reload from the server).
        IntentFilter intentFilter = new IntentFilter("ACTION_SUBSCRIBER_INACTIVE");
        intentFilter.addAction("ACTION_APP_LIST_CHANGED");
        registerReceiver(subscriberInactiveBroadcastReceiver, intentFilter);

        mainLayout = findViewById(R.id.mainLayout);
        headerLayout = findViewById(R.id.headerLayout);
        appStoreItemsLayout = findViewById(R.id.AppStoreItemsLayout);
        footerLayout = findViewById(R.id.footer_layout);

        // themeRes has to be read before changeBackground runs below, because changeBackground
        // falls back to the default background while themeRes is still "NOT_AVAILABLE".
        try {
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
                changeBackground(getIntent().getStringExtra("APP_BG_URL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setFooterIcons();
        img_network = findViewById(R.id.img_network);
        img_logo = findViewById(R.id.img_logo);
        progress = findViewById(R.id.progress);
        progressBar_Items = findViewById(R.id.ItemProgess);
        recyclerView_Catagories = findViewById(R.id.Recycler_Categories);
        recyclerView_Items = findViewById(R.id.Recycler_Items);
        txtNoInternet = findViewById(R.id.txt_nointernet);
        txtnoItemsCat = findViewById(R.id.txt_nocategories);
        txtItemCount = findViewById(R.id.txt_itemCount);

        macAddress = Utils.getMACAddress("eth0");
        linLayUninstall = findViewById(R.id.LinLay_uninstall);
        linLayNavigate = findViewById(R.id.LinLay_navigate);
        linLayUpdate = findViewById(R.id.LinLay_update);
        linLayLock = findViewById(R.id.LinLay_lock);
        linLayInfo = findViewById(R.id.LinLay_info);
        linlaySelect = findViewById(R.id.LinLay_select);

        txtLock = findViewById(R.id.txt_Lock);
        textviewOk = findViewById(R.id.textview_music_ok);
        textviewMusicNavigate = findViewById(R.id.textview_music_navigate);
        textviewInfo = findViewById(R.id.textview_info);
        txtupdate = findViewById(R.id.txtUpdate);
        txtuninstall = findViewById(R.id.txtUninstall);
        textviewMusicBack = findViewById(R.id.textview_music_back);
        textViewMenu = findViewById(R.id.textview_appstore_menu);
        img_add = findViewById(R.id.img_add);
        img_add.addOnPageChangeListener(pageChangeListener);

        // Needs the footer text views found above; in Telugu mode it replaces their labels with
        // hard-coded Telugu text.
        setTeluguFonts(isTelugu);
        if (isGames) {
            img_logo.setImageResource(R.drawable.appstore_game);
        } else {
            img_logo.setImageResource(R.drawable.appstore_header);
        }
        relItemLay = findViewById(R.id.Rel_itemLay);
        // The package receiver listens for the in-house "package_update" action whose RESULT extra
        // names the package event, not for the system package broadcasts directly.
        packageUpdateReceiver = new PackageUpdateReceiver();
        IntentFilter packageUpdateFilter = new IntentFilter();
        packageUpdateFilter.addAction("package_update");
        registerReceiver(packageUpdateReceiver, packageUpdateFilter);

        networkBroadcast = new ConnectivityChangeReceiver();
        // One receiver covers ad data updates, network status changes, district ad updates and
        // background image updates.
        adNetReceiver = new AdNetReceiver();
        IntentFilter adNetFilter = new IntentFilter();
        adNetFilter.addAction("ACTION_AD_UPDATE");
        adNetFilter.addAction("NETWORK_UPDATE_ACTION");
        adNetFilter.addAction("ACTION_DISTRICT_WISE_ADS_UPDATE");
        adNetFilter.addAction("APP_BG_UPDATE");

        AppUtils.Logs("adnet", "startAdNet00111");
        registerReceiver(adNetReceiver, adNetFilter);

        // Child lock flags are stored here as booleans keyed by app id; setAppLockState writes
        // them.
        childLockPref = getSharedPreferences("CHILD_LOCK_PREF", MODE_PRIVATE);

        AppUtils.Logs("adnet", "startAdNet00");
        // Three cases: no cached categories and a remote store fetches from the server; no cache
        // and local games starts from an empty array; otherwise the cached JSON is parsed, and a
        // malformed cache only logs its JSONException.
        if (TextUtils.isEmpty(AppUtils.getDataFromPref("APPSTORE_CATEGORIES", AppStoreActivity.this)) && !isLocal) {
            AppUtils.writeErrorLog(LOG_TAG, "Shared Preferences empty and server call");
            getDataCalls();
        } else if (TextUtils.isEmpty(AppUtils.getDataFromPref("APPSTORE_CATEGORIES", AppStoreActivity.this)) && isLocal) {
            AppUtils.writeErrorLog(LOG_TAG, "Shared Preferences empty and Local Games");
            fetchCategories(new JSONArray());
        } else {
            try {
                AppUtils.writeErrorLog(LOG_TAG, "reading Data from shared Preferences");
                fetchCategories(new JSONArray(AppUtils.getDataFromPref("APPSTORE_CATEGORIES", AppStoreActivity.this)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On the TERASOFT_AMLOGIC box the blue and yellow hint icons are swapped for number images,
     * matching the KEYCODE_5 and KEYCODE_7 handling in dispatchKeyEvent that stands in for those
     * colour keys.
     */
    private void setFooterIcons() {
        try {
            if (AppUtils.getBoxName().equals("TERASOFT_AMLOGIC")) {
                ((ImageView) findViewById(R.id.imageView_blue_icon)).setImageResource(R.drawable.five);
                ((ImageView) findViewById(R.id.imageView_yellow_icon)).setImageResource(R.drawable.seven);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both server replies: a statusCode of 200 passes the "category" or "apps" array on
     * for parsing; any other status shows the error screen and clears the matching cache so the
     * next open fetches again.
     */
    @Override
    public void onResponseReceived(int requestCode, JSONObject response) {
        if (requestCode == CATEGORY_LIST) {
            try {
                // The status is logged in its own try block so a reply without responseStatus
                // still reaches the JSONException handler below instead of failing inside the log
                // call.
                try {
                    AppUtils.writeErrorLog("App Store Categories", " status code " + response.getJSONObject("responseStatus").getInt("statusCode"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.getJSONObject("responseStatus").getInt("statusCode") == 200) {
                    AppUtils.writeErrorLog("App store Categories", "server call success");
                    fetchCategories(response.optJSONArray("category"));
                } else {
                    AppUtils.writeErrorLog("App store Categories", "server call fail");
                    displayData(false);
                    AppUtils.saveDataToPref("APPSTORE_CATEGORIES", "", AppStoreActivity.this);
                }
            } catch (JSONException e) {
                AppUtils.writeErrorLog("App store Categories", "server call catch block");
                e.printStackTrace();
                displayData(false);
            }
        } else if (requestCode == CATEGORY_ITEMS) {
            try {
                try {
                    AppUtils.writeErrorLog("App Store items", " status code " + response.getJSONObject("responseStatus").getInt("statusCode"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.getJSONObject("responseStatus").getInt("statusCode") == 200) {
                    AppUtils.writeErrorLog("App store items", "server call success");
                    fetchItems(response.optJSONArray("apps"));
                } else {
                    AppUtils.writeErrorLog("App store items", "server call fail");
                    displayData(false);
                    AppUtils.saveDataToPref("APPSTORE_ITEMS", "", AppStoreActivity.this);
                }
            } catch (JSONException e) {
                AppUtils.writeErrorLog("App store items", "server call catch block");
                displayData(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the category list from serverURL + "/appstore/categories"; when offline it shows
     * the error screen straight away and sends no request.
     */
    private void getDataCalls() {
        AppUtils.writeErrorLog("getDataCalls", "Category");
        if (NetworkUtil.getConnectivityStatus(AppStoreActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED) {
            GetResponse getResponse = new GetResponse();
            getResponse.setListener(AppStoreActivity.this);
            getResponse.setRequestCode(CATEGORY_LIST);
            getResponse.execute(serverURL + "/appstore/categories");
        } else {
            AppUtils.writeErrorLog("getDataCalls", "else");
            displayData(false);
        }
    }

    private void getDataItems() {
        if (NetworkUtil.getConnectivityStatus(AppStoreActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED) {
            String url = serverURL + "/appstore/applist?franchiseId=" + franchiseId + "&romVersion=" + AppUtils.getEncodedFirmwareName();
            GetResponse getResponse = new GetResponse();
            getResponse.setListener(AppStoreActivity.this);
            getResponse.setRequestCode(CATEGORY_ITEMS);
            getResponse.execute(url);
        } else {
            displayData(false);
        }
    }

    /**
     * Builds a vertical list of categories; the adapter is cleared before the new one is set so
     * the RecyclerView rebinds every row instead of reusing old holders.
     */
    private void setAdapter(ArrayList<AppStore> AppStoreList) {
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            AppUtils.ItemOffsetDecoration itemOffsetDecoration = new AppUtils.ItemOffsetDecoration(this, R.dimen.dimen_5);
            recyclerView_Catagories.addItemDecoration(itemOffsetDecoration);

            recyclerView_Catagories.setLayoutManager(linearLayoutManager);
            AppStoreCatagoriesAdapter appStoreCatagoriesAdapter = new AppStoreCatagoriesAdapter(this, AppStoreList, AppStoreActivity.this, isTelugu);
            recyclerView_Catagories.setAdapter(null);
            recyclerView_Catagories.setAdapter(appStoreCatagoriesAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In games mode the category column is hidden, the grid gains a column and ads are loaded
     * here, because displayData (which loads ads in the normal mode) is skipped below unless an
     * app-list update is in progress.
     */
    private void setItemsAdapter(ArrayList<AppStoreItem> AppStoreItemsList) {
        if (isGames) {
            AppUtils.Logs("adnet", "loadAdnet1");
            loadAdnet();
            hideCategoriesList();
            AppUtils.width = AppUtils.width_WithoutItems;
        } else {
            AppUtils.width = AppUtils.width_Items;
        }
        GridLayoutManager mLayoutManager = new GridLayoutManager(AppStoreActivity.this, columnCount);
        recyclerView_Items.setLayoutManager(mLayoutManager);

        AppUtils.Logs("dynamicwidth", String.valueOf(getDyanmicwidth()));

        // Tile width comes from the screen width share in AppUtils.width split over columnCount,
        // and height from that width; both are scaled by AppUtils.percent before the adapter sizes
        // its cells.
        appStoreItemAdapter = new AppStoreItemAdapter(this, AppStoreItemsList, (int) (getDyanmicwidth() * AppUtils.percent), (int) (getDyanmicheight(getDyanmicwidth()) * AppUtils.percent), this, isGames, AppStoreActivity.this, isManualAppsRefresh, isTelugu, isLocal);
        // The manual-refresh flag is consumed by this one adapter build so later rebuilds animate
        // or focus normally.
        isManualAppsRefresh = false;
        recyclerView_Items.setAdapter(null);
        recyclerView_Items.setAdapter(appStoreItemAdapter);
        appStoreItemAdapter.notifyDataSetChanged();
        // In games mode the layout is revealed later by the isGame callback, which calls
        // displayData(true) once a tile reports itself.
        if (!isGames || isAppStoreUpdate)
            displayData(true);
    }

    /**
     * Linear search by category id, stopping at the first match.
     */
    private boolean checkCatIdExists(int catId, ArrayList<AppStore> appStores) {
        boolean isCatIdAvail = false;
        for (int index = 0; index < appStores.size(); index++) {
            if (appStores.get(index).getCatId() == catId) {
                isCatIdAvail = true;
                break;
            }
        }
        return isCatIdAvail;
    }

    /**
     * Keeps the first category seen for each id, so ids [0, 3, 5, 3] become [0, 3, 5]; duplicates
     * in the server reply never reach the list view.
     */
    private void getUniqueCategories() {
        ArrayList<AppStore> uniqueCategoryList = new ArrayList<>();
        for (AppStore category : appStoresCategory) {
            if (!checkCatIdExists(category.getCatId(), uniqueCategoryList)) {
                uniqueCategoryList.add(category);
            }
        }
        setAdapter(uniqueCategoryList);
    }

    /**
     * Id 0 is the "my apps" view: it collects installed apps from every category, while any other
     * id keeps only apps whose first category matches. Installed and update flags are then
     * refreshed from the package manager, because they were captured when the JSON was parsed and
     * may be stale.
     */
    private void getAppStoresCategoryItems(int cat_id, ArrayList<AppStoreItem> appStoresCategoryItems, boolean fromOtherAppUninstalls) {
        appStoreArrayList = new ArrayList<>();
        recyclerView_Items.removeAllViews();

        if (cat_id != 0) {
            for (int index = 0; index < appStoresCategoryItems.size(); index++) {
                if (appStoresCategoryItems.get(index).getCatId() == cat_id) {
                    appStoreArrayList.add(appStoresCategoryItems.get(index));
                }
            }
        } else {
            for (int index = 0; index < appStoresCategoryItems.size(); index++) {
                if (appStoresCategoryItems.get(index).isAppinstalled()) {
                    // The contains check keeps an app that appears more than once in the master
                    // list from showing twice in "my apps".
                    if (!appStoreArrayList.contains(appStoresCategoryItems.get(index)))
                        appStoreArrayList.add(appStoresCategoryItems.get(index));
                }
            }
        }

        if (appStoreArrayList.size() > 0) {
            for (int i = 0; i < appStoreArrayList.size(); i++) {
                if (AppUtils.isNotEmpty(String.valueOf(appStoreArrayList.get(i).getJsonObject()))) {
                    JSONObject appJson = appStoreArrayList.get(i).getJsonObject();
                    if (AppUtils.isNotEmpty(AppUtils.getpackageNAME(appJson))) {
                        if (AppUtils.isPackageInstalled(AppStoreActivity.this, AppUtils.getpackageNAME(appJson))) {
                            appStoreArrayList.get(i).setAppinstalled(true);
                        } else {
                            appStoreArrayList.get(i).setAppinstalled(false);
                        }
                        // checkVersion compares the installed version with the version in the app
                        // JSON; its result decides whether the tile shows the update marker.
                        if (AppUtils.checkVersion(AppUtils.getCurrentAppVersion(AppStoreActivity.this, AppUtils.getpackageNAME(appJson)), AppUtils.getAppVersion(appJson))) {
                            appStoreArrayList.get(i).setAppUpdateAvialble(true);
                        } else {
                            appStoreArrayList.get(i).setAppUpdateAvialble(false);
                        }
                    }
                }
            }
        }

        // Removes apps uninstalled since parsing from "my apps"; the index is stepped back after
        // each removal so the element that shifts into slot i is still checked, e.g. flags [false,
        // false, true] leave only the third entry.
        if (cat_id == 0 && appStoreArrayList.size() > 0) {
            for (int i = 0; i < appStoreArrayList.size(); i++) {
                if (!appStoreArrayList.get(i).isAppinstalled()) {
                    appStoreArrayList.remove(i);
                    i--;
                }
            }
        }

        if (appStoreArrayList.size() > 0) {
            // Shows "1 of N" for the new list before any tile gets focus.
            dynamicItemCount(0, appStoreArrayList.size());
            txtnoItemsCat.setVisibility(View.INVISIBLE);
            recyclerView_Items.setVisibility(View.VISIBLE);

            setItemsAdapter(appStoreArrayList);
        } else {
            recyclerView_Items.setVisibility(View.INVISIBLE);
            txtnoItemsCat.setVisibility(View.VISIBLE);

            AppUtils.Logs("analyse", "appItems NO VISIBLE");
            recyclerView_Items.removeAllViews();
            recyclerView_Items.setAdapter(null);
            displayData(true);


            // An empty "my apps" view outside games mode moves focus back to the first category
            // row, because there is no tile to receive it.
            if (!isGames && cat_id == 0) {
                setManualCatagoriesFocus();
            }
        }

    }

    /**
     * Picks the category shown first: outside games mode the first entry, which is the "my apps"
     * id 0 inserted by fetchCategories; in games mode the id of a category named like "game", or
     * -1 when none has a positive id; 0 when there are no categories. fetchItems skips loading
     * when it gets -1.
     */
    private int getDefaultCatId() {
        if (appStoresCategory.size() > 0) {
            if (!isGames) {
                return appStoresCategory.get(0).getCatId();
            } else {
                int gamesCatId = getGamesCatId();
                if (gamesCatId > 0) {
                    return getGamesCatId();
                } else {
                    return -1;
                }
            }
        } else {
            return 0;
        }
    }

    /**
     * Builds the ad pager from the cached ad response: only slots named RES_IMG_APPSTORE_AD_SLOT
     * are used, each imagedetails entry becomes a page, and the page flagged isDefault is shown
     * first. An unavailable response or no matching images falls back to a single blank page via
     * startAdNet.
     */
    private void loadAdnet() {
        AppUtils.writeErrorLog("ad net", adNetResponse);
        if (!adNetResponse.equals("NOT_AVAILABLE")) {
            try {
                appStoreAdNetItems = new ArrayList<>();
                int defaultAdIndex = 0;
                JSONArray adSlotDataArray = new JSONArray(adNetResponse);

                for (int i = 0; i < adSlotDataArray.length(); i++) {
                    JSONObject adSlotObj = adSlotDataArray.optJSONObject(i);
                    if (!TextUtils.isEmpty(String.valueOf(adSlotObj))) {
                        if (!TextUtils.isEmpty(adSlotObj.optString("name", ""))) {
                            if (adSlotObj.optString("name", "").equals("RES_IMG_APPSTORE_AD_SLOT")) {
                                JSONArray imageAdArray = adSlotObj.optJSONArray("imagedetails");
                                if (imageAdArray != null) {
                                    for (int imageIndex = 0; imageIndex < imageAdArray.length(); imageIndex++) {
                                        JSONObject imageAdObj = imageAdArray.optJSONObject(imageIndex);
                                        AdNetModel adNetModel = new AdNetModel();
                                        adNetModel.setAdAssetId(imageAdObj.optInt("assetId", 0));
                                        adNetModel.setAdNetUrl(imageAdObj.optString("imagePath", ""));
                                        adNetModel.setAdNetDuration(imageAdObj.optInt("durationinseconds", 0));
                                        adNetModel.setDefault(imageAdObj.optBoolean("isDefault", false));

                                        if (adNetModel.isDefault()) {
                                            AppUtils.Logs("URLL", adNetModel.getAdNetUrl());
                                            // The index is taken inside its slot's imagedetails
                                            // array; with one matching slot it equals the position
                                            // in appStoreAdNetItems, and the last default entry
                                            // wins.
                                            defaultAdIndex = imageIndex;
                                        }

                                        appStoreAdNetItems.add(adNetModel);
                                    }
                                }
                            }
                        }
                    }
                }

                AppUtils.writeErrorLog(LOG_TAG, " appStoreAdNetItems size " + appStoreAdNetItems.size());

                if (appStoreAdNetItems.size() > 0) {
                    // A single ad is added twice so the pager gets two pages to flip between.
                    if (appStoreAdNetItems.size() == 1) {
                        AppUtils.writeErrorLog(LOG_TAG, " appStoreAdNetItems size 1 so adding duplicate " + appStoreAdNetItems.size());
                        appStoreAdNetItems.add(appStoreAdNetItems.get(0));
                    }
                    ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(AppStoreActivity.this, appStoreAdNetItems, img_add);
                    viewPagerAdapter.setAdStateListener(AppStoreActivity.this);
                    img_add.setAdapter(viewPagerAdapter);
                    img_add.setCurrentItem(defaultAdIndex);
                } else {
                    startAdNet();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            startAdNet();
        }
    }

    /**
     * Installs a one-page adapter with an empty URL and asset id -1; unlike loadAdnet it sets no
     * ad state listener.
     */
    private void startAdNet() {
        try {
            appStoreAdNetItems = new ArrayList<>();
            AdNetModel adItem = new AdNetModel();
            adItem.setAdNetUrl("");
            adItem.setAdAssetId(-1);
            adItem.setAdNetDuration(0);
            adItem.setDefault(false);
            appStoreAdNetItems.add(adItem);

            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(AppStoreActivity.this, appStoreAdNetItems, img_add);
            img_add.setAdapter(viewPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the category array, caches it when non-empty, inserts "my apps" (id 0) once before
     * the first server category, then loads the apps from cache or the server. An entry with no
     * fields is still added with the default id and name.
     */
    private void fetchCategories(JSONArray categoryArray) {
        appStoresCategory = new ArrayList<>();
        try {
            AppUtils.writeDebugLog(LOG_TAG, categoryArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (categoryArray.length() > 0) {
            AppUtils.saveDataToPref("APPSTORE_CATEGORIES", String.valueOf(categoryArray), AppStoreActivity.this);
            for (int i = 0; i < categoryArray.length(); i++) {
                AppStore appStore = new AppStore();
                JSONObject categoryObj = categoryArray.optJSONObject(i);
                if (categoryObj.length() > 0) {
                    appStore.setCatId(categoryObj.optInt("id", 0));
                    appStore.setCatName(categoryObj.optString("name", ""));
                    appStore.setRegionalTextArrayList(RegionalText.fromJsonArray(categoryObj.optJSONArray("regionalText")));
                }
                // appStoresCategory is empty only before the first add, so "my apps" lands at
                // index 0 exactly once per parse.
                if (appStoresCategory.size() <= 0)
                    addMyAppsCategory();

                appStoresCategory.add(appStore);
            }
        }

        if (appStoresCategory.size() > 0) {
            // The app list is fetched from the server only when its cache is empty and the store
            // is not local; otherwise the cached JSON is parsed, and a failed parse is only
            // logged.
            if (TextUtils.isEmpty(AppUtils.getDataFromPref("APPSTORE_ITEMS", AppStoreActivity.this)) && !isLocal) {
                AppUtils.Logs(LOG_TAG, "App store List Empty , no Local Data and server call");
                getDataItems();
            } else {
                try {
                    AppUtils.Logs(LOG_TAG, "Apps store list not null and shared preferences");
                    fetchItems(new JSONArray(AppUtils.getDataFromPref("APPSTORE_ITEMS", AppStoreActivity.this)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs right after the app request is started, so the category column is shown while
            // the server reply is still pending.
            getUniqueCategories();
        } else {
            // No categories at all means the error screen, whatever the app cache holds.
            displayData(false);
        }
    }

    /**
     * Rebuilds the master app list from the JSON array and caches the array when non-empty. In
     * local games mode apps that are not installed, or installed with an update pending, are left
     * out; every other app becomes an AppStoreItem tied to the first entry of its categoryId
     * array.
     */
    private void fetchItems(JSONArray appsArray) {
        try {
            appStoresCategoryItems = new ArrayList<>();
            try {
                AppUtils.writeDebugLog(LOG_TAG, appsArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (appsArray.length() > 0) {
                AppUtils.saveDataToPref("APPSTORE_ITEMS", String.valueOf(appsArray), AppStoreActivity.this);
                for (int i = 0; i < appsArray.length(); i++) {
                    JSONObject appItemJSON = appsArray.optJSONObject(i);
                    if (appItemJSON != null) {
                        try {
                            AppStoreItem appStoreItem = new AppStoreItem();
                            try {
                                // getString throws when packagename is missing, and the catch
                                // below then skips that app.
                                String packageName = appItemJSON.getString("packagename");

                                if (!AppUtils.isPackageInstalled(AppStoreActivity.this, packageName) && (isLocal && isGames)) {
                                    AppUtils.writeErrorLog(LOG_TAG, "Package not installed and Local Games " + packageName);
                                } else if (AppUtils.isPackageInstalled(AppStoreActivity.this, packageName) && isLocal && isGames && isUpdateAvailable(packageName, appItemJSON)) {
                                    AppUtils.writeErrorLog(LOG_TAG, "Package installed , update Available and Local Games " + packageName);
                                } else {
                                    AppUtils.writeErrorLog(LOG_TAG, "Package installed , no update Available ");

                                    setInstall_lock_state_object(appStoreItem, appItemJSON, AppStoreActivity.this);
                                    appStoreItem.setJsonObject(appItemJSON);
                                    appStoreItem.setAppId(appItemJSON.optInt("appid", 0));
                                    appStoreItem.setAppTitle(appItemJSON.optString("appname", ""));
                                    appStoreItem.setRegionalTextArrayList(RegionalText.fromJsonArray(appItemJSON.optJSONArray("regionalText")));
                                    JSONArray catIdsArray = appItemJSON.optJSONArray("categoryId");
                                    AppUtils.writeErrorLog(LOG_TAG, " name " + appItemJSON.optString("appname", ""));
                                    // An app without a categoryId array throws here and is skipped
                                    // by the enclosing catch, so only apps with a category reach
                                    // the list.
                                    if (catIdsArray.length() > 0) {
                                        JSONObject catIdsObj = catIdsArray.optJSONObject(0);
                                        if (catIdsObj.length() > 0) {
                                            appStoreItem.setCatId(catIdsObj.optInt("id", 0));
                                            appStoreItem.setCatTitle(catIdsObj.optString("name", ""));
                                        }
                                    }
                                    appStoresCategoryItems.add(appStoreItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            AppUtils.writeErrorLog(LOG_TAG, " size " + appStoresCategoryItems.size() + " default cat " + getDefaultCatId());
            if (appStoresCategoryItems.size() > 0) {
                // A default id of -1 (games mode with no usable games category) leaves the grid
                // unbuilt.
                if (getDefaultCatId() >= 0)
                    getAppStoresCategoryItems(getDefaultCatId(), appStoresCategoryItems, false);
            } else {
                displayData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false rather than propagating when the installed version cannot be read or compared.
     */
    public boolean isUpdateAvailable(String packageName, JSONObject appItemJSON) {
        boolean isAvailable;
        try {
            isAvailable = AppUtils.checkVersion(AppUtils.getCurrentAppVersion(AppStoreActivity.this, packageName), AppUtils.getAppVersion(appItemJSON));
        } catch (Exception e) {
            e.printStackTrace();
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Fills the install, update and lock flags of a new item: update is only checked for installed
     * packages, and an empty packagename leaves the install flags at their defaults while the lock
     * flag is still read.
     */
    private void setInstall_lock_state_object(AppStoreItem appStoreItem, JSONObject appItemJSON, Context context) {
        // app install and update status
        try {
            if (!TextUtils.isEmpty(appItemJSON.optString("packagename", "")))
                if (appItemJSON.optString("packagename", "").length() > 0) {
                    if (AppUtils.isPackageInstalled(context, appItemJSON.getString("packagename"))) {
                        appStoreItem.setAppinstalled(true);
                        if (AppUtils.checkVersion(AppUtils.getCurrentAppVersion(AppStoreActivity.this, AppUtils.getpackageNAME(appItemJSON)), AppUtils.getAppVersion(appItemJSON)))
                            appStoreItem.setAppUpdateAvialble(true);
                        else
                            appStoreItem.setAppUpdateAvialble(false);
                    } else {
                        appStoreItem.setAppinstalled(false);
                        appStoreItem.setAppUpdateAvialble(false);
                    }
                }
            // lock status
            if (AppUtils.getAppLockStatus(context, String.valueOf(AppUtils.getappId(appItemJSON)))) {
                appStoreItem.setAppLocked(true);
            } else {
                appStoreItem.setAppLocked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared focus callback for both lists: a focused category row reloads the grid for that
     * category, a focused app tile becomes the current selection that the colour keys, dialogs and
     * lock logic act on.
     */
    @Override
    public void itemFocused(View v) {
        View titleView;
        try {
            AppUtils.Logs("analyse", "item focused");
            if (v != null)
                titleView = v.findViewById(R.id.Txt_Title);
            else
                titleView = null;

            if (recyclerView_Catagories.hasFocus() && titleView != null) {
                AppUtils.Logs("analyse", "recyclerView_Catagories");
                TextView txtpos = v.findViewById(R.id.Txt_pos);
                TextView txtPosTitle = v.findViewById(R.id.Txt_Title);
                AppUtils.Logs("clickedTitle", txtpos.getText().toString().concat("  ").concat(txtPosTitle.getText().toString()));

                setManualcolorCategories(true);
                // The row's hidden Txt_pos text holds its list position; a non-numeric value
                // throws and is only logged by the outer catch.
                ClickedItemsPosition = Integer.parseInt(txtpos.getText().toString());
                AppUtils.Logs("clickedTitlePosition", String.valueOf(ClickedItemsPosition));

                recyclerView_Catagories.scrollToPosition(ClickedItemsPosition);

                AppUtils.Logs("itemfocused", String.valueOf(ClickedItemsPosition));

                if (!isManualAppsRefresh) {
                    AppUtils.Logs("analyseDC", "DC2");
                    displayColorKeys(2);
                }
                AppUtils.Logs("recyclerView_Catagories", "recyclerView_Catagories");

                // An empty category clears the manual-refresh flag so the next "my apps" rebuild
                // behaves normally.
                if (txtnoItemsCat.getVisibility() == View.VISIBLE)
                    isManualAppsRefresh = false;

                // The category row's view id is used as the category id for filtering.
                refreshCategoryItems(v.getId(), true, false);

            } else {
                if (recyclerView_Items.hasFocus()) {
                    setManualcolorCategories(false);
                    if (v != null) {
                        ImageView imageView = v.findViewById(R.id.img_update);
                        // The tile's update icon carries the AppStoreItem under the R.string.TAG
                        // key and the app JSON as its plain tag, which getObject below copies into
                        // jsonObject.
                        appStoreItemFocused = (AppStoreItem) imageView.getTag(R.string.TAG);

                        AppUtils.Logs("recyclerView_Items", "recyclerView_Items" + v.getWidth() + "   " + v.getHeight());
                        AppUtils.Logs("recyclerView_Items_pos", String.valueOf(v.getId()));

                        displayColorKeys(0);
                        // Tile view ids are adapter positions, which DPAD handling and
                        // notifyItemChanged rely on.
                        ClickedPosition = v.getId();
                        scrollToItem(ClickedPosition);
                        if (!TextUtils.isEmpty(String.valueOf(AppUtils.getpackageNAME(getObject(imageView))))) {
                            AppUtils.Logs("img_update", String.valueOf(AppUtils.getpackageNAME(getObject(imageView))));
                            if (AppUtils.isPackageInstalled(AppStoreActivity.this, String.valueOf(AppUtils.getpackageNAME(getObject(imageView))))) {
                                displayColorKeys(1);
                            } else {
                                displayColorKeys(2);
                            }
                        }
                        // Each tile's tag holds the total tile count, so the footer reads position
                        // + 1 of count.
                        dynamicItemCount(v.getId(), (Integer) v.getTag());
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linLayInfo.getLayoutParams();
                        AppUtils.Logs("widthINFO", String.valueOf(linLayInfo.getWidth()).concat("  ").concat(String.valueOf(linLayNavigate.getWidth())));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK on a tile: an installed, unlocked app is updated when a newer version exists, otherwise
     * shows its instructions first if it has any, otherwise launches; a locked app asks for the
     * password with "directupdate"; an app not installed goes to download and install.
     */
    @Override
    public void itemClicked(View v) {
        if (v != null) {
            jsonObject = getObject(v);
            if (jsonObject.length() > 0) {
                if (isappInstalled()) {
                    if (!getapplockStatus()) {
                        if (isappUpdate()) {
                            launchapp_INSTALL_UPDATE();
                        } else if (checkInstructions()) {
                            instructionsAlert();
                        } else {
                            launchapp_INSTALL_UPDATE();
                        }
                    } else {
                        btn_clicked = "directupdate";
                        appUnlockalert();
                    }
                } else {
                    launchapp_INSTALL_UPDATE();
                }
            }
        }
    }

    /**
     * Only reloads when isGetItems is true, the id is not negative and apps have been parsed;
     * position carries a category id here.
     */
    private void refreshCategoryItems(int position, boolean isGetItems, boolean fromAppUninstalls) {
        if (isGetItems) {
            AppUtils.Logs("refresh", String.valueOf(position));
            if (position >= 0 && appStoresCategoryItems.size() > 0) {
                getAppStoresCategoryItems(position, appStoresCategoryItems, fromAppUninstalls);
            }

        }

    }

    /**
     * Creates the synthetic "my apps" category with id 0 and a hard-coded Telugu name, which
     * getAppStoresCategoryItems treats as "all installed apps".
     */
    private void addMyAppsCategory() {
        try {
            AppStore appStore = new AppStore();
            appStore.setCatName(getString(R.string.all_cat));
            appStore.setCatId(0);
            RegionalText telugu = new RegionalText();
            telugu.setLanguageCode("TELUGU");
            telugu.setRefTypeValue("మై యాప్స్");

            ArrayList<RegionalText> regionalTextArrayList = new ArrayList<>();
            regionalTextArrayList.add(telugu);
            appStore.setRegionalTextArrayList(regionalTextArrayList);
            appStoresCategory.add(appStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the loaded layout (true) and the error text (false); outside games mode a
     * successful load also (re)loads the ad pager and shows the navigate hint.
     */
    private void displayData(boolean isItems) {
        try {
            // Clearing the update flag here means only the first setItemsAdapter after an app-list
            // reload reveals the layout in games mode.
            isAppStoreUpdate = false;

            AppUtils.Logs(LOG_TAG, " display data " + isItems);
            if (isItems) {
                if (!isGames) {
                    AppUtils.Logs(LOG_TAG, " NOT Games load Adnet");
                    loadAdnet();
                    linLayNavigate.setVisibility(View.VISIBLE);
                    txtNoInternet.setVisibility(View.GONE);
                } else {
                    txtnoItemsCat.setVisibility(View.GONE);
                    recyclerView_Catagories.setVisibility(View.GONE);
                    linLayNavigate.setVisibility(View.GONE);
                    // In games mode a grid without an adapter means no game passed the filters, so
                    // the no-games text replaces the tiles and all colour hints are hidden.
                    if (recyclerView_Items.getAdapter() == null) {
                        txtNoInternet.setVisibility(View.VISIBLE);
                        AppUtils.Logs("analyse ", " NOT Games 1");
                        txtNoInternet.setText(getString(R.string.no_games));
                        displayColorKeys(5);
                        linLayNavigate.setVisibility(View.GONE);
                    }
                }
                progress.setVisibility(View.GONE);
                appStoreItemsLayout.setVisibility(View.VISIBLE);
            } else {
                linLayNavigate.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                if (isGames) {
                    AppUtils.Logs("analyse ", " NOT Games 2");
                    txtNoInternet.setText(getString(R.string.no_games));
                    displayColorKeys(5);
                } else {
                    txtNoInternet.setText(getString(R.string.no_cat));
                }
                txtNoInternet.setVisibility(View.VISIBLE);
                appStoreItemsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refuses system apps with a toast; otherwise shows the progress overlay, which also blocks
     * keys, and opens the system uninstall screen. The overlay is cleared by PackageUpdateReceiver
     * or by onResume once the package is gone or back.
     */
    public void unInstallApp(String packageName) {
        try {
            AppUtils.Logs("isSystemapp".concat("  ").concat(packageName), String.valueOf(AppUtils.isSystemApp(packageName, AppStoreActivity.this)));
            if (isItemsFocused()) {
                if (AppUtils.isSystemApp(packageName, AppStoreActivity.this)) {
                    AppUtils.showToastMessage(getString(R.string.systemApp), AppStoreActivity.this);
                } else {
                    showItemProgress(true);
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", packageName, null));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a 0-based position into the footer counter, e.g. position 2 of 9 shows "3", the
     * "of" string, and "9"; nothing changes when count is 0.
     */
    private void dynamicItemCount(int pos, int count) {
        int posdis = pos + 1;
        if (posdis > 0 && count > 0) {
            txtItemCount.setText(String.valueOf(posdis).concat("  ").concat(getString(R.string.of)).concat("  ").concat(String.valueOf(count)));
        }
    }

    /**
     * Sets which colour-key hints show for the focus state: 0 and 3 show select and info, 1
     * (installed) adds lock and, for non-system apps, uninstall, 2 (not installed) hides
     * uninstall, lock and update and also select and info while categories have focus, 4 hides
     * update, 5 hides everything. Types 0, 3 and 4 leave uninstall and lock as they were.
     */
    private void displayColorKeys(int type) {
        AppUtils.Logs("displayColorKeys", String.valueOf(type));
        setTextviewOk();

        if (type == 0) {
            linlaySelect.setVisibility(View.VISIBLE);
            linLayInfo.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            setLockStatus();
            linlaySelect.setVisibility(View.VISIBLE);
            linLayInfo.setVisibility(View.VISIBLE);
            if (isItemsFocused() && jsonObject != null) {
                if (AppUtils.isSystemApp(AppUtils.getpackageNAME(jsonObject), AppStoreActivity.this)) {
                    linLayUninstall.setVisibility(View.GONE);
                } else {
                    linLayUninstall.setVisibility(View.VISIBLE);
                }
            }

            linLayLock.setVisibility(View.VISIBLE);

        } else if (type == 2) {
            linlaySelect.setVisibility(View.VISIBLE);
            linLayInfo.setVisibility(View.VISIBLE);
            linLayUninstall.setVisibility(View.GONE);
            linLayLock.setVisibility(View.GONE);
            linLayUpdate.setVisibility(View.GONE);

            if (recyclerView_Catagories.hasFocus()) {
                AppUtils.Logs("displayColorKeysendGone", String.valueOf(type));
                linLayInfo.setVisibility(View.GONE);
                linlaySelect.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            linlaySelect.setVisibility(View.VISIBLE);
            linLayInfo.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            linLayUpdate.setVisibility(View.GONE);
            linlaySelect.setVisibility(View.VISIBLE);
            linLayInfo.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            linLayUpdate.setVisibility(View.GONE);
            linLayInfo.setVisibility(View.GONE);
            linlaySelect.setVisibility(View.GONE);
            linLayUninstall.setVisibility(View.GONE);
            linLayLock.setVisibility(View.GONE);
        }
    }

    /**
     * Besides returning the view's JSON tag, this replaces the shared jsonObject, so calling it
     * changes which app later actions target.
     */
    private JSONObject getObject(View view) {
        jsonObject = (JSONObject) view.getTag();
        return (JSONObject) view.getTag();
    }

    /**
     * The lock hint names the action the yellow key will perform, so a locked app shows "unlock"
     * and an unlocked one "lock".
     */
    private void setLockStatus() {
        AppUtils.Logs("SETLOCKST", String.valueOf(AppUtils.getAppLockStatus(AppStoreActivity.this, String.valueOf(AppUtils.getappId(jsonObject)))));
        if (AppUtils.getAppLockStatus(AppStoreActivity.this, String.valueOf(AppUtils.getappId(jsonObject)))) {
            if (isTelugu)
                txtLock.setText("అన్లాక్");
            else
                txtLock.setText(getString(R.string.unlock));
        } else {
            if (isTelugu)
                txtLock.setText("లాక్ ");
            else
                txtLock.setText(getString(R.string.lock));
        }
        logAppUpdateStatus();
    }

    private void logAppUpdateStatus() {
        if (isappUpdate()) {
            AppUtils.Logs("analyse", "DC3");
        } else {
            AppUtils.Logs("analyse", "DC4");
        }
    }

    /**
     * Saves the lock flag, then copies the preference file to external storage. On Android M and
     * later without write permission it requests code 372 and remembers the file name, and
     * onRequestPermissionsResult performs the copy once granted.
     */
    public void setAppLockState(String appId, boolean locked) {
        AppUtils.writeErrorLog("set app lock", appId + " " + locked);
        SharedPreferences.Editor editor = childLockPref.edit();
        editor.putBoolean(appId, locked);
        editor.apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 372);
                prefBackupList = new String[]{"CHILD_LOCK_PREF"};
                return;
            }
        }

        AppUtils.backupSharedPref(getApplicationContext(), "CHILD_LOCK_PREF");

    }

    /**
     * Entry for launching, installing or updating the focused app; it only acts while the grid has
     * focus and the overlay is hidden, and a locked app gets the password dialog instead.
     */
    private void launchapp_INSTALL_UPDATE() {
        if (isItemsFocused()) {
            AppUtils.Logs("isItemsFocused", "isItemsFocused");
            if (!getapplockStatus()) {
                ClickedId = getCatId(jsonObject);
                launchSocialMedia(AppStoreActivity.this, AppUtils.getpackageNAME(jsonObject), String.valueOf(jsonObject));
            } else {
                appUnlockalert();
            }
        }
    }

    /**
     * Same launch path without the lock check, used after the password has been accepted or for
     * the "directupdate" flow.
     */
    private void Direct_launchapp_INSTALL_UPDATE() {
        if (isItemsFocused()) {
            ClickedId = getCatId(jsonObject);
            launchSocialMedia(AppStoreActivity.this, AppUtils.getpackageNAME(jsonObject), String.valueOf(jsonObject));
        }
    }

    /**
     * Locks the focused app if a child-lock password exists; otherwise shows the set-password
     * dialog, which calls back here once a password has been saved.
     */
    private void setAppLock() {
        if (isItemsFocused()) {
            if (getpasswordStatus()) {
                applock(true);
            } else {
                showSetPwdAlert();
            }
        }
    }

    /**
     * Decides between reusing a downloaded APK and downloading again. The APK path is the external
     * storage root plus the app name with spaces turned into underscores, e.g. "My App" gives
     * My_App.apk. A missing file or an update always downloads; an existing file is installed
     * silently only when its size and MD5 both match the store data.
     */
    public void downloadApp(final String url, AppResponse packRes, final boolean isUpdate) {
        // The work is posted to the UI thread so file checks and task creation happen there
        // whichever thread calls in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String appname = packRes.getAppname();
                    final String appName = appname.replace(" ", "_");
                    File file = new File(Environment.getExternalStorageDirectory(), appName + ".apk");

                    if (!file.exists() || isUpdate) {
                        AppUtils.writeDebugLog("downloadApp", appName + "FILE NOT  EXISTS....");
                        downloadAppTask = new DownloadAppTask(AppStoreActivity.this, appname, isUpdate, packRes.getPackagename());
                        downloadAppTask.setAppResponse(packRes);
                        downloadAppTask.setDownloadListener(new DownloadAppTask.DownloadListener() {
                            @Override
                            public void onDownloadCompleted(AppResponse packRes, String filePath) {

                            }

                            @Override
                            public void onDownloadFailed() {
                                AppUtils.writeDebugLog("downloadApp", "FILE NOT  DOWNLOADED....");
                                // A failed download cancels the task unless it has already
                                // finished.
                                if (downloadAppTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    downloadAppTask.cancel(true);
                                }
                            }

                            @Override
                            public void onAppInstalled(AppResponse packRes, boolean result) {
                                AppUtils.writeErrorLog("onAppInstalled", "true");
                                AppUtils.showToastMessage(packRes.getAppname() + " has installed successfully", AppStoreActivity.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isNewAppInstalled = false;
                                    }
                                });
                            }
                        });
                        downloadAppTask.execute(url);
                    } else {
                        long existingSize = file.length();

                        AppUtils.writeDebugLog("downloadApp", appName + "  " + existingSize + " == " + String.valueOf(packRes.getSpacerequired()));
                        // Both checks must pass; a matching size with a different checksum, or an
                        // empty checksum, falls through to a fresh download.
                        if (existingSize == packRes.getSpacerequired() && isChecksumMatching(file, packRes.getChecksum())) {
                            showItemProgress(true);
                            AppUtils.writeDebugLog("downloadApp", appName + " FILE EXISTS....");
                            isNewAppInstalled = true;
                            // Install result comes back through onAppStateChanged, which falls
                            // back to the system installer on failure.
                            appInstaller = new SilentAppInstaller(AppStoreActivity.this, packRes, file.getAbsolutePath());
                            appInstaller.setOTA(false);
                            appInstaller.setListener(AppStoreActivity.this);
                            appInstaller.execute();
                        } else {
                            AppUtils.writeDebugLog("downloadApp", appName + "File not downloaded");
                            downloadAppTask = new DownloadAppTask(AppStoreActivity.this, appname, isUpdate, packRes.getPackagename());
                            downloadAppTask.setAppResponse(packRes);
                            downloadAppTask.setDownloadListener(new DownloadAppTask.DownloadListener() {
                                @Override
                                public void onDownloadCompleted(AppResponse packRes, String filePath) {
                                    AppUtils.writeDebugLog("downloadApp", "FILE NOT  DOWNLOADED....");
                                }

                                @Override
                                public void onDownloadFailed() {
                                    AppUtils.writeDebugLog("downloadApp", "FILE NOT  DOWNLOADED....");
                                    if (downloadAppTask.getStatus() != AsyncTask.Status.FINISHED) {
                                        downloadAppTask.cancel(true);
                                    }
                                }

                                @Override
                                public void onAppInstalled(AppResponse packRes, boolean result) {
                                    AppUtils.writeErrorLog("onAppInstalled", "true");
                                    AppUtils.showToastMessage(packRes.getAppname() + " has installed successfully", AppStoreActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isNewAppInstalled = false;
                                        }
                                    });
                                }
                            });
                            downloadAppTask.execute(url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Computes the file's MD5 in 8192-byte chunks and compares its lowercase hex form with the
     * trimmed expected value, ignoring case. An empty expected value or any read error returns
     * false, so the caller downloads again instead of reusing the file.
     */
    private boolean isChecksumMatching(File file, String expected) {
        if (TextUtils.isEmpty(expected)) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Formatter treats a negative byte as unsigned, so -1 becomes "ff" and 10 becomes
                // "0a", giving a 32-character hex string.
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the app's instructions and first instruction image in an 800 x 450 dp dialog; OK
     * dismisses it and continues with the launch, using the lock-free path when btn_clicked is
     * "directupdate". MENU closes the whole store.
     */
    private void instructionsAlert() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View views = inflater.inflate(R.layout.instruction_alert_layout, null);


            infoDialog = new Dialog(AppStoreActivity.this);
            infoDialog.setContentView(views);
            if (infoDialog.getWindow() != null) {
                infoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final TextView txt_isLaunch_app = views.findViewById(R.id.txt_launch);

            if (isTelugu)
                txt_isLaunch_app.setText(getString(R.string.launchapp_tel));
            else
                txt_isLaunch_app.setText(getString(R.string.launchapp));

            WindowManager.LayoutParams lp = infoDialog.getWindow().getAttributes();
            // Width and height are given in dp and converted to pixels for the current display
            // density.
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics());
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, getResources().getDisplayMetrics());
            lp.gravity = Gravity.CENTER;
            lp = AppUtils.setxmargin(lp, AppStoreActivity.this, isGames);
            infoDialog.getWindow().setAttributes(lp);
            infoDialog.show();

            TextView txt_title = infoDialog.findViewById(R.id.txt_title);
            String titleText = AppUtils.getAppName(jsonObject);
            if (!TextUtils.isEmpty(titleText)) {
                txt_title.setText(titleText);
            }
            TextView tv_text = infoDialog.findViewById(R.id.tv_text);
            ImageView image_view = infoDialog.findViewById(R.id.img_view_custom);
            View view1 = infoDialog.findViewById(R.id.view_1);
            String url = getInstructionImage(jsonObject);

            // With no instruction image the image view and its separator are removed so the text
            // takes the space.
            if (url.length() > 0) {
                Picasso.with(AppStoreActivity.this).load(url).placeholder(R.drawable.appstore_placeholder).error(R.drawable.appstore_error).into(image_view);
            } else {
                image_view.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }
            String instructions = getInstructions(jsonObject);
            if (!TextUtils.isEmpty(instructions)) {
                tv_text.setText(instructions);
            }

            /* Set custom action*/
            infoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (AppUtils.matchOKKeyBoxType(event.getKeyCode()) && AppUtils.KeyColor.equals(AppUtils.OK)) {
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                            if (btn_clicked.equals("directupdate")) {
                                Direct_launchapp_INSTALL_UPDATE();
                            } else {
                                launchapp_INSTALL_UPDATE();
                            }
                        }
                        if (keyCode == KeyEvent.KEYCODE_MENU) {
                            AppStoreActivity.this.finish();
                        }
                        checkMenu(keyCode);

                    }
                    // Returning false leaves the dialog's own key handling active, so BACK still
                    // closes it.
                    return false;
                }
            });
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    /**
     * True only when jsonObject has a non-empty "instructions" value.
     */
    private boolean checkInstructions() {
        return !TextUtils.isEmpty(String.valueOf(jsonObject)) && jsonObject.has("instructions") && jsonObject.optString("instructions", "").length() > 0;
    }

    private String getInstructions(JSONObject jsonObject) {
        String instructions = "";
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            instructions = jsonObject.optString("instructions", "");
        }
        return instructions;
    }

    /**
     * Returns the url of the first instructionsImages entry, or an empty string when the array is
     * missing, empty or its first entry has no fields.
     */
    private String getInstructionImage(JSONObject jsonObject) {
        String url = "";
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            JSONArray jsonArray = jsonObject.optJSONArray("instructionsImages");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject catIdsObj = jsonArray.optJSONObject(0);
                if (catIdsObj.length() > 0) {
                    url = catIdsObj.optString("url", "");
                }
            }
        }
        return url;
    }

    /**
     * Reads the id of the first categoryId entry, defaulting to 0; the launch path stores it in
     * ClickedId.
     */
    private int getCatId(JSONObject jsonObject) {
        int catId = 0;
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            JSONArray jsonArray = jsonObject.optJSONArray("categoryId");
            if (jsonArray.length() > 0) {
                JSONObject catIdsObj = jsonArray.optJSONObject(0);
                if (catIdsObj.length() > 0) {
                    catId = catIdsObj.optInt("id", 0);
                }
            }
        }
        return catId;
    }

    /**
     * Scans every category and keeps the last whose lowercased name contains "game", e.g. "Games"
     * (4) then "Mini game" (9) returns 9; -1 when none matches.
     */
    private int getGamesCatId() {
        int gamesCatId = -1;
        if (!TextUtils.isEmpty(String.valueOf(appStoresCategory))) {
            for (int i = 0; i < appStoresCategory.size(); i++) {
                if (appStoresCategory.get(i).getCatName().toLowerCase().contains("game")) {
                    gamesCatId = appStoresCategory.get(i).getCatId();
                }
            }
        }
        return gamesCatId;
    }

    /**
     * Central remote-control handling for key-down events: returning true consumes a key so focus
     * stays put, returning false leaves it to the framework's default focus search, and the colour
     * keys trigger uninstall, info, update or lock. Key-up events go straight to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsumed = true;
        AppUtils.Logs("keycode", String.valueOf(event.getKeyCode()));
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // keys are swallowed while the item progress overlay is shown
            if (relItemLay.getVisibility() != View.INVISIBLE && relItemLay.getVisibility() != View.GONE) {
                return true;
            }

            btn_clicked = "";
            switch (event.getKeyCode()) {
                // On the TERASOFT_AMLOGIC box the digit 5 stands in for the blue info key and 7
                // for the yellow lock key; on other boxes these digits are not handled.
                case KeyEvent.KEYCODE_5:
                    if (AppUtils.getBoxName().equals("TERASOFT_AMLOGIC")) {
                        showInfo();
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_7:
                    if (AppUtils.getBoxName().equals("TERASOFT_AMLOGIC")) {
                        btn_clicked = "unlock";
                        if (isItemsFocused() && appStoreItemFocused.isAppinstalled()) {
                            if (!getapplockStatus()) {
                                if (isappInstalled()) {
                                    setAppLock();
                                }
                            } else {
                                appUnlockalert();
                            }
                        }
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    // Before Lollipop the mute key only flips the flag and shows the volume UI;
                    // from Lollipop on the current level is saved and the stream set to 0, then
                    // restored on the next press.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (!volumeMuted) {
                            volumeMuted = true;
                            if (mAudioManager != null)
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                        } else {
                            volumeMuted = false;
                            if (mAudioManager != null)
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                        }
                    } else {

                        if (!volumeMuted) {
                            volumeMuted = true;
                            if (mAudioManager != null) {
                                CUR_VOLUME = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                            }
                        } else {
                            if (mAudioManager != null)
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, CUR_VOLUME, AudioManager.FLAG_SHOW_UI);
                            volumeMuted = false;
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:

                    // Ad views are reported before finishing so the count reflects the whole
                    // visit; the break leads on to the colour-key check and then the superclass.
                    sendAdNetAms();
                    finish();
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // A volume key while muted only clears the flag and adjusts by zero without
                    // UI; an unmuted press raises or lowers with the volume UI.
                    if (volumeMuted) {
                        volumeMuted = false;
                        if (mAudioManager != null)
                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
                    } else {
                        if (mAudioManager != null)
                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (volumeMuted) {
                        volumeMuted = false;
                        if (mAudioManager != null)
                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
                    } else {
                        if (mAudioManager != null)
                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isItemsFocused()) {
                        // Down is allowed only when a tile exists one row below: with 4 columns
                        // and 10 tiles, tile 5 may move (5 + 4 = 9 < 10) but tile 6 may not (10 is
                        // not below 10).
                        int focusedchild = recyclerView_Items.getFocusedChild().getId();
                        int itemscount = (int) recyclerView_Items.getFocusedChild().getTag();
                        if ((focusedchild + columnCount) < itemscount) {
                            isConsumed = false;
                        }
                        return isConsumed;
                    } else if (!isGames) {
                        AppUtils.Logs("analyse y", appStoresCategory.size() + "  " + recyclerView_Catagories.getChildCount() + "  " + ClickedItemsPosition);
                        if (recyclerView_Catagories != null && recyclerView_Catagories.hasFocus() && recyclerView_Catagories.getChildCount() > 0) {
                            // In the category list, down is allowed until the last category row is
                            // reached.
                            if (ClickedItemsPosition < (appStoresCategory.size() - 1)) {
                                isConsumed = false;
                            }
                            return isConsumed;
                        }

                    }
                // When neither branch above returns, execution continues into this case, which
                // returns false because the grid is not focused.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isItemsFocused()) {
                        int upfocused = recyclerView_Items.getFocusedChild().getId();
                        AppUtils.Logs("UPDISPATCH", String.valueOf(upfocused < (columnCount)));
                        // Up is allowed from any row but the first, e.g. with 4 columns tile 4 may
                        // move up and tile 3 may not.
                        if (upfocused >= (columnCount)) {
                            isConsumed = false;
                        }
                        return isConsumed;
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isItemsFocused()) {
                        int focusedchild = recyclerView_Items.getFocusedChild().getId();
                        // With a single tile on screen an id of 1 is treated as 0, so the tile
                        // counts as being in the first column.
                        if (recyclerView_Items.getChildCount() == 1) {
                            if (focusedchild == 1) {
                                focusedchild = 0;
                            }
                        }
                        AppUtils.Logs("DPAD_LEFT", String.valueOf(focusedchild));
                        if (focusedchild == 0 && isGames)
                            return true;
                        // Left from the first column leaves the grid: outside games mode focus
                        // goes back to the remembered category row, and in games mode the key is
                        // just consumed.
                        if ((focusedchild % columnCount) == 0) {
                            if (!isGames)
                                setManualFocusCategories();
                            return true;
                        }
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right from a category row jumps to the first tile, or is swallowed when the
                    // category is empty; returning false with no tiles leaves default handling.
                    if (recyclerView_Catagories != null && recyclerView_Catagories.hasFocus()) {
                        if (txtnoItemsCat.getVisibility() == View.VISIBLE) {
                            return true;
                        } else if (recyclerView_Items != null && recyclerView_Items.getChildCount() > 0) {
                            recyclerView_Items.getChildAt(0).requestFocus();
                            recyclerView_Items.scrollToPosition(0);
                            AppUtils.Logs("DPAD_RIGHT", String.valueOf(false));
                            return true;
                        } else {
                            return false;
                        }
                    } else if (recyclerView_Items != null && recyclerView_Items.hasFocus() && recyclerView_Items.getChildCount() > 0) {
                        AppUtils.Logs("DPAD_RIGHT_POS__", String.valueOf(ClickedPosition));
                        if (recyclerView_Items.findViewHolderForAdapterPosition(ClickedPosition) == null) {
                            return false;
                        }
                        View child = recyclerView_Items.findViewHolderForAdapterPosition(ClickedPosition).itemView;
                        if (child != null) {
                            AppUtils.Logs("DPAD_RIGHT_POS", String.valueOf(ClickedPosition).concat(" ").concat(String.valueOf(child.getTag())));
                            // Right is blocked on the last column or the last tile, e.g. with 4
                            // columns and 6 tiles, position 3 and position 5 are both blocked.
                            return (ClickedPosition % columnCount) == columnCount - 1 || ClickedPosition == (Integer) child.getTag() - 1;
                        } else {
                            return false;
                        }
                    }
                    return false;
                default:
                    break;
            }

            // The branches below read AppUtils.KeyColor after matchKeyBoxType accepts the key; any
            // accepted colour key is consumed even if no branch acts.
            if (AppUtils.matchKeyBoxType(event.getKeyCode())) {
                if (AppUtils.KeyColor.equals(AppUtils.Red)) {
                    // Red uninstalls only while its hint is visible, so system apps and
                    // uninstalled apps are left alone; a locked app asks for the password first.
                    if (linLayUninstall.getVisibility() == View.VISIBLE) {
                        btn_clicked = "uninstall";
                        if (!getapplockStatus()) {
                            if (isappInstalled()) {
                                if (linLayUninstall.getVisibility() == View.VISIBLE) {
                                    unInstallApp(AppUtils.getpackageNAME(jsonObject));
                                }
                            }
                        } else {
                            appUnlockalert();
                        }
                    }
                } else if (AppUtils.KeyColor.equals(AppUtils.Blue)) {
                    showInfo();
                } else if (AppUtils.KeyColor.equals(AppUtils.Green)) {
                    // Green runs the install or update path for installed apps, behind the
                    // password for locked ones.
                    btn_clicked = "update";
                    if (!getapplockStatus()) {
                        if (isappInstalled()) {
                            launchapp_INSTALL_UPDATE();
                        }
                    } else {
                        appUnlockalert();
                    }
                } else if (AppUtils.KeyColor.equals(AppUtils.Yellow)) {
                    // Yellow toggles the lock of an installed app: unlocked apps are locked (or a
                    // password is set first), locked ones open the password dialog with "unlock".
                    btn_clicked = "unlock";
                    if (isItemsFocused()) {
                        if (appStoreItemFocused.isAppinstalled()) {
                            if (!getapplockStatus()) {
                                if (isappInstalled()) {
                                    setAppLock();
                                }
                            } else {
                                appUnlockalert();
                            }
                        }
                    }
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends one ad record built from the per-asset view counts of the app-store slot, and nothing
     * when no ad page was selected.
     */
    private void sendAdNetAms() {
        try {
            AppUtils.writeErrorLog(LOG_TAG, "sendAdNetAms visitedAdsList  " + visitedAdsList.size());
            if (visitedAdsList.size() > 0) {
                JSONObject adAmsObject = AppUtils.getAdAmsObject(AppUtils.getAdsCountForSlot(visitedAdsList, "RES_IMG_APPSTORE_AD_SLOT", adNetResponse), getApplicationContext(), franchiseId, sessionId, cityId);
                sendAMS(amsURL, adAmsObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the lock flag, updates the focused item and redraws its tile at ClickedPosition,
     * then refreshes the lock hint label.
     */
    private void applock(boolean status) {
        setAppLockState(String.valueOf(AppUtils.getappId(jsonObject)), status);
        if (isItemsadapter()) {
            appStoreItemFocused.setAppLocked(status);
            appStoreItemAdapter.notifyItemChanged(ClickedPosition, appStoreItemFocused);
        }
        setLockStatus();
    }

    private boolean getapplockStatus() {
        return AppUtils.getAppLockStatus(AppStoreActivity.this, String.valueOf(AppUtils.getappId(jsonObject)));
    }

    /**
     * A stored password containing AppUtils.N_A counts as no password set.
     */
    private boolean getpasswordStatus() {
        return !AppUtils.getChildLockPassword(AppStoreActivity.this).contains(AppUtils.N_A);
    }

    /**
     * Shows the numeric password dialog for a locked app. Digits fill the field up to 6, BACK
     * clears the field or closes an empty dialog, and OK checks the password; on success "unlock"
     * clears the stored lock and PasswordUnlocked continues the action named by btn_clicked. The
     * listener returns true, so the dialog's own key handling never runs.
     */
    private void appUnlockalert() {
        Curr_index = 0;
        if (isItemsFocused()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(AppStoreActivity.this, R.color.transparent_color);
            LayoutInflater inflater = getLayoutInflater();
            View views = inflater.inflate(R.layout.app_unlock, null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AppUtils.Logs("event", String.valueOf(event.getKeyCode()));
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                break;
                            case KeyEvent.KEYCODE_0:
                                passwordTextassign("0");
                                break;
                            case KeyEvent.KEYCODE_1:
                                passwordTextassign("1");
                                break;
                            case KeyEvent.KEYCODE_2:
                                passwordTextassign("2");
                                break;
                            case KeyEvent.KEYCODE_3:
                                passwordTextassign("3");
                                break;
                            case KeyEvent.KEYCODE_4:
                                passwordTextassign("4");
                                break;
                            case KeyEvent.KEYCODE_5:
                                passwordTextassign("5");
                                break;
                            case KeyEvent.KEYCODE_6:
                                passwordTextassign("6");
                                break;
                            case KeyEvent.KEYCODE_7:
                                passwordTextassign("7");
                                break;
                            case KeyEvent.KEYCODE_8:
                                passwordTextassign("8");
                                break;
                            case KeyEvent.KEYCODE_9:
                                passwordTextassign("9");
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                if (edt_pwd.getText().length() > 0)
                                    edt_pwd.setText("");
                                else if (isAlertDisplay()) {
                                    alertDialog.dismiss();
                                }
                                break;
                        }

                        if (AppUtils.matchOKKeyBoxType(event.getKeyCode()) && AppUtils.KeyColor.equals(AppUtils.OK)) {
                            AppUtils.Logs("event", "KEYCODE_ENTER");
                            if (isPasswordValid() && isAlertDisplay()) {
                                alertDialog.dismiss();
                                if (btn_clicked.equals("unlock")) {
                                    // The lock flag is cleared here and again by applock(false)
                                    // inside PasswordUnlocked, which also refreshes the tile and
                                    // hint.
                                    setAppLockState(String.valueOf(appStoreItemFocused.getAppId()), false);
                                }
                                PasswordUnlocked();
                            } else {
                                // The message is hidden, set and shown again so a repeated error
                                // stays visible with its new text.
                                validation.setVisibility(View.INVISIBLE);
                                if (edt_pwd.getText().length() == 0) {
                                    validation.setText(R.string.enterinput);
                                } else if (edt_pwd.getText().length() < 4) {
                                    validation.setText(R.string.mintwochar);
                                } else {
                                    validation.setText(R.string.entervalidpwd);
                                }
                                validation.setVisibility(View.VISIBLE);
                            }
                        }
                        checkMenu(keyCode);
                    }
                    return true;
                }
            });
            builder.setView(views);
            validation = views.findViewById(R.id.txt_validpwd);

            edt_pwd = views.findViewById(R.id.edt_pwd);
            edt_pwd.setBackgroundResource(R.drawable.red_border_bg);
            alertDialog = builder.create();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, getResources().getDisplayMetrics());
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 333, getResources().getDisplayMetrics());
            lp.gravity = Gravity.CENTER;
            alertDialog.getWindow().setAttributes(lp);
            alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            alertDialog.show();
        }
    }

    private boolean isAlertDisplay() {
        return alertDialog != null && alertDialog.isShowing();
    }

    private boolean isInstructionsAlertDisplay() {
        return infoDialog != null && infoDialog.isShowing();
    }

    private boolean isSetPwdAlertDisplay() {
        return setPasswordDialog != null && setPasswordDialog.isShowing();
    }

    /**
     * Appends one digit to the active field (Curr_index 0 is the password, 1 the confirmation) and
     * shows the maximum-length message instead once the field holds 6 digits.
     */
    private void passwordTextassign(String val) {
        validation.setVisibility(View.INVISIBLE);

        if (edt_pwd != null) {
            if (Curr_index == 0) {
                if (edt_pwd.getText().length() < 6) {
                    edt_pwd.setText(edt_pwd.getText().toString().concat(val));
                } else {
                    validation.setText(R.string.maxsixchar);
                    validation.setVisibility(View.VISIBLE);
                }
            } else {
                if (edt_cnf_pwd.getText().length() < 6) {
                    edt_cnf_pwd.setText(edt_cnf_pwd.getText().toString().concat(val));
                } else {
                    validation.setText(R.string.maxsixchar);
                    validation.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Accepts only 4 to 6 digits that equal the stored child-lock password.
     */
    private boolean isPasswordValid() {
        return (edt_pwd.getText().length() > 3) && (edt_pwd.getText().length() <= 6) && isPwd_Verified(edt_pwd.getText().toString());
    }

    /**
     * Both fields must hold 4 to 6 digits and be identical; the stored password is not consulted.
     */
    private boolean isSetPasswordValid() {
        return (edt_pwd.getText().length() > 3) && (edt_pwd.getText().length() <= 6) && (edt_cnf_pwd.getText().length() > 3) && (edt_cnf_pwd.getText().length() <= 6)
                && edt_pwd.getText().toString().equals(edt_cnf_pwd.getText().toString());
    }

    /**
     * Resumes the action the password dialog was opened for; "directupdate" repeats the click
     * decision (update, instructions, launch) without the lock check.
     */
    private void PasswordUnlocked() {
        switch (btn_clicked) {
            case "unlock":
                applock(false);
                break;
            case "uninstall":
                if (linLayUninstall.getVisibility() == View.VISIBLE) {
                    unInstallApp(AppUtils.getpackageNAME(jsonObject));
                }
                break;
            case "update":
                launchapp_INSTALL_UPDATE();
                break;
            case "directupdate":
                if (isappUpdate()) {
                    Direct_launchapp_INSTALL_UPDATE();
                } else if (checkInstructions()) {
                    btn_clicked = "directupdate";
                    instructionsAlert();
                } else {
                    Direct_launchapp_INSTALL_UPDATE();
                }
                break;
        }
    }

    /**
     * Actions count as targeting a tile only when the progress overlay is GONE and the grid holds
     * focus.
     */
    private boolean isItemsFocused() {
        return relItemLay.getVisibility() == View.GONE && recyclerView_Items.hasFocus();
    }

    /**
     * Reads the flag stored on the focused item rather than asking the package manager; false when
     * nothing has been focused yet.
     */
    private boolean isappInstalled() {
        if (appStoreItemFocused != null) {
            AppUtils.Logs("isAppinstalled", String.valueOf(appStoreItemFocused.isAppinstalled()));
            return appStoreItemFocused.isAppinstalled();
        } else {
            return false;
        }
    }

    /**
     * Compares installed and store versions for the app in jsonObject, queried fresh on each call.
     */
    private boolean isappUpdate() {
        boolean isavl;
        isavl = AppUtils.checkVersion(AppUtils.getCurrentAppVersion(AppStoreActivity.this, AppUtils.getpackageNAME(jsonObject)), AppUtils.getAppVersion(jsonObject));
        AppUtils.Logs("isAppupdate", String.valueOf(isavl));
        return isavl;
    }

    /**
     * The overlay doubles as a key lock, because dispatchKeyEvent swallows keys and isItemsFocused
     * fails while it shows.
     */
    private void showItemProgress(boolean show) {
        if (show) {
            relItemLay.setVisibility(View.VISIBLE);
            progressBar_Items.setVisibility(View.VISIBLE);
        } else {
            relItemLay.setVisibility(View.GONE);
            progressBar_Items.setVisibility(View.GONE);

        }
    }

    public boolean isPwd_Verified(String pwd) {
        return AppUtils.getChildLockPassword(AppStoreActivity.this).equals(pwd);
    }

    /**
     * Fills the info dialog: the Telugu title from regionalText when in Telugu mode, the details
     * text, the first image in both image views, and one text view per permission description.
     */
    private void populateAttributes(JSONObject jsonObject) {
        try {

            if (jsonObject.length() > 0) {
                String title = jsonObject.getString("appname");
                String des = jsonObject.getString("details");
                icondescription.setText("     ".concat(des));
                try {
                    // The first TELUGU entry's refTypeValue replaces the title; any parse error
                    // falls back to appname.
                    if (isTelugu && !jsonObject.isNull("regionalText")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("regionalText");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject regObj = jsonArray.getJSONObject(i);
                            if (regObj.getString("languageCode").equals("TELUGU")) {
                                title = regObj.getString("refTypeValue");
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    title = jsonObject.getString("appname");
                }
                // Html.fromHtml renders markup and entities in the title instead of showing them
                // literally.
                appname.setText(Html.fromHtml(title));

                String url = getImgURL(jsonObject);
                if (!url.equals("")) {
                    Picasso.with(AppStoreActivity.this).load(url).error(R.drawable.appstore_error).placeholder(R.drawable.appstore_placeholder).into(appicon);
                    Picasso.with(AppStoreActivity.this).load(url).error(R.drawable.appstore_error).placeholder(R.drawable.appstore_placeholder).into(iconfullimage);
                } else {
                    appicon.setImageResource(R.drawable.appstore_placeholder);
                    iconfullimage.setImageResource(R.drawable.appstore_placeholder);
                }

                // The large image uses the unscaled tile size, with the 10 dimension on three
                // sides and the 70 dimension at the bottom.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getDyanmicwidth(), getDyanmicheight(getDyanmicwidth()));
                params.setMargins(getResources().getDimensionPixelOffset(R.dimen.dimen_10), getResources().getDimensionPixelOffset(R.dimen.dimen_10), getResources().getDimensionPixelOffset(R.dimen.dimen_10), getResources().getDimensionPixelOffset(R.dimen.dimen_70));
                iconfullimage.setLayoutParams(params);

                JSONArray permissionsArray = jsonObject.optJSONArray("permissions");
                if (permissionsArray.length() > 0) {
                    for (int i = 0; i < permissionsArray.length(); i++) {
                        try {
                            JSONObject p = permissionsArray.getJSONObject(i);
                            if (p.has("description")) {
                                String pText = p.getString("description");
                                TextView textView = new TextView(AppStoreActivity.this);
                                textView.setSingleLine(false);
                                textView.setEllipsize(TextUtils.TruncateAt.END);
                                textView.setTextColor(getResources().getColor(R.color.white));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.tSize_AppStore_18);
                                textView.setText(pText);
                                permissions.addView(textView);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the 800 x 420 dp info dialog for the focused app; inside it OK repeats the click
     * decision and the blue key closes it. The dialog views are stored in fields before
     * populateAttributes, which writes into them.
     */
    private void showInfo() {
        try {
            if (isItemsFocused()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppStoreActivity.this, R.color.transparent_color);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (AppUtils.matchOKKeyBoxType(event.getKeyCode()) && AppUtils.KeyColor.equals(AppUtils.OK)) {
                                alertDialog.dismiss();
                                if (isappInstalled()) {
                                    if (!getapplockStatus()) {
                                        if (isappUpdate()) {
                                            launchapp_INSTALL_UPDATE();
                                        } else if (checkInstructions()) {
                                            instructionsAlert();
                                        } else {
                                            launchapp_INSTALL_UPDATE();
                                        }
                                    } else {
                                        btn_clicked = "directupdate";
                                        appUnlockalert();
                                    }
                                } else {
                                    launchapp_INSTALL_UPDATE();
                                }
                            }
                            if (AppUtils.matchKeyBoxType(event.getKeyCode()) && AppUtils.KeyColor.equals(AppUtils.Blue)) {
                                alertDialog.dismiss();
                            }
                            checkMenu(keyCode);
                        }
                        return false;
                    }
                });

                LayoutInflater inflater = getLayoutInflater();
                View views = inflater.inflate(R.layout.info_dialog_store, null);
                builder.setView(views);
                appicon = views.findViewById(R.id.iconimage);
                iconfullimage = views.findViewById(R.id.iconfullimage);
                icondescription = views.findViewById(R.id.icondescription);
                permissions = views.findViewById(R.id.permissions);
                appname = views.findViewById(R.id.iconname);
                populateAttributes(jsonObject);

                TextView txt_isLaunch_app = views.findViewById(R.id.txt_launch);
                if (!AppUtils.isPackageInstalled(AppStoreActivity.this, AppUtils.getpackageNAME(jsonObject))) {
                    if (isTelugu)
                        txt_isLaunch_app.setText(getString(R.string.downloadapp_tel));
                    else
                        txt_isLaunch_app.setText(getString(R.string.downloadapp));
                } else {
                    if (isTelugu)
                        txt_isLaunch_app.setText(getString(R.string.launchapp_tel));
                    else
                        txt_isLaunch_app.setText(getString(R.string.launchapp));
                }

                alertDialog = builder.create();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics());
                lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, getResources().getDisplayMetrics());
                lp.gravity = Gravity.CENTER;
                lp = AppUtils.setxmargin(lp, AppStoreActivity.this, isGames);
                alertDialog.getWindow().setAttributes(lp);
                alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the url of the first non-null entry in "images", or an empty string when there is
     * none.
     */
    private String getImgURL(JSONObject jsonObject) {
        String url = "";
        JSONArray jsonArray = jsonObject.optJSONArray("images");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject imgObj = jsonArray.optJSONObject(i);
                if (imgObj != null) {
                    url = imgObj.optString("url");
                    return url;
                }
            }
        }
        return url;
    }

    /**
     * Depends on AppUtils.width, set in setItemsAdapter, and on columnCount, so its result changes
     * when games mode widens the grid.
     */
    private int getDyanmicwidth() {
        return AppUtils.dynamicwidth(AppStoreActivity.this, AppUtils.width, columnCount, R.dimen.dimen_5);
    }

    private int getDyanmicheight(int dwidth) {
        return AppUtils.dynamicheight(dwidth);
    }

    private boolean isItemsadapter() {
        return appStoreItemAdapter != null && appStoreItemFocused != null;
    }

    /**
     * Gives focus back to the remembered category row; findViewHolderForAdapterPosition is null
     * when that row is not laid out, and then nothing happens.
     */
    private void setManualFocusCategories() {
        AppUtils.Logs("ClickedPositionCat", String.valueOf(ClickedItemsPosition));

        if (recyclerView_Catagories != null && recyclerView_Catagories.getChildCount() > 0 && recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition) != null) {
            View childView = recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition).itemView;
            childView.requestFocus();
            recyclerView_Catagories.scrollToPosition(ClickedItemsPosition);
        } else if (recyclerView_Catagories != null && recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition) != null) {
            View view = recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition).itemView;
            if (view != null) {
                view.requestFocus();
                recyclerView_Catagories.scrollToPosition(ClickedItemsPosition);
            }
        }
    }

    /**
     * Focuses the first attached category row, which is the "my apps" row when the list is
     * scrolled to the top; a focus callback for that row then reloads the grid.
     */
    private void setManualCatagoriesFocus() {
        if (recyclerView_Catagories != null && recyclerView_Catagories.getChildCount() > 0) {
            AppUtils.Logs("analyse", "setManualCatagoriesFocus");
            recyclerView_Catagories.getChildAt(0).requestFocus();
        }
    }

    private void scrollToItem(int Position) {
        if (recyclerView_Items != null && recyclerView_Items.getChildCount() > 0) {
            recyclerView_Items.smoothScrollToPosition(Position);
        }
    }

    /**
     * Styles the remembered category title: true (categories focused) resets it to the plain white
     * size, false (tiles focused) highlights it to mark which category the grid shows. It also
     * stores the title view that PackageUpdateReceiver reads to tell whether "my apps" is current.
     */
    private void setManualcolorCategories(boolean isclicked) {
        View view;
        if (recyclerView_Catagories != null && recyclerView_Catagories.getChildCount() > 0) {

            AppUtils.Logs("ClickedPositionssss", String.valueOf(ClickedItemsPosition));
            recyclerView_Catagories.scrollToPosition(ClickedItemsPosition);
            if (recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition) != null) {
                view = recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition).itemView;
                if (view != null) {
                    categoryTitleView = view.findViewById(R.id.Txt_Title);
                    AppUtils.Logs("ClickedPositiont", categoryTitleView.getText().toString());
                    if (isclicked) {
                        categoryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (AppUtils.tSize_AppStore_UnHighLighted));
                        categoryTitleView.setTextColor(ContextCompat.getColor(this, R.color.white));

                    } else {
                        categoryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (AppUtils.tSize_AppStore_HighLighted));
                        categoryTitleView.setTextColor(ContextCompat.getColor(this, R.color.connectivity_dialog_header));
                    }
                } else {
                    if (recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition) != null) {
                        view = recyclerView_Catagories.findViewHolderForAdapterPosition(ClickedItemsPosition).itemView;

                        TextView txtView = view.findViewById(R.id.Txt_Title);
                        AppUtils.Logs("ClickedPositiont11", txtView.getText().toString());
                        AppUtils.Logs("analyse", "scrollToPosition5".concat(String.valueOf(ClickedItemsPosition)));
                        if (isclicked) {
                            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (AppUtils.tSize_AppStore_UnHighLighted));
                            txtView.setTextColor(ContextCompat.getColor(this, R.color.white));
                        } else {
                            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (AppUtils.tSize_AppStore_HighLighted));
                            txtView.setTextColor(ContextCompat.getColor(this, R.color.connectivity_dialog_header));
                        }
                    }
                }
            }
        }
    }

    /**
     * Silent install result: success toasts and clears isNewAppInstalled on the UI thread; failure
     * hands the downloaded APK to the system installer.
     */
    @Override
    public void onAppStateChanged(boolean appState, AppResponse appresObj, String apkFilePath) {
        try {
            if (appState) {
                AppUtils.writeErrorLog("silent INSTALL", appresObj.getAppname() + " has installed successfully");
                AppUtils.showToastMessage(appresObj.getAppname() + " has installed successfully", AppStoreActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isNewAppInstalled = false;
                    }
                });

            } else {
                AppUtils.writeErrorLog("silent INSTALL", appresObj.getAppname() + " failed to install " + apkFilePath);
                try {
                    startInstallIntent(AppStoreActivity.this.getApplicationContext(), new File(apkFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system installer for the APK with request code 2; onActivityResult hides the
     * overlay unless the result is RESULT_OK, and a completed install is handled by onResume or
     * the package receiver.
     */
    private void startInstallIntent(Context context, File filePath) {
        try {
            Intent installIntent;
            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(filePath),
                    "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showItemProgress(true);
            startActivityForResult(installIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the footer labels with hard-coded Telugu text in Telugu mode; the OK and lock
     * labels depend on the app in jsonObject.
     */
    private void setTeluguFonts(boolean isTelugu) {
        if (isTelugu) {
            if (!TextUtils.isEmpty(String.valueOf(jsonObject))) {
                if (AppUtils.isPackageInstalled(AppStoreActivity.this, AppUtils.getpackageNAME(jsonObject))) {
                    textOK = "లాంచ్ యాప్";
                } else {
                    textOK = "డౌన్లోడ్ యాప్";
                }
            }
            if (!TextUtils.isEmpty(String.valueOf(jsonObject))) {
                if (getapplockStatus()) {
                    textLock = "లాక్ ";
                } else {
                    textLock = "అన్లాక్ ";
                }
            }
            textViewMenu.setText(getString(R.string.menu_tel));
            textviewMusicBack.setText("బ్యాక్");
            textviewMusicNavigate.setText("నావిగేట్");
            textviewOk.setText(textOK);
            textviewInfo.setText("ఇన్ఫో");
            txtupdate.setText("అప్డేట్ ");
            txtuninstall.setText("అన్ఇన్స్టాల్");
            txtLock.setText(textLock);
        }
    }

    /**
     * Labels the OK hint as launch for installed apps and download otherwise, in the chosen
     * language.
     */
    private void setTextviewOk() {
        try {
            if (isappInstalled()) {
                if (isTelugu) {
                    textOK = "లాంచ్ యాప్";
                    textviewOk.setText(textOK);
                } else {
                    textviewOk.setText(getString(R.string.launchapp));
                }
            } else {
                if (isTelugu) {
                    textOK = "డౌన్లోడ్ యాప్";
                    textviewOk.setText(textOK);
                } else {
                    textviewOk.setText(getString(R.string.downloadapp));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch path for a tile. An installed app with a newer store version is downloaded as an
     * update and one missing from the device is downloaded and installed. Otherwise pre-roll video
     * campaigns are read from the database, and the app starts directly when offline or no
     * app-store ad URL is found, or after the ad plays.
     */
    public void launchSocialMedia(Context context, String packagename, String appJson) {
        AppUtils.writeDebugLog("launchSocialMedia", packagename + " " + appJson);
        try {
            if (AppUtils.isPackageInstalled(context, packagename)) {
                if (isappUpdate()) {
                    downloadAndInstall("", appJson, true);
                } else {

                    appAmsObj = new Gson().fromJson(appJson, AppResponse.class);
                    AppUtils.writeDebugLog("launchSocialMedia", " isSendSubscriberCode " + appAmsObj.isSendSubscriberCode());

                    AppUtils.writeDebugLog("launchSocialMedia", " APP_STORE_ADS_ENABLED " + true + " ");
                    // The query fills videoAdCampaigns with PRE_ROLL campaigns; the completion
                    // runnable then chooses the ad for the APPSTORE placement.
                    DBQueryTask dbQueryTask = new DBQueryTask();
                    dbQueryTask.setRunnable(new Runnable() {
                        @Override
                        public void run() {
                            videoAdCampaigns.clear();
                            videoAdCampaigns.addAll(channelMetaDataDB.videoAdCampaignDao().getVideoCampaignDetailsOfType("PRE_ROLL"));
                        }
                    });
                    dbQueryTask.setCompleteRunnable(() -> {
                        VideoAdCampaign videoAdCampaign = AppUtils.getVideoAdUrl(0, videoAdCampaigns, "APPSTORE");
                        String videoAdURl = videoAdCampaign.getVideoAdUrl();

                        AppUtils.writeErrorLog("Appstore", " videoAdURl " + videoAdURl);
                        try {
                            if (NetworkUtil.getConnectivityStatus(AppStoreActivity.this) == NetworkUtil.TYPE_NOT_CONNECTED ||
                                    videoAdURl == null || videoAdURl.isEmpty()) {
                                launchSocialMediaAfterAd("", false);
                            } else {
                                sendVideoAdNetAms(videoAdCampaign);
                                launchSocialMediaAfterAd(videoAdURl, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            launchSocialMediaAfterAd("", false);
                        }
                    });

                    // Runs on the AsyncTask thread pool instead of the default serial executor, so
                    // it does not wait behind other queued tasks.
                    dbQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }

            } else {
                downloadAndInstall("", appJson, false);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one video ad play as a single record inside an "ams" array, with all four timestamps
     * set to the same moment and the launched app's id as contentId.
     */
    private void sendVideoAdNetAms(VideoAdCampaign videoAdCampaign) {
        try {
            JSONObject ams = new JSONObject();
            ams.put("seqNo", ++amsSeqNo);
            ams.put("command", "VIDEO_ADNET");
            ams.put("subject", videoAdCampaign.getVideoAdId());
            ams.put("count", 1);
            ams.put("franchiseId", franchiseId);
            ams.put("sessionId", getSessionId());
            ams.put("action", "PLAYSTOP");
            ams.put("stb", Utils.getMACAddress("eth0"));
            ams.put("initiatiatingApp", 2);
            ams.put("ipAddress", getIpAddress());
            ams.put("subDeviceType", "STB");
            ams.put("subDeviceOS", getOSVersion());
            ams.put("playPauseCount", 0);
            ams.put("offset", 0);
            ams.put("build", getFirmwareVersion());
            ams.put("info", "Product Release v" + getAppVersion());
            long now = System.currentTimeMillis();
            ams.put("dateTime", now);
            ams.put("startDateTime", now);
            ams.put("endDateTime", now);
            ams.put("createdDate", now);
            ams.put("campaignId", videoAdCampaign.getCampaignId());
            ams.put("contentId", appAmsObj.getAppid());
            ams.put("contentType", "APPSTORE");

            JSONArray arr = new JSONArray();
            arr.put(ams);

            JSONObject finalObj = new JSONObject();
            finalObj.put("ams", arr);
            sendAMS(amsURL, finalObj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a download after recording the expected checksum in its own preference file and
     * backing that file up. On Android M and later without storage permission it stores the JSON
     * and update flag and requests code 375, and onRequestPermissionsResult calls back here once
     * granted.
     */
    public void downloadAndInstall(String appImgUrl, String appJson, boolean isUpdate) {
        try {
            AppResponse packRes = new Gson().fromJson(appJson, AppResponse.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!AppUtils.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    pendingAppJson = appJson;
                    pendingIsUpdate = isUpdate;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 375);
                    return;
                }
            }

            String downloadPath = packRes.getDownloadpath();
            AppUtils.writeErrorLog("Download Url", downloadPath);
            // Spaces are encoded for the URL, e.g. ".../my app.apk" becomes ".../my%20app.apk".
            downloadPath = downloadPath.replace(" ", "%20");
            AppUtils.writeDebugLog("Download Url", downloadPath);
            isAppDownloading = true;
            AppUtils.writeErrorLog("Check sum", packRes.getChecksum() + " ");
            SharedPreferences checkSum = getSharedPreferences("APPSTORE_CHECK_SUM_UTILS", MODE_PRIVATE);
            SharedPreferences.Editor editor = checkSum.edit();
            editor.putString("APPSTORE_MD5_SUM", packRes.getChecksum());
            editor.apply();

            AppUtils.backupSharedPref(getApplicationContext(), "APPSTORE_CHECK_SUM_UTILS");

            downloadApp(downloadPath, packRes, isUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an APPSTORE usage record for the launched app. PLAYSTART stores the start time and
     * sends; PLAYSTOP adds endDateTime and is dropped when the time since the stored start is
     * below minimumPlaybackAMSDuration. Any exception, such as an empty category list, sends
     * nothing.
     */
    void sendAppAms(String action) {
        try {
            if (appAmsObj == null) {
                AppUtils.writeErrorLog("AMS", "send appAMS obj null");
                return;
            }
            JSONObject finalAms = new JSONObject();
            JSONObject ams = new JSONObject();

            if (action.equals("PLAYSTOP")) {
                long now = System.currentTimeMillis();
                ams.put("endDateTime", now);
            } else {
                setAppStartTime("APPSTORE_" + appAmsObj.getAppid());

            }
            // For PLAYSTART the start time was just stored, so the duration is about zero; it only
            // matters for PLAYSTOP.
            long duration = AppUtils.getDuration(getAppStartTime("APPSTORE_" + appAmsObj.getAppid()), System.currentTimeMillis());

            ams.put("amsSeqNo", ++amsSeqNo);
            ams.put("command", "APPSTORE");
            ams.put("subject", appAmsObj.getAppid());
            ams.put("action", action);
            ams.put("franchiseId", franchiseId);
            ams.put("sessionId", getSessionId());
            ams.put("districtId", getCityId());
            ams.put("ipAddress", getIpAddress());
            ams.put("initiatiatingApp", 2);
            ams.put("startDateTime", getAppStartTime("APPSTORE_" + appAmsObj.getAppid()));
            ams.put("dateTime", System.currentTimeMillis());
            ams.put("stb", getMACAddress());
            ams.put("playPauseCount", 0);
            ams.put("offset", 0);
            ams.put("createdDate", getAppStartTime("APPSTORE_" + appAmsObj.getAppid()));
            ams.put("subDeviceType", "STB");
            ams.put("subDeviceOS", getOSVersion());
            ams.put("info", "Product Release v" + getAppVersion());
            ams.put("build", getFirmwareVersion());

            finalAms.put("ams", ams);
            // Added after ams was placed in finalAms, yet still sent, because finalAms holds the
            // same JSONObject.
            ams.put("catId", appAmsObj.getCategoryId().get(0).getId());

            AppUtils.writeErrorLog("AMS", " duration " + minimumPlaybackAMSDuration + " duration " + duration);
            if (action.equals("PLAYSTOP")) {
                if (duration < minimumPlaybackAMSDuration) {
                    AppUtils.writeErrorLog("AMS", "App minimum duration " + minimumPlaybackAMSDuration + " duration " + duration);
                    return;
                }
            }
            sendAMS(amsURL, finalAms.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a message to an AMS URL of the form host:port, split on ':' into host and port, e.g.
     * "host:5000"; a null or empty URL, or any value that does not split into exactly two parts,
     * sends nothing.
     */
    public void sendAMS(String amsUrl, String message) {
        AppUtils.writeErrorLog(LOG_TAG, amsUrl + " Message " + message);
        String[] url;
        if (amsUrl == null)
            return;
        else if (amsUrl.isEmpty()) {
            return;
        }
        try {
            url = amsUrl.split(":");
            if (url.length == 2) {
                AMSSendTask task = new AMSSendTask();
                // Uses the thread pool so the send does not queue behind other serial AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url[0], url[1], message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Full reload after an app-list change: dialogs close, hints hide, both caches are cleared and
     * categories are fetched again. It waits while the progress overlay shows;
     * PackageUpdateReceiver hides the overlay and then calls here again, so a pending reload runs
     * after the install finishes.
     */
    private void updateReset() {
        AppUtils.Logs("updateReset", "updateReset");
        if (isAppStoreUpdate && relItemLay.getVisibility() != View.VISIBLE) {

            if (isAlertDisplay()) {
                alertDialog.dismiss();
            }
            if (isSetPwdAlertDisplay()) {
                setPasswordDialog.dismiss();
            }
            if (isInstructionsAlertDisplay()) {
                infoDialog.dismiss();
            }
            linLayUninstall.setVisibility(View.GONE);
            linLayLock.setVisibility(View.GONE);
            linLayUpdate.setVisibility(View.GONE);
            linLayInfo.setVisibility(View.GONE);
            linlaySelect.setVisibility(View.GONE);

            AppUtils.saveDataToPref("APPSTORE_ITEMS", "", AppStoreActivity.this);
            AppUtils.saveDataToPref("APPSTORE_CATEGORIES", "", AppStoreActivity.this);

            appStoreItemsLayout.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            getDataCalls();
        }
    }

    private void updateCategories() {
        AppUtils.Logs("adapter", "adapter" + ClickedId);
        refreshCategoryItems(ClickedId, false, false);
    }

    /**
     * Back from a launched app, the PLAYSTOP record is sent; if the current package now exists the
     * overlay is hidden, which covers installs that finished while another screen was on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (socialAppLaunched) {
                sendAppAms("PLAYSTOP");
                socialAppLaunched = false;
            }
            if (jsonObject != null) {
                if (!TextUtils.isEmpty(String.valueOf(jsonObject))) {
                    AppUtils.Logs("jsonObject", String.valueOf(jsonObject));
                    if (recyclerView_Catagories != null && AppUtils.isPackageExisted(AppStoreActivity.this, AppUtils.getpackageNAME(jsonObject))) {
                        showItemProgress(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the "package_update" broadcast whose RESULT extra carries the system package action.
     * After a removal the lock flag is cleared and the grid is refreshed (through the category
     * focus on "my apps", otherwise in place); after an install the focused tile's flags and hints
     * are refreshed. The overlay is always hidden first so a pending updateReset can run.
     */
    public class PackageUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppUtils.Logs("Action: ", intent.getAction() + "");
                showItemProgress(false);

                if (!TextUtils.isEmpty(intent.getStringExtra("RESULT"))) {
                    String value = intent.getStringExtra("RESULT");
                    if (value.length() > 0) {
                        if (value.equals("android.intent.action.PACKAGE_REMOVED")) {
                            if (appStoreItemFocused != null) {
                                setAppLockState(String.valueOf(appStoreItemFocused.getAppId()), false);
                            }
                            if (isItemsadapter()) {
                                if (categoryTitleView != null && !TextUtils.isEmpty(categoryTitleView.getText().toString())) {
                                    if (categoryTitleView.getText().toString().equals(getString(R.string.all_cat))) {
                                        AppUtils.Logs("analyse", "onRecieveREMOVED");
                                        // Focusing the first category triggers itemFocused, which
                                        // rebuilds "my apps" without the removed app; the flag
                                        // keeps the color-key hints from changing during that
                                        // rebuild.
                                        isManualAppsRefresh = true;
                                        setManualCatagoriesFocus();
                                    } else {
                                        PackageRemoved(context);
                                    }
                                } else {
                                    PackageRemoved(context);
                                }
                            }
                        } else if (value.equals("android.intent.action.PACKAGE_ADDED")) {
                            if (isItemsadapter()) {
                                appStoreItemFocused.setAppLocked(getapplockStatus());
                                appStoreItemFocused.setAppUpdateAvialble(isappUpdate());
                                appStoreItemFocused.setAppinstalled(AppUtils.isPackageInstalled(context, AppUtils.getpackageNAME(jsonObject)));
                                appStoreItemAdapter.notifyItemChanged(ClickedPosition, appStoreItemFocused);
                                displayColorKeys(1);
                            }
                        }
                    }
                }
                updateCategories();
                updateReset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies broadcast updates: new ad data reloads the pager, a background update changes the
     * theme, district ad data is reparsed (null on failure), and network changes toggle the
     * offline icon.
     */
    public class AdNetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.Logs("AdNetReciever", "AdNetReciever");
            // Objects.equals exists from API 19, so these checks are limited to KitKat and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Objects.equals(intent.getAction(), "ACTION_AD_UPDATE")) {
                    if (intent.hasExtra("AD_NET_RESPONSE")) {
                        adNetResponse = intent.getExtras().getString("AD_NET_RESPONSE", "NOT_AVAILABLE");
                    }
                    AppUtils.Logs("adnet", "loadAdnet3");
                    loadAdnet();
                } else if (Objects.equals(intent.getAction(), "APP_BG_UPDATE")) {
                    appBgUrl = intent.getStringExtra("APP_BG_URL");
                    themeRes = intent.getStringExtra("APP_THEME_RES");
                    changeBackground(intent.getStringExtra("APP_BG_URL"));
                } else if (Objects.equals(intent.getAction(), "ACTION_DISTRICT_WISE_ADS_UPDATE")) {
                    try {
                        districtWiseAdsResponse = null;
                        if (intent.hasExtra("DISTRICT_WISE_ADS_RESPONSE")) {
                            String districtWiseAdsResponseString = intent.getStringExtra("DISTRICT_WISE_ADS_RESPONSE");
                            AppUtils.writeErrorLog(LOG_TAG, "DISTRICT_WISE_ADS_RESPONSE " + districtWiseAdsResponseString);
                            districtWiseAdsResponse = new Gson().fromJson(districtWiseAdsResponseString, DistrictWiseAdsResponse.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        districtWiseAdsResponse = null;
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Objects.equals(intent.getAction(), "NETWORK_UPDATE_ACTION")) {
                    AppUtils.Logs("AdNetReciever", " NETWORK_UPDATE_ACTION ");
                    if (NetworkUtil.getConnectivityStatus(AppStoreActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED) {
                        img_network.setVisibility(View.GONE);
                    } else {
                        img_network.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    /**
     * While online the focused tile is updated in place; when the offline icon is visible the
     * whole grid is rebuilt from the cached app JSON instead.
     */
    private void PackageRemoved(Context context) {
        if (img_network.getVisibility() != View.VISIBLE) {
            appStoreItemFocused.setAppLocked(getapplockStatus());
            appStoreItemFocused.setAppUpdateAvialble(isappUpdate());
            appStoreItemFocused.setAppinstalled(AppUtils.isPackageInstalled(context, AppUtils.getpackageNAME(jsonObject)));
            appStoreItemAdapter.notifyItemChanged(ClickedPosition, appStoreItemFocused);
            displayColorKeys(2);
        } else {
            try {
                AppUtils.Logs(LOG_TAG, "1Apps store list not null and shared preferences");
                fetchItems(new JSONArray(AppUtils.getDataFromPref("APPSTORE_ITEMS", AppStoreActivity.this)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Closes the store when the subscriber becomes inactive and marks an app-list change for a
     * full reload.
     */
    BroadcastReceiver subscriberInactiveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppUtils.writeErrorLog("Appstore", " subscriberInactiveBroadcastReceiver ");
                switch (intent.getAction()) {
                    case "ACTION_SUBSCRIBER_INACTIVE":
                        AppStoreActivity.this.finish();
                        break;
                    case "ACTION_APP_LIST_CHANGED":
                        AppUtils.showToastMessage("App update", context);
                        AppUtils.writeErrorLog("Appstore", " subscriberInactiveBroadcastReceiver appstore update");
                        isAppStoreUpdate = true;
                        updateReset();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The catch covers a receiver that was never registered or already removed, which would
     * otherwise throw.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(packageUpdateReceiver);
            unregisterReceiver(adNetReceiver);
            unregisterReceiver(subscriberInactiveBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 2 is the system installer, code 19 the pre-roll ad; the app is launched only when the
     * ad activity returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                showItemProgress(false);
            }
        } else if (requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                launchSocialMediaAfterAd("", false);
            }
        }
    }

    /**
     * Without an ad, launches the app: a deep-link-enabled app whose package name contains
     * "youtube" opens the district's video when one exists, other apps open through their launch
     * intent with the subscriber code when requested. socialAppLaunched is set first so onResume
     * reports PLAYSTOP, and a failure retries the plain launch. With an ad, the ad activity runs
     * first under request code 19.
     */
    private void launchSocialMediaAfterAd(String videoAdCampaignURl, boolean isAd) {
        if (!isAd) {
            try {
                String youtubeVideoID = AppUtils.getVideoIdForDistrict(districtWiseAdsResponse, cityId);
                AppUtils.writeDebugLog("launchSocialMedia", " YOUTUBE_DEEP_LINK_ENABLED " + appAmsObj.isDeepLinkEnabled() + " districtWiseAdsResponse " + youtubeVideoID);

                if (appAmsObj.isDeepLinkEnabled() && !youtubeVideoID.isEmpty() && appAmsObj.getPackagename().toLowerCase().contains("youtube")) {
                    launchYoutubeVideo(youtubeVideoID);
                } else {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(appAmsObj.getPackagename());
                    if (intent != null) {
                        if (appAmsObj.isSendSubscriberCode()) {
                            intent.putExtra("subscriberCode", subscriberCode);
                        }
                    }
                    socialAppLaunched = true;
                    startActivity(intent);
                    sendAppAms("PLAYSTART");
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    Intent intent = getPackageManager().getLaunchIntentForPackage(appAmsObj.getPackagename());
                    if (intent != null) {
                        if (appAmsObj.isSendSubscriberCode()) {
                            intent.putExtra("subscriberCode", subscriberCode);
                        }
                    }
                    socialAppLaunched = true;
                    startActivity(intent);
                    sendAppAms("PLAYSTART");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                Intent intent = new Intent(AppStoreActivity.this, AdsPlaybackActivity.class);
                intent.putExtra("APPSTORE_VIDEO_AD_URL", videoAdCampaignURl);
                startActivityForResult(intent, 19);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void launchYoutubeVideo(String youtubeVideoId) {
        try {
            AppUtils.writeErrorLog("launchYoutubeVideo", youtubeVideoId);
            AppUtils.writeDebugLog("launchSocialMedia", " isSendSubscriberCode " + appAmsObj.isSendSubscriberCode());
            // Builds a vnd.youtube: URI, e.g. id "abc" gives "vnd.youtube:abc".
            Intent app_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeVideoId));

            if (appAmsObj.isSendSubscriberCode()) {
                app_intent.putExtra("subscriberCode", subscriberCode);
            }

            socialAppLaunched = true;
            startActivity(app_intent);
            sendAppAms("PLAYSTART");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMACAddress() {
        return macAddress;
    }

    public String getOSVersion() {
        return AppUtils.getOSVersion();
    }

    /**
     * Returns this package's versionName, or an empty string when the lookup fails.
     */
    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getFirmwareVersion() {
        return Build.DISPLAY;
    }

    public String getIpAddress() {
        AppUtils.writeErrorLog("getip", Utils.getIPAddress(true));
        return Utils.getIPAddress(true);
    }

    /**
     * Falls back to the current time when no start was stored, so a PLAYSTOP without a matching
     * PLAYSTART measures a duration of about zero.
     */
    private long getAppStartTime(String appId) {

        appStorePref = getSharedPreferences("APPSTORE_PREF", MODE_PRIVATE);
        AppUtils.writeErrorLog(appId, appStorePref.getLong(appId, new Date().getTime()) + "");

        return appStorePref.getLong(appId, new Date().getTime());
    }

    /**
     * Stores the start time under the given key in APPSTORE_PREF; the key is "APPSTORE_" plus the
     * app id.
     */
    private void setAppStartTime(String appId) {
        try {
            appStorePref = getSharedPreferences("APPSTORE_PREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = appStorePref.edit();
            editor.putLong(appId, System.currentTimeMillis());
            editor.apply();

            AppUtils.writeErrorLog(appId, appStorePref.getLong(appId, new Date().getTime()) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A repeat launch carrying APP_STORE_UPDATED true triggers the same full reload as an app-list
     * change broadcast.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isUpdated = false;
        if (intent != null) {
            isUpdated = intent.getBooleanExtra("APP_STORE_UPDATED", false);
        }
        AppUtils.writeDebugLog("onNewIntent", isUpdated + " ");
        if (isUpdated) {
            isAppStoreUpdate = true;
            updateReset();
        }
    }

    public void setAmsURL(String amsURL) {
        this.amsURL = amsURL;
    }

    /**
     * Applies a downloaded background image to the main layout and clears the header, list and
     * footer backgrounds so it shows through. A missing path or theme, an invalid theme, a missing
     * file or a decode error restores the defaults; without storage permission on Android M and
     * later it also requests code 17, whose grant retries with appBgUrl.
     */
    private void changeBackground(String filePath) {
        try {
            AppUtils.writeErrorLog(LOG_TAG, " change Background " + filePath);

            if (filePath.equals("NOT_AVAILABLE") || themeRes.equals("NOT_AVAILABLE")) {
                AppUtils.writeErrorLog(LOG_TAG, " change Background failed no data available or theme res null ");
                restoreDefaultBG();
                return;
            }
            if (!AppUtils.isValidTheme(themeRes)) {
                restoreDefaultBG();
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!AppUtils.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    restoreDefaultBG();
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
                    return;
                }
            }
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    mainLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                    mainLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                    headerLayout.setBackground(null);
                    appStoreItemsLayout.setBackground(null);
                    footerLayout.setBackground(null);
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

    /**
     * Default look: plain background colour for the main and list areas and the strip drawables
     * for header and footer.
     */
    public void restoreDefaultBG() {
        try {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.appstore_bg_color));
            headerLayout.setBackgroundResource(R.drawable.header_strip);
            appStoreItemsLayout.setBackgroundColor(getResources().getColor(R.color.appstore_bg_color));
            footerLayout.setBackgroundResource(R.drawable.footer_strip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Games mode shows no categories, so the grid takes an extra column; the count is derived from
     * AppUtils.columncon each time, e.g. 4 becomes 5, and repeated calls do not keep growing it.
     */
    private void hideCategoriesList() {
        recyclerView_Catagories.setVisibility(View.GONE);
        columnCount = AppUtils.columncon + 1;
    }

    /**
     * Tile callback used in games mode: it makes the tile the current selection like the tile
     * branch of itemFocused, without checking which list has focus, and in games mode reveals the
     * layout via displayData(true).
     */
    @Override
    public void isGame(View view) {
        ClickedPosition = view.getId();
        ImageView imageView = view.findViewById(R.id.img_update);
        appStoreItemFocused = (AppStoreItem) imageView.getTag(R.string.TAG);
        if (!TextUtils.isEmpty(String.valueOf(AppUtils.getpackageNAME(getObject(imageView))))) {
            AppUtils.Logs("img_updateISGAME", String.valueOf(AppUtils.getpackageNAME(getObject(imageView))));
            if (AppUtils.isPackageInstalled(AppStoreActivity.this, String.valueOf(AppUtils.getpackageNAME(getObject(imageView))))) {
                displayColorKeys(1);
                if (jsonObject != null) {
                    if (AppUtils.isSystemApp(AppUtils.getpackageNAME(jsonObject), AppStoreActivity.this)) {
                        linLayUninstall.setVisibility(View.GONE);
                    } else {
                        linLayUninstall.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                displayColorKeys(2);
            }
        } else {
            AppUtils.Logs("analyseDC", "DC0-----------0");
            displayColorKeys(0);
        }
        AppUtils.Logs("img_updateISGAME", String.valueOf(linLayInfo.getWidth()));
        dynamicItemCount(view.getId(), (Integer) view.getTag());
        if (isGames) {
            displayData(true);
        }
    }

    private void checkMenu(int keyCode) {

    }

    /**
     * Shows the shared password layout with its confirm field visible so the user can choose a
     * child-lock password. Up and down switch the active field and its red border, BACK clears the
     * active field or closes the dialog when both are empty, and OK saves a valid pair and calls
     * setAppLock, which now locks because a password exists.
     */
    @SuppressLint("ResourceType")
    private void showSetPwdAlert() {
        Curr_index = 0;
        if (isItemsFocused()) {

            setPasswordDialog = new Dialog(AppStoreActivity.this, R.color.transparent_color);
            setPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AppUtils.Logs("event", String.valueOf(event.getKeyCode()));
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                if (Curr_index == 1) {
                                    edt_cnf_pwd.setBackgroundResource(R.drawable.white_bg);
                                    edt_pwd.setBackgroundResource(R.drawable.red_border_bg);
                                    Curr_index = 0;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if (Curr_index == 0) {
                                    edt_cnf_pwd.setBackgroundResource(R.drawable.red_border_bg);
                                    edt_pwd.setBackgroundResource(R.drawable.white_bg);
                                    Curr_index = 1;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                break;
                            case KeyEvent.KEYCODE_0:
                                passwordTextassign("0");
                                break;
                            case KeyEvent.KEYCODE_1:
                                passwordTextassign("1");
                                break;
                            case KeyEvent.KEYCODE_2:
                                passwordTextassign("2");
                                break;
                            case KeyEvent.KEYCODE_3:
                                passwordTextassign("3");
                                break;
                            case KeyEvent.KEYCODE_4:
                                passwordTextassign("4");
                                break;
                            case KeyEvent.KEYCODE_5:
                                passwordTextassign("5");
                                break;
                            case KeyEvent.KEYCODE_6:
                                passwordTextassign("6");
                                break;
                            case KeyEvent.KEYCODE_7:
                                passwordTextassign("7");
                                break;
                            case KeyEvent.KEYCODE_8:
                                passwordTextassign("8");
                                break;
                            case KeyEvent.KEYCODE_9:
                                passwordTextassign("9");
                                break;
                            case KeyEvent.KEYCODE_BACK:
                                if (edt_pwd.getText().length() > 0 || edt_cnf_pwd.getText().length() > 0) {
                                    if (Curr_index == 0)
                                        edt_pwd.setText("");
                                    else
                                        edt_cnf_pwd.setText("");
                                } else {
                                    setPasswordDialog.dismiss();
                                }
                                break;

                        }
                        if (AppUtils.matchOKKeyBoxType(event.getKeyCode()) && AppUtils.KeyColor.equals(AppUtils.OK)) {
                            AppUtils.Logs("event", "KEYCODE_ENTER");
                            if (isSetPasswordValid()) {
                                setPasswordDialog.dismiss();
                                AppUtils.setChildLockPassword(String.valueOf(edt_pwd.getText()), AppStoreActivity.this);
                                AppUtils.showToastMessage(getString(R.string.setpwdsuccess), AppStoreActivity.this);
                                setAppLock();
                            } else {
                                validation.setVisibility(View.INVISIBLE);
                                // Messages are checked in order: an empty field, then fewer than 4
                                // digits, then a mismatch, else the generic invalid message.
                                if (edt_pwd.getText().length() == 0 || edt_cnf_pwd.getText().length() == 0) {
                                    validation.setText(R.string.enterinput);
                                } else if ((edt_pwd.getText().length() < 4) || (edt_cnf_pwd.getText().length() < 4)) {
                                    validation.setText(R.string.mintwochar);
                                } else {
                                    if (!edt_pwd.getText().toString().equals(edt_cnf_pwd.getText().toString())) {
                                        validation.setText(R.string.bothpwd);
                                    } else {
                                        validation.setText(R.string.entervalidpwd);
                                    }
                                }

                                validation.setVisibility(View.VISIBLE);
                            }
                        }
                        checkMenu(keyCode);
                    }
                    return true;
                }
            });
            View views = getLayoutInflater().inflate(R.layout.app_unlock, null);
            setPasswordDialog.setContentView(views);
            Window window = setPasswordDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics());
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
            lp = AppUtils.setxmargin(lp, AppStoreActivity.this, isGames);
            window.setAttributes(lp);
            TextView txt_header = views.findViewById(R.id.txt_header);
            txt_header.setText(getString(R.string.setpwd));
            validation = views.findViewById(R.id.txt_validpwd);
            edt_pwd = views.findViewById(R.id.edt_pwd);
            edt_cnf_pwd = views.findViewById(R.id.edt_cnf_pwd);
            TextView txt_cnf_pwd = views.findViewById(R.id.txt_cnf_pwd);
            TextView txt_pwd = views.findViewById(R.id.txt_pwd);
            TextView txt_focus = views.findViewById(R.id.txt_focus);

            txt_focus.setVisibility(View.VISIBLE);
            txt_pwd.setVisibility(View.VISIBLE);
            edt_cnf_pwd.setVisibility(View.VISIBLE);
            txt_cnf_pwd.setVisibility(View.VISIBLE);
            edt_pwd.setBackgroundResource(R.drawable.red_border_bg);
            setPasswordDialog.show();
        }
    }

    /**
     * Replays the action paused for storage permission: 375 the download, 372 the preference
     * backup, 17 the background change; a denial drops the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 375) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadAndInstall("", pendingAppJson, pendingIsUpdate);
            }
        } else if (requestCode == 372) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtils.backupSharedPref(getApplicationContext(), prefBackupList);
            }
        } else if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                changeBackground(appBgUrl);
            }
        }
    }

    @Override
    public void isAdChange(int currentVisibleIndex) {

    }
}
