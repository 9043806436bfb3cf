package com.lantatia.apsfl.mediaPlayer;

import android.os.Looper;

import com.lantatia.apsfl.usb.USBManager;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A temp folder standing for the USB drive, with every media file playing for a minute. */
final class UsbFolder {

    final File root;

    UsbFolder(String... files) throws IOException {
        root = Files.createTempDirectory("usb").toFile();
        for (String name : files) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
        }
        USBManager.getInstance().setUSBPath(root.getPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    MediaData media(String name) {
        return new MediaData(new File(root, name));
    }

    /** Runs the main looper until the condition holds (background tasks post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            step();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Lets a frame pass. Tests with the audio player pause the Choreographer, as its disc turns
     * for the whole song and unpaused frames would play the list through at once.
     */
    static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
