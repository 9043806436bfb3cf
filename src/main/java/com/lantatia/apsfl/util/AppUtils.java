package com.lantatia.apsfl.util;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lantatia.apsfl.BoxType;
import com.lantatia.apsfl.Config;
import com.lantatia.apsfl.db.RecordEvent;
import com.lantatia.apsfl.db.entities.VideoAdCampaign;
import com.lantatia.apsfl.network.AMSSendTask;
import com.lantatia.apsfl.receiver.LockStateReceiver;
import com.lantatia.apsfl.response.DistrictWiseAdsResponse;
import com.lantatia.stb.apsfl.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The type App utils: static helpers shared by the screens, services and receivers.
 */
public class AppUtils {

    // ---- logging ----

    public static void writeErrorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void writeDebugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void writeInfoLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void Logs(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    // ---- preferences, permissions, backups and clean-ups ----

    /** Folders on external storage, one per kind: preference backups, database backups, ad images. */
    public static final String SHARED_PREF_BACKUP_FOLDER = "APSFL_BACKUP/SharedPreferences";
    public static final String DATABASE_BACKUP_FOLDER = "APSFL_BACKUP/Databases";
    public static final String AD_NET_IMAGES_FOLDER = "APSFL_BACKUP/AdNetImages";

    /** Gets the folder of one kind on external storage (it may not exist yet). */
    public static File getExternalFolder(String folder) {
        return new File(Environment.getExternalStorageDirectory(), folder);
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** App store data (APPSTORE_PREF); "" when unset. */
    public static String getDataFromPref(String key, Context context) {
        return context.getSharedPreferences("APPSTORE_PREF", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveDataToPref(String key, String value, Context context) {
        context.getSharedPreferences("APPSTORE_PREF", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** OTA flags (OTA_DATA_PREFERENCES); false when unset. */
    public static boolean getOTAValue(String key, Context context) {
        return context.getSharedPreferences("OTA_DATA_PREFERENCES", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setOTAValue(String key, boolean value, Context context) {
        context.getSharedPreferences("OTA_DATA_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** A long of the default preferences; 0 when unset. */
    public static long getLongValue(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static void setLongValue(String key, long value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    /** Backs up the named preference files ("DEFAULT_PREFERENCES" = the default ones) in the background. */
    public static void backupSharedPref(Context context, String... prefNames) {
        SharedPrefDataUtils task = new SharedPrefDataUtils();
        task.setWeakReference(context);
        task.setACTION_TYPE(SharedPrefDataUtils.ACTION_BACKUP);
        task.execute(prefNames);
    }

    /** Writes all entries of the preferences to fileName in the preference backup folder. */
    public static void backupSharedPref(SharedPreferences sharedPreferences, String fileName) throws Exception {
        File folder = getExternalFolder(SHARED_PREF_BACKUP_FOLDER);
        folder.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, fileName)))) {
            out.writeObject(new HashMap<>(sharedPreferences.getAll()));
        }
    }

    /** Replaces the preferences' entries with those backed up in fileName, if that backup exists. */
    @SuppressWarnings("unchecked")
    public static void restoreSharedPref(SharedPreferences sharedPreferences, String fileName) throws Exception {
        File file = new File(getExternalFolder(SHARED_PREF_BACKUP_FOLDER), fileName);
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            SharedPreferences.Editor editor = sharedPreferences.edit().clear();
            for (Map.Entry<String, ?> entry : ((Map<String, ?>) in.readObject()).entrySet()) {
                Object v = entry.getValue();
                if (v instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) v);
                else if (v instanceof Float) editor.putFloat(entry.getKey(), (Float) v);
                else if (v instanceof Integer) editor.putInt(entry.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(entry.getKey(), (Long) v);
                else if (v instanceof String) editor.putString(entry.getKey(), (String) v);
                else if (v instanceof Set) editor.putStringSet(entry.getKey(), (Set<String>) v);
            }
            editor.commit();
        }
    }

    public static void clearSharedPrefBackup() {
        deleteRecursive(getExternalFolder(SHARED_PREF_BACKUP_FOLDER));
    }

    public static void clearDatabaseBackup() {
        deleteRecursive(getExternalFolder(DATABASE_BACKUP_FOLDER));
    }

    public static void clearAdNetImages() {
        deleteRecursive(getExternalFolder(AD_NET_IMAGES_FOLDER));
    }

    /** Deletes the APKs downloaded to the top of external storage (app store apps). */
    public static void clearDownloadedApks() {
        File[] apks = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".apk"));
        if (apks != null) {
            for (File apk : apks) {
                apk.delete();
            }
        }
    }

    /** Clears all of this app's data (API 19+); the system then stops the app. */
    public static void clearAppData(Context context) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    /** Clears the backups on external storage (when allowed to write there), then the app's data. */
    public static void clearAppDataAndBackup(Context context) {
        if (checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            clearSharedPrefBackup();
            clearDatabaseBackup();
            clearAdNetImages();
            clearDownloadedApks();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            clearAppData(context);
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    // ---- packages, APKs and install ----
    /** Whether the package is installed; false for no name. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the package has an application on the box; false for no name. */
    public static boolean isPackageExisted(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the installed package is a system app (which cannot be uninstalled). */
    public static boolean isSystemApp(String packageName, Context context) {
        try {
            return (context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** This app's version code, as text. */
    public static String getVersionCode(Context context) {
        return getCurrentAppVersion(context, context.getPackageName());
    }

    /** The package name inside an APK file, "" when it cannot be read. */
    public static String getPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? "" : info.packageName;
    }

    /** Whether the APK dir/fileName can be read and holds the expected package. */
    public static boolean isValidApk(Context context, String dir, String fileName, String expectedPackage) {
        return getPackageName(context, new File(dir, fileName).getPath()).equals(expectedPackage);
    }

    /** Free bytes on external storage, where APKs are downloaded. */
    public static long getAvailableSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /** Installs the APK through a root shell (su, pm install -r); true when pm reports Success. */
    public static boolean installAppUsingSU(Context context, String apkPath, String packageName) throws Exception {
        Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r \"" + apkPath + "\""});
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
        }
        int exit = process.waitFor();
        writeDebugLog("installAppUsingSU", packageName + " exit " + exit + " " + output);
        return exit == 0 && output.toString().contains("Success");
    }


    // ---- app store: key colours, child lock, JSON, layout, ads and AMS ----
    /** Colours of the remote's keys; KeyColor holds the colour of the last key matched. */
    public static final String OK = "OK";
    public static final String Red = "RED";
    public static final String Green = "GREEN";
    public static final String Yellow = "YELLOW";
    public static final String Blue = "BLUE";
    public static String KeyColor = "";

    /** The child-lock password while none is set. */
    public static final String N_A = "N_A";

    /** Columns of the app store grid (games use one more). */
    public static int columncon = 4;
    /** Width in dp of the grid: with the category list, without it, and the one in use. */
    public static int width_Items = 960;
    public static int width_WithoutItems = 1200;
    public static int width = width_Items;
    /** Share of the computed tile size a tile's image takes. */
    public static double percent = 0.9;
    /** Text sizes in sp. */
    public static float tSize_AppStore_18 = 18f;
    public static float tSize_AppStore_HighLighted = 22f;
    public static float tSize_AppStore_UnHighLighted = 18f;

    private static int amsSeqNo = Config.APP_AMS_SEQNO;

    /** Gets the box type (a BoxType value) from the hardware, else the model name. */
    public static String getBoxName() {
        if (Build.HARDWARE != null && Build.HARDWARE.toLowerCase().contains("amlogic")) {
            return BoxType.TERASOFT_AMLOGIC_BOX;
        }
        return Build.MODEL;
    }

    /** True for a colour key of the remote, whose colour it puts in KeyColor. */
    public static boolean matchKeyBoxType(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_PROG_RED:
                KeyColor = Red;
                return true;
            case KeyEvent.KEYCODE_PROG_GREEN:
                KeyColor = Green;
                return true;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                KeyColor = Yellow;
                return true;
            case KeyEvent.KEYCODE_PROG_BLUE:
                KeyColor = Blue;
                return true;
            default:
                return false;
        }
    }

    /** True for the remote's OK key, which puts OK in KeyColor. */
    public static boolean matchOKKeyBoxType(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            KeyColor = OK;
            return true;
        }
        return false;
    }

    /** The child-lock password (CHILD_LOCK_PREF), N_A when none is set. */
    public static String getChildLockPassword(Context context) {
        return context.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).getString("CHILD_LOCK_PASSWORD", N_A);
    }

    public static void setChildLockPassword(String password, Context context) {
        context.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).edit().putString("CHILD_LOCK_PASSWORD", password).apply();
    }

    /** A new password is 4 to 6 characters and equal to its confirmation. */
    public static boolean isValidChildLockPassword(String password, String confirm) {
        return password != null && password.length() >= 4 && password.length() <= 6 && password.equals(confirm);
    }

    /** Whether the app store app is locked (CHILD_LOCK_PREF, key appId). */
    public static boolean getAppLockStatus(Context context, String appId) {
        return context.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).getBoolean(appId, false);
    }

    /** False for null, blank and "null" (String.valueOf of null). */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty() && !text.equals("null");
    }

    public static boolean checklength(String text) {
        return text != null && text.length() > 0;
    }

    /** The app's package name, "" for no app. */
    public static String getpackageNAME(JSONObject app) {
        return app == null ? "" : app.optString("packagename", "");
    }

    public static int getappId(JSONObject app) {
        return app == null ? 0 : app.optInt("appid", 0);
    }

    public static String getAppName(JSONObject app) {
        return app == null ? "" : app.optString("appname", "");
    }

    /** The server's version code of the app, as text. */
    public static String getAppVersion(JSONObject app) {
        return app == null ? "" : app.optString("appversion", "");
    }

    /** The installed version code of the package, as text; "" when it is not installed. */
    public static String getCurrentAppVersion(Context context, String packageName) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /** True when the server's version code is above the installed one (false if either is missing). */
    public static boolean checkVersion(String installed, String server) {
        try {
            return Long.parseLong(server.trim()) > Long.parseLong(installed.trim());
        } catch (Exception e) {
            return false;
        }
    }

    /** The installed app's icon, null when it is not installed. */
    public static Drawable getAppIcon(JSONObject app, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(getpackageNAME(app));
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Tile width in px: the grid width (dp) shared by the columns, less the offsets around each. */
    public static int dynamicwidth(Context context, int widthDp, int columns, int offsetDimen) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, context.getResources().getDisplayMetrics());
        int offset = context.getResources().getDimensionPixelSize(offsetDimen);
        return (int) (px / Math.max(1, columns)) - 2 * offset;
    }

