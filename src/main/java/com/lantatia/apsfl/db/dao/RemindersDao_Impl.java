/*
 * Implements the reminders queries over a RoomDatabase. The constructor prepares one insert
 * adapter and two shared delete statements. Each write runs in its own transaction, which
 * endTransaction commits only after setTransactionSuccessful. Each read takes a pooled query, maps
 * cursor rows into Reminders objects, and always closes the cursor and releases the query. A row
 * has fourteen columns; the five text fields may be null, and the numeric fields are written with
 * bindLong.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatia.apsfl.db.entities.Reminders;

import java.util.ArrayList;
import java.util.List;

public class RemindersDao_Impl implements RemindersDao {
  private final RoomDatabase database;

  /**
   * This holds the INSERT OR REPLACE statement used by addReminder. A row that breaks a uniqueness
   * constraint on Reminders is replaced instead of making the insert fail.
   */
  private final EntityInsertionAdapter insertionAdapterOfReminders;

  private final SharedSQLiteStatement preparedStmtOfDeleteReminder;

  private final SharedSQLiteStatement preparedStmtOfClearReminders;

  public RemindersDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfReminders = new EntityInsertionAdapter<Reminders>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Reminders`(`channelprogramid`,`state`,`serviceAssetid`,`serviceid`,`networkid`,`lcn`,`transportid`,`programid`,`name`,`servicename`,`startTime`,`endTime`,`synopsis`,`rating`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Reminders value) {
        // Parameter positions follow the column list in the query above, so adding or reordering a
        // column means changing both lists together.
        stmt.bindLong(1, value.channelprogramid);
        // Each nullable text field is bound as SQL NULL when it is null, so bindString only gets
        // non-null values. The same check repeats for name, servicename, synopsis and rating.
        if (value.state == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.state);
        }
        stmt.bindLong(3, value.serviceAssetid);
        stmt.bindLong(4, value.serviceid);
        stmt.bindLong(5, value.networkid);
        stmt.bindLong(6, value.lcn);
        stmt.bindLong(7, value.transportid);
        stmt.bindLong(8, value.programid);
        if (value.name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.name);
        }
        if (value.servicename == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.servicename);
        }
        stmt.bindLong(11, value.startTime);
        // startTime and endTime are stored as plain integers with no conversion and read back
        // unchanged through getLong.
        stmt.bindLong(12, value.endTime);
        if (value.synopsis == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.synopsis);
        }
        if (value.rating == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.rating);
        }
      }
    };
    // This is the shared statement for deleteReminder: acquire gives out a compiled statement and
    // release frees it for the next call.
    this.preparedStmtOfDeleteReminder = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from reminders where channelprogramid=?";
        return _query;
      }
    };
    this.preparedStmtOfClearReminders = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from reminders";
        return _query;
      }
    };
  }

  @Override
  public void addReminder(Reminders reminder) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    database.beginTransaction();
    try {
      insertionAdapterOfReminders.insert(reminder);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteReminder(long id) {
    // The statement is acquired before the transaction begins and released after endTransaction in
    // the finally block. The shared statement is therefore returned even when the delete throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteReminder.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // Deleting an id that has no matching row removes nothing and does not throw.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      preparedStmtOfDeleteReminder.release(_stmt);
    }
  }

  @Override
  public void clearReminders() {
    final SupportSQLiteStatement _stmt = preparedStmtOfClearReminders.acquire();
    database.beginTransaction();
    try {
      // With no parameters, this deletes every reminder in one statement.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      preparedStmtOfClearReminders.release(_stmt);
    }
  }

  @Override
  public List<Reminders> getRemindersList() {
    final String _sql = "select * from reminders";
    // There are zero bind parameters. The query object comes from a pool and is handed back by
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are resolved by name once, before iterating. A missing column makes
      // getColumnIndexOrThrow throw IllegalArgumentException before any row is read.
      final int _cursorIndexOfChannelprogramid = _cursor.getColumnIndexOrThrow("channelprogramid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfServiceAssetid = _cursor.getColumnIndexOrThrow("serviceAssetid");
      final int _cursorIndexOfServiceid = _cursor.getColumnIndexOrThrow("serviceid");
      final int _cursorIndexOfNetworkid = _cursor.getColumnIndexOrThrow("networkid");
      final int _cursorIndexOfLcn = _cursor.getColumnIndexOrThrow("lcn");
      final int _cursorIndexOfTransportid = _cursor.getColumnIndexOrThrow("transportid");
      final int _cursorIndexOfProgramid = _cursor.getColumnIndexOrThrow("programid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfServicename = _cursor.getColumnIndexOrThrow("servicename");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfSynopsis = _cursor.getColumnIndexOrThrow("synopsis");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      // The list is presized to the row count; with no reminders the method returns an empty list,
      // not null.
      final List<Reminders> _result = new ArrayList<Reminders>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Reminders _item;
        _item = new Reminders();
        // channelprogramid, programid, startTime and endTime are read with getLong.
        // serviceAssetid, serviceid, networkid, lcn and transportid are read with getInt.
        _item.channelprogramid = _cursor.getLong(_cursorIndexOfChannelprogramid);
        _item.state = _cursor.getString(_cursorIndexOfState);
        _item.serviceAssetid = _cursor.getInt(_cursorIndexOfServiceAssetid);
        _item.serviceid = _cursor.getInt(_cursorIndexOfServiceid);
        _item.networkid = _cursor.getInt(_cursorIndexOfNetworkid);
        _item.lcn = _cursor.getInt(_cursorIndexOfLcn);
        _item.transportid = _cursor.getInt(_cursorIndexOfTransportid);
        _item.programid = _cursor.getLong(_cursorIndexOfProgramid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.servicename = _cursor.getString(_cursorIndexOfServicename);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.rating = _cursor.getString(_cursorIndexOfRating);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Reminders getReminder(int id) {
    final String _sql = "select * from Reminders where channelprogramid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to a long when bound and compared against channelprogramid as a 64-bit
    // integer.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfChannelprogramid = _cursor.getColumnIndexOrThrow("channelprogramid");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfServiceAssetid = _cursor.getColumnIndexOrThrow("serviceAssetid");
      final int _cursorIndexOfServiceid = _cursor.getColumnIndexOrThrow("serviceid");
      final int _cursorIndexOfNetworkid = _cursor.getColumnIndexOrThrow("networkid");
      final int _cursorIndexOfLcn = _cursor.getColumnIndexOrThrow("lcn");
      final int _cursorIndexOfTransportid = _cursor.getColumnIndexOrThrow("transportid");
      final int _cursorIndexOfProgramid = _cursor.getColumnIndexOrThrow("programid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfServicename = _cursor.getColumnIndexOrThrow("servicename");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfSynopsis = _cursor.getColumnIndexOrThrow("synopsis");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final Reminders _result;
      // Only the first matching row is mapped; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new Reminders();
        _result.channelprogramid = _cursor.getLong(_cursorIndexOfChannelprogramid);
        _result.state = _cursor.getString(_cursorIndexOfState);
        _result.serviceAssetid = _cursor.getInt(_cursorIndexOfServiceAssetid);
        _result.serviceid = _cursor.getInt(_cursorIndexOfServiceid);
        _result.networkid = _cursor.getInt(_cursorIndexOfNetworkid);
        _result.lcn = _cursor.getInt(_cursorIndexOfLcn);
        _result.transportid = _cursor.getInt(_cursorIndexOfTransportid);
        _result.programid = _cursor.getLong(_cursorIndexOfProgramid);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.servicename = _cursor.getString(_cursorIndexOfServicename);
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _result.rating = _cursor.getString(_cursorIndexOfRating);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
