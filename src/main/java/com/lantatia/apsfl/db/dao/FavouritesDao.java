/*
 * Declares the reads and writes on the favourites table, where single rows are found and deleted
 * by serviceassetid.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.lantatia.apsfl.db.entities.Favourites;

import java.util.List;

@Dao
public interface FavouritesDao {

    @Query("Select * from favourites")
    List<Favourites> getFavourites();

    /**
     * Returns null when no row has that serviceassetid.
     */
    @Query("Select * from favourites where serviceassetid = :channelID")
    Favourites getFavourite(int channelID);

    /**
     * A row that breaks a uniqueness constraint is replaced instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addFavourite(Favourites favourites);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateFavourite(Favourites favourites);

    @Query("Delete from favourites where serviceassetid= :channelID")
    void deleteFavourite(int channelID);

    @Query("Delete from favourites")
    void clearFavorites();
}
