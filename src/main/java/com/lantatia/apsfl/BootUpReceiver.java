/*
 * Launches MainActivity whenever this receiver gets a broadcast, passing the broadcast's action as
 * the "bootStatus" extra. Before that it broadcasts "SILENT_OTA_ACTION", whose SILENT_OTA_INSTALL
 * flag mirrors the stored APSFL_APP_AVAIL OTA value, and it optionally starts UpdateService.
 */
package com.lantatia.apsfl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantatia.apsfl.update.UpdateService;
import com.lantatia.apsfl.util.AppUtils;

/**
 * The type Boot up receiver.
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.putExtra("bootStatus",intent.getAction());
        // NEW_TASK is required because a receiver's context has no activity task to start into;
        // CLEAR_TOP makes an existing MainActivity come to the top instead of stacking screens
        // above it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent silentOtaIntent = new Intent();
        silentOtaIntent.setAction("SILENT_OTA_ACTION");
        AppUtils.writeErrorLog("BootUp Receiver","on Receive");
        try {
            AppUtils.writeErrorLog("BootUp Receiver","on Receive " +AppUtils.getOTAValue("APSFL_APP_AVAIL" ,context));
            // The stored SILENT_OTA_INSTALL value and the broadcast extra are set to the same
            // value; if reading or writing throws, only the extra is forced to false.
            if (AppUtils.getOTAValue("APSFL_APP_AVAIL",context)){
                AppUtils.setOTAValue("SILENT_OTA_INSTALL", true,context);
                silentOtaIntent.putExtra("SILENT_OTA_INSTALL", true);
            }else {
                silentOtaIntent.putExtra("SILENT_OTA_INSTALL", false);
                AppUtils.setOTAValue("SILENT_OTA_INSTALL", false,context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            silentOtaIntent.putExtra("SILENT_OTA_INSTALL", false);
        }
        context.sendBroadcast(silentOtaIntent);
        Intent intent_update_service = new Intent(context, UpdateService.class);
        // Config sets this flag to false, so as configured UpdateService is never started here.
        if (Config.IS_UPDATE_SERVICE_AVAILABLE) {
            context.startService(intent_update_service);
        }
        context.startActivity(launchIntent);
    }
}
