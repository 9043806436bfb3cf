/*
 * Declares the queries on the VideoAdCampaign table: store with replace on conflict, list all,
 * filter by time window or trigger type, and delete all.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatia.apsfl.db.entities.VideoAdCampaign;

import java.util.List;

@Dao
public interface VideoCampaignDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAddData(VideoAdCampaign videoAdCampaign);

    @Query("select * from VideoAdCampaign")
    List<VideoAdCampaign> getCampaignData();

    /**
     * Both bounds are inclusive. With timeStamp 100, a campaign running from 100 to 200 is
     * returned, and so is one ending exactly at 100.
     */
    @Query("select * from VideoAdCampaign where startTime<= :timeStamp and endTime >= :timeStamp")
    List<VideoAdCampaign> getCampaignDataAtTime(long timeStamp);

    /**
     * A video whose videoEndTime equals curTime matches here and also in
     * getVideoCampaignDetailsEndedBy.
     */
    @Query("select * from VideoAdCampaign where triggerType = :triggerType and videoStartTime <= :curTime and videoEndTime >= :curTime")
    List<VideoAdCampaign> getVideoCampaignDetails(String triggerType, long curTime);

    @Query("select * from VideoAdCampaign where triggerType = :adType")
    List<VideoAdCampaign> getVideoCampaignDetailsOfType(String adType);

    /**
     * Returns videos that had already ended at curTime.
     */
    @Query("select * from VideoAdCampaign where videoEndTime <= :curTime")
    List<VideoAdCampaign> getVideoCampaignDetailsEndedBy(long curTime);

    @Query("Delete from VideoAdCampaign")
    void deleteAllAds();
}
