/*
 * Room entity for a programme reminder whose public fields are its columns; channelprogramid is
 * the primary key, so the table holds at most one reminder per channel programme.
 */
package com.lantatia.apsfl.db.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** The type Reminders: a reminder for an EPG programme (table Reminders). */
@Entity
public class Reminders {

    @PrimaryKey
    public long channelprogramid;
    public String state;
    public int serviceAssetid;
    public int serviceid;
    public int networkid;
    public int lcn;
    public int transportid;
    public long programid;
    public String name;
    public String servicename;
    public long startTime;
    public long endTime;
    public String synopsis;
    public String rating;
}
