/*
 * Runs as an IntentService whose worker thread, for each intent it handles, logs its own thread id
 * through AppUtils.writeErrorLog and then calls stopSelf. The no-argument constructor names the
 * worker thread after the class.
 */
package com.lantatia.apsfl.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.lantatia.apsfl.util.AppUtils;

public class AppDataService extends IntentService {

    public AppDataService() {
        this(AppDataService.class.getName());
    }

    public AppDataService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent workIntent) {
        try {
            AppUtils.writeErrorLog("onHandleIntent", "   " + Thread.currentThread().getId());
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
