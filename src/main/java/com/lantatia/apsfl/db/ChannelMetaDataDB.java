/*
 * Room database holding four tables (favourites, reminders, video ad campaigns and volumes), with
 * types converted through `Converters`. One shared instance is built lazily by `getInstance`, and
 * the abstract accessors are implemented by Room to hand out each table's DAO.
 */
package com.lantatia.apsfl.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.lantatia.apsfl.db.dao.FavouritesDao;
import com.lantatia.apsfl.db.dao.RemindersDao;
import com.lantatia.apsfl.db.dao.VideoCampaignDao;
import com.lantatia.apsfl.db.dao.VolumeDao;
import com.lantatia.apsfl.db.entities.Favourites;
import com.lantatia.apsfl.db.entities.Reminders;
import com.lantatia.apsfl.db.entities.VideoAdCampaign;
import com.lantatia.apsfl.db.entities.Volume;

@TypeConverters(Converters.class)
@Database(entities = {Favourites.class, Reminders.class, VideoAdCampaign.class, Volume.class}, version = 8, exportSchema = false)
public abstract class ChannelMetaDataDB extends RoomDatabase {

    // Public and mutable; it stays null until `getInstance` first runs.
    public static ChannelMetaDataDB instance;

    // Synchronized so concurrent first calls build only one database.
    public static synchronized ChannelMetaDataDB getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context, ChannelMetaDataDB.class, "CHANNEL_METADAT_DB.db")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }


    public abstract FavouritesDao favouritesDao();

    public abstract RemindersDao remindersDao();
    public abstract VideoCampaignDao videoAdCampaignDao();

    public abstract VolumeDao volumeDao();
}
