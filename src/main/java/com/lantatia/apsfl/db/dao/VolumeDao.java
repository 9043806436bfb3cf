/*
 * Room data-access interface for Volume rows looked up by serviceId, where setVolume inserts or
 * replaces a row and updateVolume only changes an existing one.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatia.apsfl.db.entities.Volume;

import java.util.List;

@Dao
public interface VolumeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void setVolume(Volume volume);

    @Query("select volumeLevel from Volume where serviceId = :channelId")
    double getVolume(int channelId);

    @Query("select * from Volume")
    List<Volume> getVolumeList();

    /**
     * Changes no row when serviceId has no match; setVolume is the method that creates one.
     */
    @Query("update volume set volumeLevel = :volumeLevel where serviceId= :serviceAssetId")
    void updateVolume(int serviceAssetId, double volumeLevel);
}
