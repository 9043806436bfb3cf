/*
 * Room entity with one row per channel; serviceId is the primary key and can be set only through
 * the constructor, so a row's key stays fixed while setVolumeLevel changes its level.
 * VolumeDao_Impl builds rows through that constructor.
 */
package com.lantatia.apsfl.db.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** The type Volume: the volume level kept for one channel (table Volume). */
@Entity
public class Volume {

    @PrimaryKey
    private int serviceId;
    private double volumeLevel;

    public Volume(int serviceId, double volumeLevel) {
        this.serviceId = serviceId;
        this.volumeLevel = volumeLevel;
    }

    public int getServiceId() {
        return serviceId;
    }

    public double getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(double volumeLevel) {
        this.volumeLevel = volumeLevel;
    }
}
