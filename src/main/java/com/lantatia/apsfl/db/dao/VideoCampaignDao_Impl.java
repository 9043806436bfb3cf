/*
 * Stores and reads VideoAdCampaign records in the VideoAdCampaign table through Room's
 * RoomDatabase. The constructor prepares two reusable write statements: an insert-or-replace that
 * binds all fifteen columns from an entity, and a delete with no filter that empties the table.
 * Each of the five read methods binds its arguments to a pooled RoomSQLiteQuery and runs it. It
 * then copies every cursor row into a new VideoAdCampaign with the same column-to-setter mapping,
 * converting only serviceType through Converters. Writes run inside a transaction that is marked
 * successful only after the statement returns, and every method frees its cursor or statement in a
 * finally block.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatia.apsfl.db.Converters;
import com.lantatia.apsfl.db.entities.VideoAdCampaign;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the database handle and the two statement objects built once in the
 * constructor; the read methods build a fresh query object on each call.
 */
public class VideoCampaignDao_Impl implements VideoCampaignDao {
  /**
   * Database that runs every transaction, query and statement in this class; it is set once in the
   * constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Insert helper whose SQL comes from createQuery and whose values come from bind; insertAddData
   * is its only user in this class.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideoAdCampaign;

  /**
   * Shared delete statement; deleteAllAds acquires it before use and releases it afterwards so
   * that a later call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAds;

  /**
   * Builds both statement objects against the given database; the SQL text for each one is
   * supplied by its createQuery override.
   */
  public VideoCampaignDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoAdCampaign = new EntityInsertionAdapter<VideoAdCampaign>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that breaks a uniqueness or primary key constraint of the table
        // replaces the old row instead of failing the insert. The column list fixes the
        // placeholder positions 1 to 15, so bind must use the same order; for example, campaignId
        // is position 14 and videoAdIntervalInMinutes is 15.
        return "INSERT OR REPLACE INTO `VideoAdCampaign`(`campaignCode`,`campaignName`,`startTime`,`endTime`,`campaignDetailId`,`videoAdId`,`videoAdCode`,`videoAdUrl`,`triggerType`,`name`,`videoStartTime`,`videoEndTime`,`serviceType`,`campaignId`,`videoAdIntervalInMinutes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoAdCampaign value) {
        if (value.getCampaignCode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCampaignCode());
        }
        if (value.getCampaignName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignName());
        }
        // The campaign window bounds go in as 64-bit integers at positions 3 and 4, and the
        // readers take them back with getLong; getCampaignDataAtTime compares against these two
        // columns.
        stmt.bindLong(3, value.getStartTime());
        stmt.bindLong(4, value.getEndTime());
        // The id fields at positions 5 and 6 are written with bindLong but read back with getInt
        // in every reader.
        stmt.bindLong(5, value.getCampaignDetailId());
        stmt.bindLong(6, value.getVideoAdId());
        if (value.getVideoAdCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoAdCode());
        }
        if (value.getVideoAdUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVideoAdUrl());
        }
        if (value.getTriggerType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTriggerType());
        }
        if (value.getName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getName());
        }
        // videoStartTime and videoEndTime at positions 11 and 12 are the columns that
        // getVideoCampaignDetails and getVideoCampaignDetailsEndedBy filter on.
        stmt.bindLong(11, value.getVideoStartTime());
        stmt.bindLong(12, value.getVideoEndTime());
        final String _tmp;
        // serviceType is not stored as is: Converters turns it into a String here, and
        // getServiceTypeFromString turns that String back when rows are read, so a value keeps its
        // meaning across a write and a read only if the two conversions agree.
        _tmp = Converters.getStringFromServiceType(value.getServiceType());
        // A null result from the converter is stored as NULL in column 13.
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        // campaignId comes after serviceType in the column list, which is why it sits at position
        // 14 rather than next to the other ids.
        stmt.bindLong(14, value.getCampaignId());
        stmt.bindLong(15, value.getVideoAdIntervalInMinutes());
      }
    };
    this.__preparedStmtOfDeleteAllAds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "Delete from VideoAdCampaign";
        return _query;
      }
    };
  }

  @Override
  public void insertAddData(final VideoAdCampaign videoAdCampaign) {
    // The insert runs in its own transaction. setTransactionSuccessful is reached only if insert
    // returns normally, and endTransaction in the finally block commits in that case or rolls back
    // if insert threw, with the exception still propagating to the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoAdCampaign.insert(videoAdCampaign);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllAds() {
    // The statement is acquired before the transaction begins and released in the finally block
    // after endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAds.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAds.release(_stmt);
    }
  }

  @Override
  public List<VideoAdCampaign> getCampaignData() {
    // Reads the whole table with no filter and no ORDER BY, so the order of the list is whatever
    // order SQLite returns the rows in.
    final String _sql = "select * from VideoAdCampaign";
    // RoomSQLiteQuery.acquire hands out a query object sized for the given argument count, here 0
    // because the SQL has no placeholders; the object has to be released when the method is done
    // with it, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before the loop; getColumnIndexOrThrow throws
      // if the result lacks any of these fifteen names, for example after a column is renamed
      // without updating this list.
      final int _cursorIndexOfCampaignCode = _cursor.getColumnIndexOrThrow("campaignCode");
      final int _cursorIndexOfCampaignName = _cursor.getColumnIndexOrThrow("campaignName");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfCampaignDetailId = _cursor.getColumnIndexOrThrow("campaignDetailId");
      final int _cursorIndexOfVideoAdId = _cursor.getColumnIndexOrThrow("videoAdId");
      final int _cursorIndexOfVideoAdCode = _cursor.getColumnIndexOrThrow("videoAdCode");
      final int _cursorIndexOfVideoAdUrl = _cursor.getColumnIndexOrThrow("videoAdUrl");
      final int _cursorIndexOfTriggerType = _cursor.getColumnIndexOrThrow("triggerType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVideoStartTime = _cursor.getColumnIndexOrThrow("videoStartTime");
      final int _cursorIndexOfVideoEndTime = _cursor.getColumnIndexOrThrow("videoEndTime");
      final int _cursorIndexOfServiceType = _cursor.getColumnIndexOrThrow("serviceType");
      final int _cursorIndexOfCampaignId = _cursor.getColumnIndexOrThrow("campaignId");
      final int _cursorIndexOfVideoAdIntervalInMinutes = _cursor.getColumnIndexOrThrow("videoAdIntervalInMinutes");
      // Presized to the cursor's row count; an empty table yields an empty list, not null.
      final List<VideoAdCampaign> _result = new ArrayList<VideoAdCampaign>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and the
      // loop stops when it returns false.
      while(_cursor.moveToNext()) {
        final VideoAdCampaign _item;
        // A new entity per row, filled field by field with its setters in the same order as the
        // column list.
        _item = new VideoAdCampaign();
        final String _tmpCampaignCode;
        _tmpCampaignCode = _cursor.getString(_cursorIndexOfCampaignCode);
        _item.setCampaignCode(_tmpCampaignCode);
        final String _tmpCampaignName;
        _tmpCampaignName = _cursor.getString(_cursorIndexOfCampaignName);
        _item.setCampaignName(_tmpCampaignName);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final int _tmpCampaignDetailId;
        _tmpCampaignDetailId = _cursor.getInt(_cursorIndexOfCampaignDetailId);
        _item.setCampaignDetailId(_tmpCampaignDetailId);
        final int _tmpVideoAdId;
        _tmpVideoAdId = _cursor.getInt(_cursorIndexOfVideoAdId);
        _item.setVideoAdId(_tmpVideoAdId);
        final String _tmpVideoAdCode;
        _tmpVideoAdCode = _cursor.getString(_cursorIndexOfVideoAdCode);
        _item.setVideoAdCode(_tmpVideoAdCode);
        final String _tmpVideoAdUrl;
        _tmpVideoAdUrl = _cursor.getString(_cursorIndexOfVideoAdUrl);
        _item.setVideoAdUrl(_tmpVideoAdUrl);
        final String _tmpTriggerType;
        _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
        _item.setTriggerType(_tmpTriggerType);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpVideoStartTime;
        _tmpVideoStartTime = _cursor.getLong(_cursorIndexOfVideoStartTime);
        _item.setVideoStartTime(_tmpVideoStartTime);
        final long _tmpVideoEndTime;
        _tmpVideoEndTime = _cursor.getLong(_cursorIndexOfVideoEndTime);
        _item.setVideoEndTime(_tmpVideoEndTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfServiceType);
        // The stored String is turned back into the entity's service type with Converters, the
        // reverse of the conversion done in bind.
        _item.setServiceType(Converters.getServiceTypeFromString(_tmp));
        final int _tmpCampaignId;
        _tmpCampaignId = _cursor.getInt(_cursorIndexOfCampaignId);
        _item.setCampaignId(_tmpCampaignId);
        final int _tmpVideoAdIntervalInMinutes;
        _tmpVideoAdIntervalInMinutes = _cursor.getInt(_cursorIndexOfVideoAdIntervalInMinutes);
        _item.setVideoAdIntervalInMinutes(_tmpVideoAdIntervalInMinutes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VideoAdCampaign> getCampaignDataAtTime(final long timeStamp) {
    // Filters on the campaign window startTime and endTime, not the video window, and both ends
    // are inclusive. For example, a row with startTime 100 and endTime 200 matches a timeStamp of
    // 100 or 200 but not 201.
    final String _sql = "select * from VideoAdCampaign where startTime<= ? and endTime >= ?";
    // The count 2 must match the number of placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Each placeholder needs its own binding, so the same timeStamp is bound at position 1 for
    // startTime and again at position 2 for endTime.
    _statement.bindLong(_argIndex, timeStamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeStamp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCampaignCode = _cursor.getColumnIndexOrThrow("campaignCode");
      final int _cursorIndexOfCampaignName = _cursor.getColumnIndexOrThrow("campaignName");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfCampaignDetailId = _cursor.getColumnIndexOrThrow("campaignDetailId");
      final int _cursorIndexOfVideoAdId = _cursor.getColumnIndexOrThrow("videoAdId");
      final int _cursorIndexOfVideoAdCode = _cursor.getColumnIndexOrThrow("videoAdCode");
      final int _cursorIndexOfVideoAdUrl = _cursor.getColumnIndexOrThrow("videoAdUrl");
      final int _cursorIndexOfTriggerType = _cursor.getColumnIndexOrThrow("triggerType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVideoStartTime = _cursor.getColumnIndexOrThrow("videoStartTime");
      final int _cursorIndexOfVideoEndTime = _cursor.getColumnIndexOrThrow("videoEndTime");
      final int _cursorIndexOfServiceType = _cursor.getColumnIndexOrThrow("serviceType");
      final int _cursorIndexOfCampaignId = _cursor.getColumnIndexOrThrow("campaignId");
      final int _cursorIndexOfVideoAdIntervalInMinutes = _cursor.getColumnIndexOrThrow("videoAdIntervalInMinutes");
      final List<VideoAdCampaign> _result = new ArrayList<VideoAdCampaign>(_cursor.getCount());
      // Rows are mapped exactly as in getCampaignData; a change to the set of columns has to be
      // made in bind and in each of the five readers.
      while(_cursor.moveToNext()) {
        final VideoAdCampaign _item;
        _item = new VideoAdCampaign();
        final String _tmpCampaignCode;
        _tmpCampaignCode = _cursor.getString(_cursorIndexOfCampaignCode);
        _item.setCampaignCode(_tmpCampaignCode);
        final String _tmpCampaignName;
        _tmpCampaignName = _cursor.getString(_cursorIndexOfCampaignName);
        _item.setCampaignName(_tmpCampaignName);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final int _tmpCampaignDetailId;
        _tmpCampaignDetailId = _cursor.getInt(_cursorIndexOfCampaignDetailId);
        _item.setCampaignDetailId(_tmpCampaignDetailId);
        final int _tmpVideoAdId;
        _tmpVideoAdId = _cursor.getInt(_cursorIndexOfVideoAdId);
        _item.setVideoAdId(_tmpVideoAdId);
        final String _tmpVideoAdCode;
        _tmpVideoAdCode = _cursor.getString(_cursorIndexOfVideoAdCode);
        _item.setVideoAdCode(_tmpVideoAdCode);
        final String _tmpVideoAdUrl;
        _tmpVideoAdUrl = _cursor.getString(_cursorIndexOfVideoAdUrl);
        _item.setVideoAdUrl(_tmpVideoAdUrl);
        final String _tmpTriggerType;
        _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
        _item.setTriggerType(_tmpTriggerType);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpVideoStartTime;
        _tmpVideoStartTime = _cursor.getLong(_cursorIndexOfVideoStartTime);
        _item.setVideoStartTime(_tmpVideoStartTime);
        final long _tmpVideoEndTime;
        _tmpVideoEndTime = _cursor.getLong(_cursorIndexOfVideoEndTime);
        _item.setVideoEndTime(_tmpVideoEndTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfServiceType);
        _item.setServiceType(Converters.getServiceTypeFromString(_tmp));
        final int _tmpCampaignId;
        _tmpCampaignId = _cursor.getInt(_cursorIndexOfCampaignId);
        _item.setCampaignId(_tmpCampaignId);
        final int _tmpVideoAdIntervalInMinutes;
        _tmpVideoAdIntervalInMinutes = _cursor.getInt(_cursorIndexOfVideoAdIntervalInMinutes);
        _item.setVideoAdIntervalInMinutes(_tmpVideoAdIntervalInMinutes);
        _result.add(_item);
      }
      // The list holds only the rows whose campaign window contains timeStamp and is empty when
      // none do.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every campaign whose triggerType equals adType exactly, using SQL string comparison.
   */
  @Override
  public List<VideoAdCampaign> getVideoCampaignDetailsOfType(final String adType) {
    final String _sql = "select * from VideoAdCampaign where triggerType = ?";
    // One argument slot, filled below with adType.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null adType is bound as NULL. In SQL, "= NULL" is never true, so a null type returns an
    // empty list rather than the rows with a NULL triggerType.
    if (adType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCampaignCode = _cursor.getColumnIndexOrThrow("campaignCode");
      final int _cursorIndexOfCampaignName = _cursor.getColumnIndexOrThrow("campaignName");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfCampaignDetailId = _cursor.getColumnIndexOrThrow("campaignDetailId");
      final int _cursorIndexOfVideoAdId = _cursor.getColumnIndexOrThrow("videoAdId");
      final int _cursorIndexOfVideoAdCode = _cursor.getColumnIndexOrThrow("videoAdCode");
      final int _cursorIndexOfVideoAdUrl = _cursor.getColumnIndexOrThrow("videoAdUrl");
      final int _cursorIndexOfTriggerType = _cursor.getColumnIndexOrThrow("triggerType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVideoStartTime = _cursor.getColumnIndexOrThrow("videoStartTime");
      final int _cursorIndexOfVideoEndTime = _cursor.getColumnIndexOrThrow("videoEndTime");
      final int _cursorIndexOfServiceType = _cursor.getColumnIndexOrThrow("serviceType");
      final int _cursorIndexOfCampaignId = _cursor.getColumnIndexOrThrow("campaignId");
      final int _cursorIndexOfVideoAdIntervalInMinutes = _cursor.getColumnIndexOrThrow("videoAdIntervalInMinutes");
      // Uses the same row mapping as the other readers; an adType that no row has yields an empty
      // list.
      final List<VideoAdCampaign> _result = new ArrayList<VideoAdCampaign>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoAdCampaign _item;
        _item = new VideoAdCampaign();
        final String _tmpCampaignCode;
        _tmpCampaignCode = _cursor.getString(_cursorIndexOfCampaignCode);
        _item.setCampaignCode(_tmpCampaignCode);
        final String _tmpCampaignName;
        _tmpCampaignName = _cursor.getString(_cursorIndexOfCampaignName);
        _item.setCampaignName(_tmpCampaignName);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final int _tmpCampaignDetailId;
        _tmpCampaignDetailId = _cursor.getInt(_cursorIndexOfCampaignDetailId);
        _item.setCampaignDetailId(_tmpCampaignDetailId);
        final int _tmpVideoAdId;
        _tmpVideoAdId = _cursor.getInt(_cursorIndexOfVideoAdId);
        _item.setVideoAdId(_tmpVideoAdId);
        final String _tmpVideoAdCode;
        _tmpVideoAdCode = _cursor.getString(_cursorIndexOfVideoAdCode);
        _item.setVideoAdCode(_tmpVideoAdCode);
        final String _tmpVideoAdUrl;
        _tmpVideoAdUrl = _cursor.getString(_cursorIndexOfVideoAdUrl);
        _item.setVideoAdUrl(_tmpVideoAdUrl);
        final String _tmpTriggerType;
        _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
        _item.setTriggerType(_tmpTriggerType);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpVideoStartTime;
        _tmpVideoStartTime = _cursor.getLong(_cursorIndexOfVideoStartTime);
        _item.setVideoStartTime(_tmpVideoStartTime);
        final long _tmpVideoEndTime;
        _tmpVideoEndTime = _cursor.getLong(_cursorIndexOfVideoEndTime);
        _item.setVideoEndTime(_tmpVideoEndTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfServiceType);
        _item.setServiceType(Converters.getServiceTypeFromString(_tmp));
        final int _tmpCampaignId;
        _tmpCampaignId = _cursor.getInt(_cursorIndexOfCampaignId);
        _item.setCampaignId(_tmpCampaignId);
        final int _tmpVideoAdIntervalInMinutes;
        _tmpVideoAdIntervalInMinutes = _cursor.getInt(_cursorIndexOfVideoAdIntervalInMinutes);
        _item.setVideoAdIntervalInMinutes(_tmpVideoAdIntervalInMinutes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and releases the query object whether the mapping finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns campaigns of the given trigger type whose video window contains curTime. Both
   * conditions must hold, and both window ends are inclusive.
   */
  @Override
  public List<VideoAdCampaign> getVideoCampaignDetails(final String triggerType, final long curTime) {
    // The time check uses videoStartTime and videoEndTime. For example, a row with videoStartTime
    // 10 and videoEndTime 20 matches curTime 10 through 20.
    final String _sql = "select * from VideoAdCampaign where triggerType = ? and videoStartTime <= ? and videoEndTime >= ?";
    // Three slots in SQL order: the type at position 1, then curTime at position 2 for
    // videoStartTime and again at position 3 for videoEndTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // As in the type-only query, a null triggerType never matches any row, so the result is empty.
    if (triggerType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, triggerType);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, curTime);
    _argIndex = 3;
    // This second binding of curTime is the one compared with videoEndTime.
    _statement.bindLong(_argIndex, curTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCampaignCode = _cursor.getColumnIndexOrThrow("campaignCode");
      final int _cursorIndexOfCampaignName = _cursor.getColumnIndexOrThrow("campaignName");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfCampaignDetailId = _cursor.getColumnIndexOrThrow("campaignDetailId");
      final int _cursorIndexOfVideoAdId = _cursor.getColumnIndexOrThrow("videoAdId");
      final int _cursorIndexOfVideoAdCode = _cursor.getColumnIndexOrThrow("videoAdCode");
      final int _cursorIndexOfVideoAdUrl = _cursor.getColumnIndexOrThrow("videoAdUrl");
      final int _cursorIndexOfTriggerType = _cursor.getColumnIndexOrThrow("triggerType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVideoStartTime = _cursor.getColumnIndexOrThrow("videoStartTime");
      final int _cursorIndexOfVideoEndTime = _cursor.getColumnIndexOrThrow("videoEndTime");
      final int _cursorIndexOfServiceType = _cursor.getColumnIndexOrThrow("serviceType");
      final int _cursorIndexOfCampaignId = _cursor.getColumnIndexOrThrow("campaignId");
      final int _cursorIndexOfVideoAdIntervalInMinutes = _cursor.getColumnIndexOrThrow("videoAdIntervalInMinutes");
      final List<VideoAdCampaign> _result = new ArrayList<VideoAdCampaign>(_cursor.getCount());
      // Each matching row is copied with the same mapping as in getCampaignData.
      while(_cursor.moveToNext()) {
        final VideoAdCampaign _item;
        _item = new VideoAdCampaign();
        final String _tmpCampaignCode;
        _tmpCampaignCode = _cursor.getString(_cursorIndexOfCampaignCode);
        _item.setCampaignCode(_tmpCampaignCode);
        final String _tmpCampaignName;
        _tmpCampaignName = _cursor.getString(_cursorIndexOfCampaignName);
        _item.setCampaignName(_tmpCampaignName);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final int _tmpCampaignDetailId;
        _tmpCampaignDetailId = _cursor.getInt(_cursorIndexOfCampaignDetailId);
        _item.setCampaignDetailId(_tmpCampaignDetailId);
        final int _tmpVideoAdId;
        _tmpVideoAdId = _cursor.getInt(_cursorIndexOfVideoAdId);
        _item.setVideoAdId(_tmpVideoAdId);
        final String _tmpVideoAdCode;
        _tmpVideoAdCode = _cursor.getString(_cursorIndexOfVideoAdCode);
        _item.setVideoAdCode(_tmpVideoAdCode);
        final String _tmpVideoAdUrl;
        _tmpVideoAdUrl = _cursor.getString(_cursorIndexOfVideoAdUrl);
        _item.setVideoAdUrl(_tmpVideoAdUrl);
        final String _tmpTriggerType;
        _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
        _item.setTriggerType(_tmpTriggerType);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpVideoStartTime;
        _tmpVideoStartTime = _cursor.getLong(_cursorIndexOfVideoStartTime);
        _item.setVideoStartTime(_tmpVideoStartTime);
        final long _tmpVideoEndTime;
        _tmpVideoEndTime = _cursor.getLong(_cursorIndexOfVideoEndTime);
        _item.setVideoEndTime(_tmpVideoEndTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfServiceType);
        _item.setServiceType(Converters.getServiceTypeFromString(_tmp));
        final int _tmpCampaignId;
        _tmpCampaignId = _cursor.getInt(_cursorIndexOfCampaignId);
        _item.setCampaignId(_tmpCampaignId);
        final int _tmpVideoAdIntervalInMinutes;
        _tmpVideoAdIntervalInMinutes = _cursor.getInt(_cursorIndexOfVideoAdIntervalInMinutes);
        _item.setVideoAdIntervalInMinutes(_tmpVideoAdIntervalInMinutes);
        _result.add(_item);
      }
      // The list is empty when no row has both the requested type and a video window that contains
      // curTime.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This query filters only on videoEndTime and ignores triggerType. It returns rows whose
   * video window ended at or before curTime.
   */
  @Override
  public List<VideoAdCampaign> getVideoCampaignDetailsEndedBy(final long curTime) {
    // The bound is inclusive. For example, with curTime 50, rows with videoEndTime 50 or 49
    // match, while a row with 51 does not.
    final String _sql = "select * from VideoAdCampaign where videoEndTime <= ?";
    // One argument slot, bound to curTime below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, curTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCampaignCode = _cursor.getColumnIndexOrThrow("campaignCode");
      final int _cursorIndexOfCampaignName = _cursor.getColumnIndexOrThrow("campaignName");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
      final int _cursorIndexOfCampaignDetailId = _cursor.getColumnIndexOrThrow("campaignDetailId");
      final int _cursorIndexOfVideoAdId = _cursor.getColumnIndexOrThrow("videoAdId");
      final int _cursorIndexOfVideoAdCode = _cursor.getColumnIndexOrThrow("videoAdCode");
      final int _cursorIndexOfVideoAdUrl = _cursor.getColumnIndexOrThrow("videoAdUrl");
      final int _cursorIndexOfTriggerType = _cursor.getColumnIndexOrThrow("triggerType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfVideoStartTime = _cursor.getColumnIndexOrThrow("videoStartTime");
      final int _cursorIndexOfVideoEndTime = _cursor.getColumnIndexOrThrow("videoEndTime");
      final int _cursorIndexOfServiceType = _cursor.getColumnIndexOrThrow("serviceType");
      final int _cursorIndexOfCampaignId = _cursor.getColumnIndexOrThrow("campaignId");
      final int _cursorIndexOfVideoAdIntervalInMinutes = _cursor.getColumnIndexOrThrow("videoAdIntervalInMinutes");
      final List<VideoAdCampaign> _result = new ArrayList<VideoAdCampaign>(_cursor.getCount());
      // Each row that passes the end-time filter is copied whatever its triggerType, with the same
      // mapping as the other readers.
      while(_cursor.moveToNext()) {
        final VideoAdCampaign _item;
        _item = new VideoAdCampaign();
        final String _tmpCampaignCode;
        _tmpCampaignCode = _cursor.getString(_cursorIndexOfCampaignCode);
        _item.setCampaignCode(_tmpCampaignCode);
        final String _tmpCampaignName;
        _tmpCampaignName = _cursor.getString(_cursorIndexOfCampaignName);
        _item.setCampaignName(_tmpCampaignName);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final int _tmpCampaignDetailId;
        _tmpCampaignDetailId = _cursor.getInt(_cursorIndexOfCampaignDetailId);
        _item.setCampaignDetailId(_tmpCampaignDetailId);
        final int _tmpVideoAdId;
        _tmpVideoAdId = _cursor.getInt(_cursorIndexOfVideoAdId);
        _item.setVideoAdId(_tmpVideoAdId);
        final String _tmpVideoAdCode;
        _tmpVideoAdCode = _cursor.getString(_cursorIndexOfVideoAdCode);
        _item.setVideoAdCode(_tmpVideoAdCode);
        final String _tmpVideoAdUrl;
        _tmpVideoAdUrl = _cursor.getString(_cursorIndexOfVideoAdUrl);
        _item.setVideoAdUrl(_tmpVideoAdUrl);
        final String _tmpTriggerType;
        _tmpTriggerType = _cursor.getString(_cursorIndexOfTriggerType);
        _item.setTriggerType(_tmpTriggerType);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpVideoStartTime;
        _tmpVideoStartTime = _cursor.getLong(_cursorIndexOfVideoStartTime);
        _item.setVideoStartTime(_tmpVideoStartTime);
        final long _tmpVideoEndTime;
        _tmpVideoEndTime = _cursor.getLong(_cursorIndexOfVideoEndTime);
        _item.setVideoEndTime(_tmpVideoEndTime);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfServiceType);
        _item.setServiceType(Converters.getServiceTypeFromString(_tmp));
        final int _tmpCampaignId;
        _tmpCampaignId = _cursor.getInt(_cursorIndexOfCampaignId);
        _item.setCampaignId(_tmpCampaignId);
        final int _tmpVideoAdIntervalInMinutes;
        _tmpVideoAdIntervalInMinutes = _cursor.getInt(_cursorIndexOfVideoAdIntervalInMinutes);
        _item.setVideoAdIntervalInMinutes(_tmpVideoAdIntervalInMinutes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query object to Room on every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
