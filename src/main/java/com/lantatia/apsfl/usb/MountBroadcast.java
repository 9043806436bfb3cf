/*
 * Handles storage media broadcasts, first logging every action together with the path that
 * GetStoragePath reports. On MEDIA_MOUNTED a second lookup points USBManager at the path and
 * starts RecordingService. On MEDIA_BAD_REMOVAL or MEDIA_EJECT the storage is kept if its path
 * still exists and a test file can be created there. Otherwise recording is stopped, the path is
 * cleared and stop broadcasts are sent.
 */
package com.lantatia.apsfl.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lantatia.apsfl.pvr.PVRManager;
import com.lantatia.apsfl.pvr.RecordingService;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.GetStoragePath;

public class MountBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        AppUtils.writeErrorLog("MountBroadcast" , intent.getAction());
        try {


            // This lookup only logs the reported path, and it runs for every action, removals
            // included.
            GetStoragePath getStoragePath = new GetStoragePath();
            getStoragePath.setListener(new GetStoragePath.StorageDataListener() {
                @Override
                public void onMediaUpdated(String path) {

                    AppUtils.writeErrorLog(intent.getAction() , "data " +path);

                }
            });
            getStoragePath.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            try {
                // A separate lookup whose callback initialises USBManager with the path and starts
                // RecordingService, using startForegroundService from Android O on.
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
            // isUSBWritable deletes and recreates svn.smp in the storage root, so this check
            // writes to the medium; both conditions must hold for the storage to be kept.
            if (USBManager.getInstance().isUSBExists() && USBManager.getInstance().isUSBWritable()) {
                Log.e("USB" , "usb exists" + USBManager.getInstance().getUsbPath() + " " + USBManager.getInstance().isUSBWritable() );

            } else {
                Log.e("USB","usb disconnected");
                PVRManager.getInstance().stopRecordHandler();
                USBManager.getInstance().setUSBPath(null);
                sendStopBroadCast(context);

            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            // Same test and clean-up as for a bad removal.
            if (USBManager.getInstance().isUSBExists() && USBManager.getInstance().isUSBWritable()) {
                Log.e("USB" , "usb exists" + USBManager.getInstance().getUsbPath() + " " + USBManager.getInstance().isUSBWritable() );
            } else {
                Log.e("USB","usb disconnected");
                PVRManager.getInstance().stopRecordHandler();
                USBManager.getInstance().setUSBPath(null);
                sendStopBroadCast(context);
            }
        }
    }

    /**
     * Sends two broadcasts, ACTION_PVR carrying COMMAND_PVR = 1 and then USB_EJECTED; an exception
     * from either is only printed.
     */
    private void sendStopBroadCast(Context context) {

        try {
            AppUtils.writeErrorLog("sendStopRecordBroadCast" , "stop");
            Intent intent = new Intent();
            intent.setAction("ACTION_PVR");
            intent.putExtra("COMMAND_PVR", 1);
            context.sendBroadcast(intent);
            context.sendBroadcast(new Intent("USB_EJECTED")); // MusicActivity closes on it
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


}
