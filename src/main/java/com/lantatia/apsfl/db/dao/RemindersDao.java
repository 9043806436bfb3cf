/*
 * Declares the reads and writes on the reminders table: list, fetch one, delete one, clear, and
 * insert with replace, with single rows matched on channelprogramid.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lantatia.apsfl.db.entities.Reminders;

import java.util.List;

@Dao
public interface RemindersDao {

    @Query("select * from reminders")
    List<Reminders> getRemindersList();

    /**
     * Returns null when no reminder matches.
     */
    @Query("select * from Reminders where channelprogramid=:id")
    Reminders getReminder(int id);

    @Query("delete from reminders where channelprogramid=:id")
    void deleteReminder(long id);

    @Query("delete from reminders")
    void clearReminders();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addReminder(Reminders reminder);
}
