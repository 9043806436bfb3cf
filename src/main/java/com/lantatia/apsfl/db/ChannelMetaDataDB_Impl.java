/*
 * Defines the concrete Room database for four tables: Favourites, Reminders, VideoAdCampaign and
 * Volume. createOpenHelper hands the platform helper a RoomOpenHelper whose delegate creates the
 * tables, drops them, and checks them against the expected schema after a migration. On open, the
 * delegate stores the database and starts invalidation tracking. The tracker watches the same four
 * table names, so the CREATE statements, the validation maps and the tracker list must change
 * together. clearAllTables empties all four tables in one transaction, and each DAO accessor
 * lazily builds a single DAO bound to this instance.
 */
package com.lantatia.apsfl.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lantatia.apsfl.db.dao.FavouritesDao;
import com.lantatia.apsfl.db.dao.FavouritesDao_Impl;
import com.lantatia.apsfl.db.dao.RemindersDao;
import com.lantatia.apsfl.db.dao.RemindersDao_Impl;
import com.lantatia.apsfl.db.dao.VideoCampaignDao;
import com.lantatia.apsfl.db.dao.VideoCampaignDao_Impl;
import com.lantatia.apsfl.db.dao.VolumeDao;
import com.lantatia.apsfl.db.dao.VolumeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class ChannelMetaDataDB_Impl extends ChannelMetaDataDB {
  /**
   * Each DAO field stays null until its accessor first runs; volatile lets the unsynchronized
   * first check in the accessor see a fully built DAO published by another thread.
   */
  private volatile FavouritesDao _favouritesDao;

  private volatile RemindersDao _remindersDao;

  private volatile VideoCampaignDao _videoCampaignDao;

  private volatile VolumeDao _volumeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 8 is the schema version handed to Room; the first hash string is the same value
    // createAllTables writes into room_master_table, and RoomOpenHelper compares the stored hash
    // with these strings when it opens an existing file.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Favourites rows are keyed by serviceassetid alone, giving one row per service asset;
        // name is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Favourites` (`serviceassetid` INTEGER NOT NULL, `serviceid` INTEGER NOT NULL, `favouritegroupid` INTEGER NOT NULL, `name` TEXT, `isFavourite` INTEGER NOT NULL, PRIMARY KEY(`serviceassetid`))");
        // Reminders is keyed by channelprogramid; startTime and endTime are NOT NULL integers,
        // while the text fields may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Reminders` (`channelprogramid` INTEGER NOT NULL, `state` TEXT, `serviceAssetid` INTEGER NOT NULL, `serviceid` INTEGER NOT NULL, `networkid` INTEGER NOT NULL, `lcn` INTEGER NOT NULL, `transportid` INTEGER NOT NULL, `programid` INTEGER NOT NULL, `name` TEXT, `servicename` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `synopsis` TEXT, `rating` TEXT, PRIMARY KEY(`channelprogramid`))");
        // The key is campaignDetailId, not campaignId, so several rows may share one campaignId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoAdCampaign` (`campaignCode` TEXT, `campaignName` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `campaignDetailId` INTEGER NOT NULL, `videoAdId` INTEGER NOT NULL, `videoAdCode` TEXT, `videoAdUrl` TEXT, `triggerType` TEXT, `name` TEXT, `videoStartTime` INTEGER NOT NULL, `videoEndTime` INTEGER NOT NULL, `serviceType` TEXT, `campaignId` INTEGER NOT NULL, `videoAdIntervalInMinutes` INTEGER NOT NULL, PRIMARY KEY(`campaignDetailId`))");
        // Volume keeps one REAL volumeLevel per serviceId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Volume` (`serviceId` INTEGER NOT NULL, `volumeLevel` REAL NOT NULL, PRIMARY KEY(`serviceId`))");
        // Room's own bookkeeping table, holding the schema identity hash that the open helper
        // checks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row, overwritten each time the tables
        // are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cc8c15289a1f9bae268dde9dbc54a93b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table is left in place, and its row
        // is replaced when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `Favourites`");
        _db.execSQL("DROP TABLE IF EXISTS `Reminders`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoAdCampaign`");
        _db.execSQL("DROP TABLE IF EXISTS `Volume`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, hence the check; callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before any callback
        // runs, so both already see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table this builds the expected TableInfo, reads the live one with
        // TableInfo.read and throws on any difference, which stops the database from opening with
        // a drifted schema. In each Column the boolean is notNull, matching NOT NULL in the CREATE
        // text. The int is the primary-key position: 1 for the single key column and 0 otherwise.
        // For example, name is ("TEXT", false, 0) and serviceassetid is ("INTEGER", true, 1).
        final HashMap<String, TableInfo.Column> _columnsFavourites = new HashMap<String, TableInfo.Column>(5);
        _columnsFavourites.put("serviceassetid", new TableInfo.Column("serviceassetid", "INTEGER", true, 1));
        _columnsFavourites.put("serviceid", new TableInfo.Column("serviceid", "INTEGER", true, 0));
        _columnsFavourites.put("favouritegroupid", new TableInfo.Column("favouritegroupid", "INTEGER", true, 0));
        _columnsFavourites.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFavourites.put("isFavourite", new TableInfo.Column("isFavourite", "INTEGER", true, 0));
        // The sets are empty because none of the tables declares a foreign key or index.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavourites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavourites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavourites = new TableInfo("Favourites", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
        final TableInfo _existingFavourites = TableInfo.read(_db, "Favourites");
        if (! _infoFavourites.equals(_existingFavourites)) {
          // The message prints both TableInfo values so the mismatched column can be read off
          // directly.
          throw new IllegalStateException("Migration didn't properly handle Favourites(com.lantatia.apsfl.db.entities.Favourites).\n"
                  + " Expected:\n" + _infoFavourites + "\n"
                  + " Found:\n" + _existingFavourites);
        }
        // Map capacity 14 equals the Reminders column count; keep this map in step with the CREATE
        // statement in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsReminders = new HashMap<String, TableInfo.Column>(14);
        _columnsReminders.put("channelprogramid", new TableInfo.Column("channelprogramid", "INTEGER", true, 1));
        _columnsReminders.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsReminders.put("serviceAssetid", new TableInfo.Column("serviceAssetid", "INTEGER", true, 0));
        _columnsReminders.put("serviceid", new TableInfo.Column("serviceid", "INTEGER", true, 0));
        _columnsReminders.put("networkid", new TableInfo.Column("networkid", "INTEGER", true, 0));
        _columnsReminders.put("lcn", new TableInfo.Column("lcn", "INTEGER", true, 0));
        _columnsReminders.put("transportid", new TableInfo.Column("transportid", "INTEGER", true, 0));
        _columnsReminders.put("programid", new TableInfo.Column("programid", "INTEGER", true, 0));
        _columnsReminders.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsReminders.put("servicename", new TableInfo.Column("servicename", "TEXT", false, 0));
        _columnsReminders.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsReminders.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        _columnsReminders.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsReminders.put("rating", new TableInfo.Column("rating", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminders = new TableInfo("Reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
        final TableInfo _existingReminders = TableInfo.read(_db, "Reminders");
        if (! _infoReminders.equals(_existingReminders)) {
          throw new IllegalStateException("Migration didn't properly handle Reminders(com.lantatia.apsfl.db.entities.Reminders).\n"
                  + " Expected:\n" + _infoReminders + "\n"
                  + " Found:\n" + _existingReminders);
        }
        // Fifteen columns, with campaignDetailId as the key at position 1.
        final HashMap<String, TableInfo.Column> _columnsVideoAdCampaign = new HashMap<String, TableInfo.Column>(15);
        _columnsVideoAdCampaign.put("campaignCode", new TableInfo.Column("campaignCode", "TEXT", false, 0));
        _columnsVideoAdCampaign.put("campaignName", new TableInfo.Column("campaignName", "TEXT", false, 0));
        _columnsVideoAdCampaign.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsVideoAdCampaign.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        _columnsVideoAdCampaign.put("campaignDetailId", new TableInfo.Column("campaignDetailId", "INTEGER", true, 1));
        _columnsVideoAdCampaign.put("videoAdId", new TableInfo.Column("videoAdId", "INTEGER", true, 0));
        _columnsVideoAdCampaign.put("videoAdCode", new TableInfo.Column("videoAdCode", "TEXT", false, 0));
        _columnsVideoAdCampaign.put("videoAdUrl", new TableInfo.Column("videoAdUrl", "TEXT", false, 0));
        _columnsVideoAdCampaign.put("triggerType", new TableInfo.Column("triggerType", "TEXT", false, 0));
        _columnsVideoAdCampaign.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsVideoAdCampaign.put("videoStartTime", new TableInfo.Column("videoStartTime", "INTEGER", true, 0));
        _columnsVideoAdCampaign.put("videoEndTime", new TableInfo.Column("videoEndTime", "INTEGER", true, 0));
        _columnsVideoAdCampaign.put("serviceType", new TableInfo.Column("serviceType", "TEXT", false, 0));
        _columnsVideoAdCampaign.put("campaignId", new TableInfo.Column("campaignId", "INTEGER", true, 0));
        _columnsVideoAdCampaign.put("videoAdIntervalInMinutes", new TableInfo.Column("videoAdIntervalInMinutes", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoAdCampaign = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoAdCampaign = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoAdCampaign = new TableInfo("VideoAdCampaign", _columnsVideoAdCampaign, _foreignKeysVideoAdCampaign, _indicesVideoAdCampaign);
        final TableInfo _existingVideoAdCampaign = TableInfo.read(_db, "VideoAdCampaign");
        if (! _infoVideoAdCampaign.equals(_existingVideoAdCampaign)) {
          throw new IllegalStateException("Migration didn't properly handle VideoAdCampaign(com.lantatia.apsfl.db.entities.VideoAdCampaign).\n"
                  + " Expected:\n" + _infoVideoAdCampaign + "\n"
                  + " Found:\n" + _existingVideoAdCampaign);
        }
        final HashMap<String, TableInfo.Column> _columnsVolume = new HashMap<String, TableInfo.Column>(2);
        _columnsVolume.put("serviceId", new TableInfo.Column("serviceId", "INTEGER", true, 1));
        // REAL with notNull true, matching the NOT NULL REAL column in createAllTables.
        _columnsVolume.put("volumeLevel", new TableInfo.Column("volumeLevel", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVolume = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVolume = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVolume = new TableInfo("Volume", _columnsVolume, _foreignKeysVolume, _indicesVolume);
        final TableInfo _existingVolume = TableInfo.read(_db, "Volume");
        if (! _infoVolume.equals(_existingVolume)) {
          throw new IllegalStateException("Migration didn't properly handle Volume(com.lantatia.apsfl.db.entities.Volume).\n"
                  + " Expected:\n" + _infoVolume + "\n"
                  + " Found:\n" + _existingVolume);
        }
      }
    }, "cc8c15289a1f9bae268dde9dbc54a93b", "7c0b046e06141351532abbf34d15dc5d");
    // The database name and the RoomOpenHelper as callback go into the platform configuration, so
    // create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory supplied in the configuration builds the helper that owns the SQLite file;
    // _openHelper only receives its callbacks.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names must match the created table names exactly; writes to these tables are reported to
    // observers registered with the tracker.
    return new InvalidationTracker(this, "Favourites","Reminders","VideoAdCampaign","Volume");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the database was configured to allow it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs share one transaction, so either every table is emptied or, if a
      // statement throws, none is.
      super.beginTransaction();
      // No foreign keys link the tables, so the delete order has no effect.
      _db.execSQL("DELETE FROM `Favourites`");
      _db.execSQL("DELETE FROM `Reminders`");
      _db.execSQL("DELETE FROM `VideoAdCampaign`");
      _db.execSQL("DELETE FROM `Volume`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the changes into the main file;
      // the query's cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction leaves that transaction open and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the fast path returns the cached DAO without locking, and the second
   * null check inside synchronized(this) stops two threads that both saw null from building two
   * instances.
   */
  @Override
  public FavouritesDao favouritesDao() {
    if (_favouritesDao != null) {
      return _favouritesDao;
    } else {
      synchronized(this) {
        if(_favouritesDao == null) {
          // The DAO gets this database, so its queries and transactions run through this instance.
          _favouritesDao = new FavouritesDao_Impl(this);
        }
        return _favouritesDao;
      }
    }
  }

  @Override
  public RemindersDao remindersDao() {
    // Same lazy single-instance pattern as favouritesDao.
    if (_remindersDao != null) {
      return _remindersDao;
    } else {
      synchronized(this) {
        if(_remindersDao == null) {
          _remindersDao = new RemindersDao_Impl(this);
        }
        return _remindersDao;
      }
    }
  }

  @Override
  public VideoCampaignDao videoAdCampaignDao() {
    if (_videoCampaignDao != null) {
      return _videoCampaignDao;
    } else {
      synchronized(this) {
        if(_videoCampaignDao == null) {
          _videoCampaignDao = new VideoCampaignDao_Impl(this);
        }
        return _videoCampaignDao;
      }
    }
  }

  @Override
  public VolumeDao volumeDao() {
    if (_volumeDao != null) {
      return _volumeDao;
    } else {
      synchronized(this) {
        if(_volumeDao == null) {
          _volumeDao = new VolumeDao_Impl(this);
        }
        return _volumeDao;
      }
    }
  }
}
