package com.lantatia.apsfl;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lantatia.apsfl.db.ChannelMetaDataDB;
import com.lantatia.stb.apsfl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the app store tests: the stand-in on a copy of its app store data, the screen and its keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public abstract class AppStoreTestSupport {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected StandInServer server;
    protected File data;
    protected ActivityController<AppStoreActivity> controller;

    /** The stand-in on a copy of the app store data, which tests may change. */
    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("data");
        server = StandInServer.start(data);
        Path from = new File("stubs/server/data/appstore").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve("appstore").resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
        if (ChannelMetaDataDB.instance != null) {
            ChannelMetaDataDB.instance.close();
            ChannelMetaDataDB.instance = null;
        }
    }

    protected static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Installs a package with a launcher activity, as the system would. */
    protected static void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The extras the bridge hands over; the server is the stand-in, AMS goes to its UDP port. */
    protected Intent intent() {
        String base = server.baseUrl();
        return new Intent(RuntimeEnvironment.getApplication(), AppStoreActivity.class)
                .putExtra("SERVER_URL", base.substring(0, base.length() - 1))
                .putExtra("FRANCHISE_ID", 7).putExtra("SESSION_ID", "S1").putExtra("subscriberCode", "SUB1")
                .putExtra("CITY_ID", 5).putExtra("AMS_MINIMUM_AMS_DURATION", 0)
                .putExtra("AMS_TRAP_URL", "127.0.0.1:" + server.udpPort());
    }

    /** Opens the screen and waits until its apps are shown (or it tells there are none). */
    protected AppStoreActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(AppStoreActivity.class, intent).setup();
        AppStoreActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return activity;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the screen lay out what changed (a frame). */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static void key(AppStoreActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    /** Keys to a dialog, one each (digits as "1234"). */
    protected static void keys(Dialog dialog, Object... keys) {
        for (Object k : keys) {
            if (k instanceof String) {
                for (char c : ((String) k).toCharArray()) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
                }
            } else {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (Integer) k));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> titles(AppStoreActivity activity, int list, int title) {
        RecyclerView view = activity.findViewById(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            titles.add(((TextView) view.getChildAt(i).findViewById(title)).getText().toString());
        }
        return titles;
    }

    protected static List<String> apps(AppStoreActivity activity) {
        return titles(activity, R.id.Recycler_Items, R.id.title);
    }

    protected static List<String> categories(AppStoreActivity activity) {
        return titles(activity, R.id.Recycler_Categories, R.id.Txt_Title);
    }

    /** Moves the focus to a category of the list, which shows its apps. */
    protected static void showCategory(AppStoreActivity activity, int catId) {
        RecyclerView view = activity.findViewById(R.id.Recycler_Categories);
        view.findViewById(catId).requestFocus();
        settle();
    }

    /**
     * Moves the focus from the category list to the first app, as DPAD_RIGHT does. The box (never in
     * touch mode) focuses the first category as it is bound; here a detached view counts as in touch
     * mode, so that focus is given first.
     */
    protected static View firstApp(AppStoreActivity activity) {
        RecyclerView categories = activity.findViewById(R.id.Recycler_Categories);
        if (!categories.hasFocus()) {
            categories.getChildAt(0).requestFocus();
            settle();
        }
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        return ((RecyclerView) activity.findViewById(R.id.Recycler_Items)).getChildAt(0);
    }

    /** Paths of the requests the stand-in got under a prefix. */
    protected List<String> requests(String prefix) {
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            if (r.path.startsWith(prefix)) {
                paths.add(r.path);
            }
        }
        return paths;
    }

    protected List<String> udpWith(String text) {
        List<String> found = new ArrayList<>();
        for (String m : server.udpMessages()) {
            if (m.contains(text)) {
                found.add(m);
            }
        }
        return found;
    }
}
