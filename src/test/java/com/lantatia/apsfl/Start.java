package com.lantatia.apsfl;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program under Robolectric, its host here. It starts the stand-in server,
 * points the server settings at it, launches the activity of the manifest's launcher intent, then
 * plays the page's and the device's part from the script named by -Dscript (see README.md);
 * -Dusb names a folder that stands for the mounted USB drive.
 * Not a test: the test run leaves it out; `mvn test -Pstart -Dscript=FILE` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    private final List<Activity> screens = new ArrayList<>();
    private StandInServer server;
    private int requestsShown;
    private int udpShown;
    private int toastsShown;
    private int step;
    private String lastPageCall;
    private final Set<View> surfaces = new HashSet<>();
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
        String usb = property("usb");
        if (usb != null) {
            // The device's part: a mounted removable volume, the USB drive, at that folder.
            File volume = new File(usb).getAbsoluteFile();
            ShadowEnvironment.setStorageDirectory(volume.getParentFile().toPath());
            ShadowEnvironment.setExternalStorageRemovable(volume, true);
            ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
        }
        // The device plays every media source it is given, for a minute; keys come from a remote.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        shots = new File("target/start");
        shots.mkdirs();
        System.out.println("stand-in server: " + base + " (UDP port " + server.udpPort() + ")");

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        System.out.println("> launch " + info.activityInfo.name);
        open(launcher);
        report();

        String script = property("script");
        if (script != null) {
            for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim().replace("{BASE_URL}", server.baseUrl());
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    perform(line.split("\\s+"));
                } catch (Throwable e) {
                    System.out.println("  failed: " + e);
                }
                report();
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
                int code = KeyEvent.keyCodeFromString(words[1]);
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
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
                    open(intent);
                }
                break;
            case "wait":
                pass(Long.parseLong(words[1]));
                break;
            default:
                callBridge(words);
        }
        pass(300);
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
        return screens.get(screens.size() - 1);
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller.get());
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
        } while (System.currentTimeMillis() < end);
    }

    /** Prints the screen in front, toasts, what was started and what the server received. */
    private void report() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> started = new ArrayList<>();
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            started.add("activity " + intent);
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.lantatia.")) {
                open(intent);
            }
        }
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            started.add("service " + intent);
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.lantatia.")) {
                startService(intent);
            }
        }
        pass(100);
        while (screens.size() > 1 && (front().isFinishing() || front().isDestroyed())) {
            screens.remove(screens.size() - 1);
        }
        String pageCall = shadowOf(MainActivity.myJavaScriptInterface.mainActivity.webView).getLastLoadedUrl();
        if (pageCall != null && !pageCall.equals(lastPageCall)) {
            lastPageCall = pageCall;
            System.out.println("  page: " + pageCall);
        }
        View root = front().getWindow().getDecorView();
        createSurfaces(root);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("  screen: " + front().getClass().getName() + " " + texts);
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String s : started) {
            System.out.println("  started: " + s);
        }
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
            root.draw(new Canvas(bitmap));
            File shot = new File(shots, String.format("%02d.png", step));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + shot);
        }
        step++;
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
