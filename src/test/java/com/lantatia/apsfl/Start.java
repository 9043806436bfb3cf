package com.lantatia.apsfl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The start: runs the program under Robolectric, its host here. It starts the stand-in server,
 * points the server settings at it, launches the activity of the manifest's launcher intent, then
 * plays the page's and the device's part from the script named by -Dscript (see README.md);
 * -Dusb names a folder that stands for the mounted USB drive, -Dstorage one for the box's storage.
 * Not a test: the test run leaves it out; `mvn test -Pstart -Dscript=FILE` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {Start.PageCalls.class, Start.BoxConfig.class, Start.BackKey.class})
public class Start {

    /** The box's framework configuration: without a touch screen, views start out of touch mode. */
    @Implements(Resources.class)
    public static class BoxConfig extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
                return false;
            }
            return reflector(Framework.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Framework {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /**
     * SDK 35's Back on the root activity of a launcher task: the system moves the task to the back
     * instead of finishing it (the home screen stays); other screens finish.
     */
    @Implements(Activity.class)
    public static class BackKey extends ShadowActivity {
        @RealObject
        private Activity real;

        @Override
        @Implementation
        protected void onBackPressed() {
            Intent intent = real.getIntent();
            if (isTaskRoot() && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    /** A media source's name: a file path or URI. */
    @ForType(DataSource.class)
    interface Source {
        @Accessor("dataSource")
        String get();
    }

    /**
     * The page's part: every URL the program loads into a WebView (javascript: calls included).
     * The device's WebView takes focus as other views do.
     */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        static final List<String> calls = new ArrayList<>();
        @RealObject
        private WebView real;

        @Implementation
        protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            return real.new PrivateAccess().super_requestFocus(direction, previouslyFocusedRect);
        }

        @Implementation
        protected View findFocus() {
            return real.isFocused() ? real : null;
        }

        @Override
        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            calls.add(url);
        }
    }

    /** A screen on the stack, and the screen that started it for a result (requestCode -1: none). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity starter, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.requestCode = requestCode;
        }
    }

    /** A video a VideoView was given: its player and when it was prepared. */
    private static class Video {
        final String source;
        final String key;
        final MediaPlayer player;
        final long preparedAt;
        boolean completed;

        Video(String source, String key, MediaPlayer player) {
            this.source = source;
            this.key = key;
            this.player = player;
            this.preparedAt = SystemClock.uptimeMillis();
        }
    }

    private final List<Screen> screens = new ArrayList<>();
    private final Map<VideoView, Video> videos = new HashMap<>();
    private StandInServer server;
    private int requestsShown;
    private int udpShown;
    private int toastsShown;
    private int step;
    private final Set<View> surfaces = new HashSet<>();
    private final List<String> started = new ArrayList<>();
    private final Map<File, Long> files = new HashMap<>();
    private File shots;

    @Test
    public void run() throws Exception {
        server = StandInServer.start(new File("stubs/server/data"));
        Context context = RuntimeEnvironment.getApplication();
        String base = server.baseUrl();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("APPSERVER_URL", base)
                .putString("BSS_BILLING_SERVER_URL", base + "coms/")
                .putString("OTA_SERVER_URL", base + "stb/upgrade/")
                .commit();
        String storage = property("storage");
        if (storage != null) {
            // The box's own storage, kept from run to run (the backups, downloads).
            File dir = new File(storage).getAbsoluteFile();
            dir.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        }
        String usb = property("usb");
        if (usb != null) {
            // The device's part: a mounted removable volume, the USB drive, at that folder.
            File volume = new File(usb).getAbsoluteFile();
            ShadowEnvironment.setStorageDirectory(volume.getParentFile().toPath());
            ShadowEnvironment.setExternalStorageRemovable(volume, true);
            ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
        }
        // The box's system image grants its launcher what the manifest asks for.
        PackageInfo self = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(self.requestedPermissions);
        // The device plays every media source it is given for a minute, but no file that is not there;
        // keys come from a remote.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = reflector(Source.class, source).get();
            String path = name.startsWith("file:") ? Uri.parse(name).getPath() : name;
            return path.startsWith("/") && !new File(path).exists() ? null : new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Frames are drawn as the script's time passes, so endless animations keep the clock.
        ShadowChoreographer.setPaused(true);
        shots = new File("target/start");
        shots.mkdirs();
        System.out.println("stand-in server: " + base + " (UDP port " + server.udpPort() + ")");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        System.out.println("> launch " + info.activityInfo.name);
        open(launcher, null, -1);
        report();

        String script = property("script");
        if (script != null) {
            for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim().replace("{BASE_URL}", server.baseUrl())
                        .replace("{UDP_PORT}", String.valueOf(server.udpPort()));
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    perform(line.split("\\s+"));
                    report();
                } catch (Throwable e) {
                    System.out.println("  failed: " + e);
                }
            }
        }
        server.stop();
    }

    /** A -D option, or null when it is not given. */
    private static String property(String name) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() || value.startsWith("${") ? null : value;
    }

    private void perform(String[] words) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        switch (words[0]) {
            case "key":
                key(KeyEvent.keyCodeFromString(words[1]));
                break;
            case "broadcast":
                context.sendBroadcast(intent(new Intent(words[1]), words));
                break;
            case "start":
                Class<?> target = Class.forName(words[1]);
                Intent intent = intent(new Intent(context, target), words);
                if (Service.class.isAssignableFrom(target)) {
                    startService(intent);
                } else {
                    open(intent, null, -1);
                }
                break;
            case "wait":
                pass(Long.parseLong(words[1]));
                break;
            case "install":
                // The device's part: the system installer installs an APK as an app the box has.
                install(Uri.fromFile(new File(words[1]).getAbsoluteFile()));
                break;
            case "alarm":
                // The device's part: the alarms the program has set go off.
                ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                    System.out.println("  alarm: " + (alarm.operation == null ? alarm.getTag() : shadowOf(alarm.operation).getSavedIntent()));
                    alarms.fireAlarm(alarm);
                }
                break;
            default:
                callBridge(words);
        }
        pass(300);
    }

    /**
     * A remote key goes to the dialog in front, else to the screen in front; an arrow key that no
     * view takes moves focus in its direction, as the framework's view root does.
     */
    private void key(int code) {
        Window window = dialog() != null ? dialog().getWindow() : front().getWindow();
        View root = window.getDecorView();
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!handled && direction != 0) {
            View focused = root.findFocus();
            if (focused == null) {
                root.restoreDefaultFocus();
            } else {
                View next = focused.focusSearch(direction);
                if (next == null || next == focused || !next.requestFocus(direction)) {
                    root.dispatchUnhandledMove(focused, direction);
                }
            }
        }
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The dialog showing over the screen in front, or null. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == front()) {
                return dialog;
            }
        }
        return null;
    }

    /** Calls the bridge's @JavascriptInterface method of that name, as the page would. */
    private void callBridge(String[] words) throws Exception {
        for (Method method : JavaScriptInterface.class.getMethods()) {
            if (method.getName().equals(words[0]) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    String word = words[i + 1].replace("\\s", " ");
                    args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? Long.valueOf(word)
                            : types[i] == boolean.class ? Boolean.valueOf(word) : types[i] == double.class ? Double.valueOf(word) : word;
                }
                Object result = method.invoke(MainActivity.myJavaScriptInterface, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned: " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no bridge method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    /** Extras as name=value (true/false and whole numbers typed); data=URI sets the data. */
    private static Intent intent(Intent intent, String[] words) {
        for (int i = 2; i < words.length; i++) {
            String name = words[i].substring(0, words[i].indexOf('='));
            String value = words[i].substring(name.length() + 1).replace("\\s", " ");
            if (name.equals("data")) {
                intent.setData(Uri.parse(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else {
                intent.putExtra(name, value);
            }
        }
        return intent;
    }

    private Activity front() {
        return screens.get(screens.size() - 1).controller.get();
    }

    /**
     * Opens a screen over the others, pausing and stopping the one in front. A screen already open
     * takes the intent in onNewIntent: the one in front for single top, any one for clear top or a
     * single task, the screens above it finishing.
     */
    private void open(Intent intent, Activity starter, int requestCode) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = ours(intent.getComponent())
                ? (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()) : Activity.class;
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (screen.controller.get().getComponentName().equals(intent.getComponent()) && (clearTop || singleTop && i == screens.size() - 1)) {
                boolean inFront = i == screens.size() - 1;
                while (screens.size() > i + 1) {
                    front().finish();
                    close(screens.get(screens.size() - 1), false);
                }
                if (inFront) {
                    screen.controller.pause().newIntent(intent).resume();
                } else {
                    uncover(screen.controller.newIntent(intent));
                }
                return;
            }
        }
        if (!screens.isEmpty()) {
            // The window manager hides a covered screen's window.
            screens.get(screens.size() - 1).controller.pause().stop();
            front().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        screens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), starter, requestCode));
    }

    /** Destroys a finished screen; the one below gets its result and, if it comes to the front, resumes. */
    private void close(Screen screen, boolean resumeBelow) {
        boolean inFront = screen == screens.get(screens.size() - 1);
        screens.remove(screen);
        if (inFront) {
            screen.controller.pause();
        }
        if (screen.requestCode >= 0) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(screen.starter).callOnActivityResult(screen.requestCode, finished.getResultCode(), finished.getResultIntent());
        }
        if (inFront && resumeBelow && !screens.isEmpty()) {
            uncover(screens.get(screens.size() - 1).controller);
        }
        screen.controller.stop().destroy();
    }

    /** A covered screen comes back to the front: restarted, resumed and its window shown again. */
    private static void uncover(ActivityController<? extends Activity> controller) {
        controller.restart().resume();
        controller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
    }

    private void startService(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Lets time pass: background threads run for real, the main looper and clock follow. */
    private void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(Math.min(50, millis));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis)));
            if (!screens.isEmpty()) {
                playVideos(front().getWindow().getDecorView());
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The device's part for the system: screens started (this program's and installed apps' are
     * opened, the installer installs), services started, screens finished or moved to the back.
     */
    private void system() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (boolean changed = true; changed; ) {
            changed = false;
            for (ShadowActivity.IntentForResult next = shadowOf(front()).getNextStartedActivityForResult(); next != null;
                 next = shadowOf(front()).getNextStartedActivityForResult()) {
                Intent intent = next.intent;
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                started.add("activity " + intent + (next.requestCode >= 0 ? " for result " + next.requestCode : ""));
                changed = true;
                ComponentName target = target(intent);
                if (target != null) {
                    open(new Intent(intent).setComponent(target), front(), next.requestCode);
                } else if ("application/vnd.android.package-archive".equals(intent.getType())
                        || Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())) {
                    install(intent.getData());
                    if (next.requestCode >= 0) {
                        shadowOf(front()).callOnActivityResult(next.requestCode, Activity.RESULT_CANCELED, null);
                    }
                } else if (Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction()) || Intent.ACTION_DELETE.equals(intent.getAction())) {
                    String name = intent.getData().getSchemeSpecificPart();
                    shadowOf(context.getPackageManager()).deletePackage(name);
                    started.add("uninstalled " + name);
                    context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
                }
            }
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
                started.add("service " + intent);
                changed = true;
                if (ours(intent.getComponent())) {
                    startService(intent);
                }
            }
            for (Screen screen : new ArrayList<>(screens)) {
                Activity activity = screen.controller.get();
                if (screens.size() > 1 && activity.isFinishing() || screen != screens.get(0) && shadowOf(activity).isTaskMovedToBack()) {
                    close(screen, true);
                    changed = true;
                }
            }
            if (changed) {
                pass(100);
            }
        }
    }

    /** True for a component of this program's code. */
    private static boolean ours(ComponentName component) {
        return component != null && component.getClassName().startsWith("com.lantatia.apsfl.");
    }

    /** The screen an intent opens: this program's, or an installed app's (null for any other). */
    private static ComponentName target(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        if (ours(intent.getComponent())) {
            return intent.getComponent();
        }
        ResolveInfo app = context.getPackageManager().resolveActivity(intent, 0);
        return app == null || app.activityInfo.packageName.equals(context.getPackageName()) ? null
                : new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
    }

    /** The system installer's part: installs the APK's package, then tells the system it was added. */
    private void install(Uri apk) {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        started.add("installed " + info.packageName + " version " + info.versionCode);
        if (info.packageName.equals(context.getPackageName())) {
            PackageInfo self = shadowOf(pm).getInternalMutablePackageInfo(info.packageName);
            self.versionCode = info.versionCode;
            self.versionName = info.versionName;
            context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
            return;
        }
        ActivityInfo[] activities = info.activities;
        info.activities = null;
        // A package removed before is installed again.
        shadowOf(pm).getDeletedPackages().remove(info.packageName);
        shadowOf(pm).installPackage(info);
        if (activities != null && activities.length > 0) {
            // A stand-in APK's one activity is its launcher.
            ComponentName main = new ComponentName(info.packageName, activities[0].name);
            shadowOf(pm).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(main, filter);
        }
        // Without its package: data, which Robolectric's manifest receivers would not match.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
    }

    /** Prints the screen in front, toasts, what was started and what the server received. */
    private void report() throws Exception {
        pass(100);
        system();
        for (int i = 0, times = 1; i < PageCalls.calls.size(); i++, times++) {
            String call = PageCalls.calls.get(i);
            if (i + 1 == PageCalls.calls.size() || !call.equals(PageCalls.calls.get(i + 1))) {
                System.out.println("  page: " + call + (times > 1 ? " (" + times + " times)" : ""));
                times = 0;
            }
        }
        PageCalls.calls.clear();
        View root = front().getWindow().getDecorView();
        createSurfaces(root);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("  screen: " + front().getComponentName().getClassName() + " " + texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("  dialog: " + dialogTexts);
        }
        View focused = (dialog != null ? dialog.getWindow().getDecorView() : root).findFocus();
        if (focused != null) {
            List<String> focusTexts = new ArrayList<>();
            collectTexts(focused, focusTexts);
            String name = focused.getClass().getSimpleName();
            try {
                name = focused.getResources().getResourceEntryName(focused.getId());
            } catch (RuntimeException e) {
                // a view without a resource id goes by its class
            }
            System.out.println("  focus: " + name + " " + focusTexts);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String s : started) {
            System.out.println("  started: " + s);
        }
        started.clear();
        for (Map.Entry<VideoView, Video> video : videos.entrySet()) {
            VideoView view = video.getKey();
            if (view.getRootView() != root) {
                continue;
            }
            System.out.println("  video: " + video.getValue().source + (video.getValue().completed ? " completed"
                    : view.isPlaying() ? " playing at " + (SystemClock.uptimeMillis() - video.getValue().preparedAt) + " ms" : " prepared"));
        }
        listFiles(Environment.getExternalStorageDirectory());
        List<StandInServer.Request> requests = server.requests();
        for (; requestsShown < requests.size(); requestsShown++) {
            StandInServer.Request r = requests.get(requestsShown);
            System.out.println("  server: " + r.method + " " + r.path + (r.body == null || r.body.isEmpty() ? "" : " " + r.body));
        }
        List<String> udp = server.udpMessages();
        for (; udpShown < udp.size(); udpShown++) {
            System.out.println("  server UDP: " + udp.get(udpShown));
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            File shot = new File(shots, String.format("%02d.png", step));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + shot);
        }
        step++;
    }

    /**
     * The device's part for videos: a source set on a VideoView is prepared (its OnPreparedListener
     * called), and completes (its OnCompletionListener) when its minute has played.
     */
    private void playVideos(View view) {
        if (view instanceof VideoView) {
            VideoView videoView = (VideoView) view;
            ShadowVideoView shadow = shadowOf(videoView);
            String source = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
            String key = source + " " + System.identityHashCode(shadow.getOnPreparedListener());
            Video video = videos.get(videoView);
            if (source != null && (video == null || !video.key.equals(key))) {
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(source);
                    player.prepare();
                    videos.put(videoView, video = new Video(source, key, player));
                    if (shadow.getOnPreparedListener() != null) {
                        shadow.getOnPreparedListener().onPrepared(player);
                    }
                } catch (Exception e) {
                    System.out.println("  video failed: " + e);
                }
            } else if (video != null && !video.completed && videoView.isPlaying()
                    && SystemClock.uptimeMillis() - video.preparedAt >= video.player.getDuration()) {
                video.completed = true;
                if (shadow.getOnCompletionListener() != null) {
                    shadow.getOnCompletionListener().onCompletion(video.player);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints the files the program has written to the storage since the last step. */
    private void listFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                listFiles(child);
            }
        } else if (file.isFile() && !Long.valueOf(file.length()).equals(files.put(file, file.length()))) {
            System.out.println("  file: " + file + " (" + file.length() + " bytes)");
        }
    }

    /** The device's part: the surfaces of new SurfaceViews are created. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView && !(view instanceof VideoView) && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
