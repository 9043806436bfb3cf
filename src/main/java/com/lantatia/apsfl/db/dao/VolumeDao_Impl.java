/*
 * Stores one volume level per service id in the Volume table through a RoomDatabase. setVolume
 * inserts or replaces a whole row, updateVolume changes the level of a row that already exists,
 * getVolume reads one level and getVolumeList reads every row. Writes run in a transaction marked
 * successful only after the statement finishes, so an exception rolls the write back; reads take a
 * pooled query and release it together with the cursor in finally.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatia.apsfl.db.entities.Volume;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO implementation for the Volume table, written in the form Room generates.
 */
public class VolumeDao_Impl implements VolumeDao {
  private final RoomDatabase __db;

  /**
   * Binds a Volume into the insert; because of INSERT OR REPLACE, a second insert for the same
   * serviceId overwrites the earlier level instead of failing on the primary key.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVolume;

  /**
   * One statement shared across calls; every acquire must be matched by a release, which
   * updateVolume does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVolume;

  public VolumeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVolume = new EntityInsertionAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Volume`(`serviceId`,`volumeLevel`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        stmt.bindLong(1, value.getServiceId());
        stmt.bindDouble(2, value.getVolumeLevel());
      }
    };
    this.__preparedStmtOfUpdateVolume = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update volume set volumeLevel = ? where serviceId= ?";
        return _query;
      }
    };
  }

  @Override
  public void setVolume(final Volume volume) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVolume.insert(volume);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVolume(final int serviceAssetId, final double volumeLevel) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVolume.acquire();
    __db.beginTransaction();
    try {
      // Bound in placeholder order: the level first, then the service id.
      int _argIndex = 1;
      _stmt.bindDouble(_argIndex, volumeLevel);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, serviceAssetId);
      // When no row has this serviceId nothing changes: unlike setVolume, this never creates a
      // row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVolume.release(_stmt);
    }
  }

  /**
   * Returns 0 when no level is stored for the channel.
   */
  @Override
  public double getVolume(final int channelId) {
    final String _sql = "select volumeLevel from Volume where serviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    // The read runs on the caller's thread and outside any transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final double _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getDouble(0);
      } else {
        // A stored level of 0 and a missing row both return 0, so callers cannot tell them apart.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Release hands the query back to Room's pool, so _statement must not be used after this.
      _statement.release();
    }
  }

  @Override
  public List<Volume> getVolumeList() {
    final String _sql = "select * from Volume";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("serviceId");
      final int _cursorIndexOfVolumeLevel = _cursor.getColumnIndexOrThrow("volumeLevel");
      // Sized from the row count so the list does not grow while it fills.
      final List<Volume> _result = new ArrayList<Volume>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Volume _item;
        final int _tmpServiceId;
        _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
        final double _tmpVolumeLevel;
        _tmpVolumeLevel = _cursor.getDouble(_cursorIndexOfVolumeLevel);
        // Rows are built through the two-argument constructor, since Volume offers no setter for
        // serviceId.
        _item = new Volume(_tmpServiceId, _tmpVolumeLevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
