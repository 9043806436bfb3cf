package com.lantatia.apsfl.db.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** The type Favourites: a favourite channel (table Favourites). */
@Entity
public class Favourites {

    @PrimaryKey
    public int serviceassetid;
    public int serviceid;
    public int favouritegroupid;
    public String name;
    public boolean isFavourite;
}