    /** Tile height for a width (4:3). */
    public static int dynamicheight(int width) {
        return width * 3 / 4;
    }

    /** Moves a dialog over the grid: right of the category list, centred when games have none. */
    public static WindowManager.LayoutParams setxmargin(WindowManager.LayoutParams lp, Context context, boolean isGames) {
        lp.x = isGames ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (width_WithoutItems - width_Items) / 2f, context.getResources().getDisplayMetrics());
        return lp;
    }

    /** Equal space around each item of a list, a dimension's size. */
    public static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private final int offset;

        public ItemOffsetDecoration(Context context, int offsetDimen) {
            offset = context.getResources().getDimensionPixelSize(offsetDimen);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.set(offset, offset, offset, offset);
        }
    }

    /** The firmware name (Build.DISPLAY), URL-encoded. */
    public static String getEncodedFirmwareName() {
        try {
            return URLEncoder.encode(Build.DISPLAY, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Seconds between two times in ms. */
    public static long getDuration(long start, long end) {
        return (end - start) / 1000;
    }

    /** The local file of a downloaded ad image (ADNET_IMAGE_PREFENCES, key), else NOT_AVAILABLE. */
    public static String getLocalAdNetURL(Context context, String key) {
        return context.getSharedPreferences("ADNET_IMAGE_PREFENCES", Context.MODE_PRIVATE).getString(key, "NOT_AVAILABLE");
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Counts the views of each ad of the slot: [{"slot","assetId","count"}] for the slot's ads
     * (from the ad JSON array of slots) that were shown at least once; none when there are no ads.
     */
    public static JSONArray getAdsCountForSlot(ArrayList<Integer> visitedAssetIds, String slotName, String adNetResponse) {
        JSONArray counts = new JSONArray();
        if (!isNotEmpty(adNetResponse) || adNetResponse.equals("NOT_AVAILABLE")) {
            return counts;
        }
        try {
            JSONArray slots = new JSONArray(adNetResponse);
            Set<Integer> done = new HashSet<>();
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.optJSONObject(i);
                if (slot == null || !slotName.equals(slot.optString("name")) || slot.optJSONArray("imagedetails") == null) {
                    continue;
                }
                JSONArray images = slot.optJSONArray("imagedetails");
                for (int j = 0; j < images.length(); j++) {
                    int assetId = images.optJSONObject(j).optInt("assetId");
                    int count = Collections.frequency(visitedAssetIds, assetId);
                    if (count > 0 && done.add(assetId)) {
                        counts.put(new JSONObject().put("slot", slotName).put("assetId", assetId).put("count", count));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return counts;
    }

    /** The AMS report of ad views: {"ams":[{seqNo, command "IMAGE_ADNET", subject assetId, count, ...}]}. */
    public static JSONObject getAdAmsObject(JSONArray counts, Context context, int franchiseId, String sessionId, int cityId) {
        JSONObject report = new JSONObject();
        try {
            JSONArray ams = new JSONArray();
            long now = System.currentTimeMillis();
            for (int i = 0; i < counts.length(); i++) {
                JSONObject count = counts.getJSONObject(i);
                JSONObject item = new JSONObject();
                item.put("seqNo", ++amsSeqNo);
                item.put("command", "IMAGE_ADNET");
                item.put("subject", count.getInt("assetId"));
                item.put("count", count.getInt("count"));
                item.put("contentType", count.optString("slot"));
                item.put("franchiseId", franchiseId);
                item.put("sessionId", sessionId);
                item.put("districtId", cityId);
                item.put("stb", Utils.getMACAddress("eth0"));
                item.put("ipAddress", Utils.getIPAddress(true));
                item.put("subDeviceType", "STB");
                item.put("subDeviceOS", getOSVersion());
                item.put("build", Build.DISPLAY);
                item.put("info", "Product Release v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                item.put("dateTime", now);
                ams.put(item);
            }
            report.put("ams", ams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report;
    }

    /** Sends the AMS message by UDP to "host:port"; nothing for no address. */
    public static void sendAMS(String amsUrl, String message) {
        if (amsUrl == null || amsUrl.isEmpty()) {
            return;
        }
        String[] url = amsUrl.split(":");
        if (url.length == 2) {
            new AMSSendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url[0], url[1], message);
        }
    }

    /** A theme is set unless it is empty or NOT_AVAILABLE. */
    public static boolean isValidTheme(String themeRes) {
        return isNotEmpty(themeRes) && !themeRes.equals("NOT_AVAILABLE");
    }

    /** The index-th video ad campaign for the service (its serviceType), else an empty one. */
    public static VideoAdCampaign getVideoAdUrl(int index, ArrayList<VideoAdCampaign> campaigns, String service) {
        ArrayList<VideoAdCampaign> forService = new ArrayList<>();
        for (VideoAdCampaign campaign : campaigns) {
            if (campaign.getServiceType() != null && campaign.getServiceType().contains(service)) {
                forService.add(campaign);
            }
        }
        return index >= 0 && index < forService.size() ? forService.get(index) : new VideoAdCampaign();
    }

    /** The video of the district, else the default one, else "". */
    public static String getVideoIdForDistrict(DistrictWiseAdsResponse response, int cityId) {
        if (response == null) {
            return "";
        }
        if (response.getDistrictList() != null) {
            for (DistrictWiseAdsResponse.DistrictListBean district : response.getDistrictList()) {
                if (district.getDistrictId() == cityId && isNotEmpty(district.getVideoId())) {
                    return district.getVideoId();
                }
            }
        }
        return isNotEmpty(response.getDefaultVideoId()) ? response.getDefaultVideoId() : "";
    }


    // ---- media player and music ----

    /** Audio file types the USB media screens play. */
    private static final String[] AUDIO_TYPES = {".mp3", ".wav", ".aac", ".m4a", ".ogg", ".flac", ".wma", ".amr"};

    /** The OpenSans Regular font of the assets. */
    public static Typeface getOpenSansRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
    }

    /** The OpenSans Light font of the assets. */
    public static Typeface getOpenSansLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
    }

    /** Maps the box remote's settings key to MENU and its mute key to VOLUME_MUTE; other keys are returned as they are. */
    public static int getKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SETTINGS:
                return KeyEvent.KEYCODE_MENU;
            case KeyEvent.KEYCODE_MUTE:
                return KeyEvent.KEYCODE_VOLUME_MUTE;
            default:
                return keyCode;
        }
    }

    /** A time in ms as "mm:ss", or "hh:mm:ss" from an hour on. */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** True for a file name with an audio type's extension, in any case. */
    public static boolean isValidAudioFile(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        for (String type : AUDIO_TYPES) {
            if (name.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /** The music browser's entry for an audio file: {"path": its absolute path}. */
    public static JSONObject getAudioObjectForFile(File file) throws JSONException {
        return new JSONObject().put("path", file.getAbsolutePath());
    }

    // ---- pvr and usb ----

    /** The name of the file at the path ("" for no path). */
    public static String getFileName(String path) {
        return path == null ? "" : new File(path).getName();
    }

    /** A stream URL the recorder can be handed: a scheme, "://" and an address. */
    public static boolean isValidPVRURL(String url) {
        return isNotEmpty(url) && url.trim().matches("[a-zA-Z][a-zA-Z0-9+.-]*://\\S+");
    }

    /** Whether the channel is child-locked (CHILD_LOCK_PREF, key CHANNEL_<serviceId>, apart from the app ids). */
    public static boolean getChannelLockStatus(String serviceId, Context context) {
        return context.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).getBoolean("CHANNEL_" + serviceId, false);
    }

    public static void setChannelLockStatus(String serviceId, boolean locked, Context context) {
        context.getSharedPreferences("CHILD_LOCK_PREF", Context.MODE_PRIVATE).edit().putBoolean("CHANNEL_" + serviceId, locked).apply();
    }

    /**
     * Shows the PIN dialog for recording a locked channel: OK tells the receiver whether the PIN
     * is the child-lock password, Cancel tells it the lock stays.
     */
    public static AlertDialog requestChildLock(Context context, RecordEvent event,
                                                           LockStateReceiver receiver) {
        EditText pin = new EditText(context);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.pvr_child_lock_title)
                .setMessage(event.getEventName())
                .setView(pin)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> receiver.lockStateChanged(
                        pin.getText().toString().equals(getChildLockPassword(context)), event))
                .setNegativeButton(android.R.string.cancel, (d, which) -> receiver.lockStateChanged(false, event))
                .create();
        dialog.show();
        return dialog;
    }
}
