/*
 * Holds per-channel volume levels in memory, keyed by service id, and backed by the Room volume
 * table. `getVolumeForChannels` loads all stored rows on a pooled background thread and also sets
 * the database handle that later writes use, so it is expected to run before
 * `setVolumeForServiceId`. Reads return the configured default until a level for that service has
 * been loaded or set. Writes update the map at once and persist the row asynchronously.
 */
package com.lantatia.apsfl;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.os.AsyncTask;

import com.lantatia.apsfl.db.ChannelMetaDataDB;
import com.lantatia.apsfl.db.DBQueryTask;
import com.lantatia.apsfl.db.entities.Volume;
import com.lantatia.apsfl.util.AppUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VolumeViewModel extends ViewModel {

    public static String LOG_TAG = "VolumeViewModel";

    @SuppressLint("UseSparseArrays")
    private ConcurrentHashMap<Integer, Volume> volumeForChannels = new ConcurrentHashMap<>();
    /**
     * Assigned inside the background task; once non-null, later load calls skip the query.
     */
    private List<Volume> volumeList;
    private ChannelMetaDataDB channelMetaDataDB;

    private double defaultVolume = Config.DEFAULT_VOLUME;

    public void setDefaultVolume(double defaultVolume) {
        this.defaultVolume = defaultVolume;
    }

    void getVolumeForChannels(Context context) {
        if (volumeList == null) {
            if (channelMetaDataDB == null) {
                channelMetaDataDB = ChannelMetaDataDB.getInstance(context);
            }
            DBQueryTask dbQueryTask = new DBQueryTask();
            dbQueryTask.setRunnable(() -> {
                // Runs off the calling thread, so the map fills only some time after this method
                // returns.
                volumeList = channelMetaDataDB.volumeDao().getVolumeList();

                for (Volume volume : volumeList) {
                    AppUtils.writeDebugLog(LOG_TAG, "getVolumeForChannels " + volume.getServiceId() + " " + volume.getVolumeLevel());
                    volumeForChannels.put(volume.getServiceId(), volume);
                }
            });
            dbQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    double getVolumeForServiceId(int serviceId) {

        AppUtils.writeErrorLog(LOG_TAG, "getVolumeForServiceId " + serviceId + " ");

        Volume volume = volumeForChannels.get(serviceId);

        // Falls back to the default volume when no level is stored for the service
        double lastVolume = defaultVolume;

        if (volume != null) {
            lastVolume = volume.getVolumeLevel();
        }

        AppUtils.writeErrorLog(LOG_TAG, "getVolumeForServiceId " + serviceId + " " + lastVolume);
        return lastVolume;
    }

    boolean setVolumeForServiceId(int serviceId, double volumeLevel) {
        try {
            AppUtils.writeErrorLog(LOG_TAG, "setVolumeForServiceId " + serviceId + " " + volumeLevel);
            Volume volume = volumeForChannels.get(serviceId);
            boolean changed = false;
            if (volume != null) {
                // Exact double comparison: setting the same level again writes nothing and returns
                // false.
                if (volume.getVolumeLevel() != volumeLevel) {
                    changed = true;
                    volume.setVolumeLevel(volumeLevel);
                }
            } else {
                // First level for this service: a new row is created and always persisted.
                volume = new Volume(serviceId, volumeLevel);
                changed = true;
            }
            if (changed) {
                AppUtils.writeErrorLog(LOG_TAG, "setVolumeForServiceId " + serviceId + " " + changed + " == " + volume.getVolumeLevel() + " " + volume.getServiceId());

                // Stored in the map before the asynchronous save, so reads see the new level
                // immediately.
                volumeForChannels.put(serviceId, volume);
                DBQueryTask dbQueryTask = new DBQueryTask();
                // Copied to an effectively final local so the lambda can capture it.
                Volume finalVolume = volume;
                dbQueryTask.setRunnable(() -> this.channelMetaDataDB.volumeDao().setVolume(finalVolume));
                dbQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return changed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
