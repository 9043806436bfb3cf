/*
 * Reacts to USB device attach and detach broadcasts with delayed checks. An attach restarts a
 * 15-second timer; when it finishes, GetStoragePath looks up storage, and its callback points
 * USBManager at the path it found and starts RecordingService, as a foreground service from
 * Android O on. A detach restarts a 2.5-second timer. When that finishes, if USBManager finds
 * nothing at its path, recording is stopped through PVRManager and the path is cleared.
 */
package com.lantatia.apsfl.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.lantatia.apsfl.pvr.PVRManager;
import com.lantatia.apsfl.pvr.RecordingService;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.GetStoragePath;

public class MediaBroadcast extends BroadcastReceiver {

    private static final String LOG = MediaBroadcast.class.getSimpleName();
    /**
     * The timers are fields of this receiver instance, so a previous timer can be cancelled only
     * when the same instance receives the next broadcast.
     */
    CountDownTimer timer,ejectTimer;
    boolean isTimerRunning = false , isEjectTimerRunning = false ;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(LOG, "Broadcast received" + intent.getAction());
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

            try {
                // isTimerRunning is set on the first tick, so a repeated attach cancels the
                // pending wait and the 15 s count starts again, giving one storage lookup.
                if (isTimerRunning) {
                    timer.cancel();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            // Runs 15 s with 1 s ticks; the ticks only mark the timer as running.
            timer = new CountDownTimer(15 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    isTimerRunning = true ;
                }

                public void onFinish() {
                    isTimerRunning = false ;
                    GetStoragePath getStoragePath = new GetStoragePath();
                    getStoragePath.setListener(new GetStoragePath.StorageDataListener() {
                        @Override
                        public void onMediaUpdated(String path) {

                            USBManager.getInstance().init(path);

                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    context.startForegroundService(new Intent(context, RecordingService.class));

                                } else {
                                    context.startService(new Intent(context, RecordingService.class));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    getStoragePath.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }.start();

        } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            AppUtils.writeErrorLog("MediaBroadCast" , "ACTION_USB_DEVICE_DETACHED");
            try {
                // Cancels a pending eject check so that only the latest detach is acted on.
                if ((ejectTimer != null) && isEjectTimerRunning) {
                    ejectTimer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs 2500 ms with empty ticks, then makes a single check.
            ejectTimer = new CountDownTimer(2500, 1250) {

               public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // isUSBExists only tests whether the stored path still exists on the file
                    // system, so a path that survives the detach keeps recording running.
                    if (!USBManager.getInstance().isUSBExists()) {
                        Log.e("USB", "usb disconnected");
                        PVRManager.getInstance().stopRecordHandler();
                        USBManager.getInstance().setUSBPath(null);
                    } else {
                        Log.e("USB", "usb exists" + USBManager.getInstance().getUsbPath());
                    }
                }
            }.start();
        }
    }
}
