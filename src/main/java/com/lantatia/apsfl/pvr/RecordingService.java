/*
 * Android service whose only job on each start is to start the recording thread held by the
 * PVRManager singleton. On creation it promotes itself to a foreground service on Android 8.0 and
 * later, which needs a notification on its own channel first. On earlier versions it stays a plain
 * background service, and it cannot be bound.
 */
package com.lantatia.apsfl.pvr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lantatia.stb.apsfl.R;

public class RecordingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, so repeated startService calls each ask PVRManager to start
        // the record thread.
        PVRManager.getInstance().startRecordThread();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startServiceOreoCondition();
    }

    private void startServiceOreoCondition() {
        try {
            // Notification channels exist only from API 26, so older versions skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "recording_service";
                // IMPORTANCE_NONE together with minimum priority keeps the required notification
                // as unobtrusive as possible.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "My Background Service",
                        NotificationManager.IMPORTANCE_NONE);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .build();
                // 101 is the notification id; startForeground needs it to be non-zero.
                startForeground(101, notification);
            }
        } catch (Exception e) {
            // A failure while going foreground is only printed, leaving the service running in the
            // background.
            e.printStackTrace();
        }
    }
}
