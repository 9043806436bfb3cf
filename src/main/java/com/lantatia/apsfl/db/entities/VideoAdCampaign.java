/*
 * Room entity holding one ad of a campaign: the campaign's time window, the ad's own window, its
 * URL, trigger type, repeat interval and the service types it applies to. Its fields are private,
 * and Room reads and writes each column through the matching getter and setter pair.
 * campaignDetailId is the primary key, so each campaign detail is one row, while campaignId may
 * repeat across rows.
 */
package com.lantatia.apsfl.db.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.ArrayList;

/** The type Video ad campaign: one video ad of a campaign, with its time windows and trigger type (table VideoAdCampaign). */
@Entity
public class VideoAdCampaign {

    private String campaignCode;
    private String campaignName;
    /**
     * The campaign window is kept exactly as given; nothing here checks that the start comes
     * before the end.
     */
    private long startTime;
    private long endTime;
    /**
     * An int key left unset is 0, so two rows saved without setting it collide on the same key.
     */
    @PrimaryKey
    private int campaignDetailId;
    private int videoAdId;
    private String videoAdCode;
    private String videoAdUrl;
    private String triggerType;
    private String name;
    /**
     * The ad's own window is held apart from the campaign window in startTime and endTime, and the
     * two are not compared here.
     */
    private long videoStartTime;
    private long videoEndTime;
    /**
     * Room cannot store an ArrayList column by itself, so this field depends on a TypeConverter
     * registered with the database.
     */
    private ArrayList<String> serviceType;
    private int campaignId;
    /**
     * Stored as given, with no range check, so zero or negative values reach whatever schedules
     * the ad.
     */
    private int videoAdIntervalInMinutes;

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCampaignDetailId() {
        return campaignDetailId;
    }

    public void setCampaignDetailId(int campaignDetailId) {
        this.campaignDetailId = campaignDetailId;
    }

    public int getVideoAdId() {
        return videoAdId;
    }

    public void setVideoAdId(int videoAdId) {
        this.videoAdId = videoAdId;
    }

    public String getVideoAdCode() {
        return videoAdCode;
    }

    public void setVideoAdCode(String videoAdCode) {
        this.videoAdCode = videoAdCode;
    }

    public String getVideoAdUrl() {
        return videoAdUrl;
    }

    public void setVideoAdUrl(String videoAdUrl) {
        this.videoAdUrl = videoAdUrl;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getVideoStartTime() {
        return videoStartTime;
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public long getVideoEndTime() {
        return videoEndTime;
    }

    public void setVideoEndTime(long videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    public ArrayList<String> getServiceType() {
        return serviceType;
    }

    public void setServiceType(ArrayList<String> serviceType) {
        this.serviceType = serviceType;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getVideoAdIntervalInMinutes() {
        return videoAdIntervalInMinutes;
    }

    public void setVideoAdIntervalInMinutes(int videoAdIntervalInMinutes) {
        this.videoAdIntervalInMinutes = videoAdIntervalInMinutes;
    }
}
