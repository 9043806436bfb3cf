/*
 * Implements the favourites queries over a RoomDatabase. The constructor prepares an insert
 * adapter, an update adapter and two shared delete statements once. Each write runs in its own
 * transaction, which endTransaction commits only after setTransactionSuccessful. Each read maps
 * the five columns of every cursor row into a Favourites, then closes the cursor and releases the
 * query.
 */
package com.lantatia.apsfl.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lantatia.apsfl.db.entities.Favourites;

import java.util.ArrayList;
import java.util.List;

public class FavouritesDao_Impl implements FavouritesDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapterOfFavourites;

  private final EntityDeletionOrUpdateAdapter updateAdapterOfFavourites;

  private final SharedSQLiteStatement preparedStmtOfDeleteFavourite;

  private final SharedSQLiteStatement preparedStmtOfClearFavorites;

  public FavouritesDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapterOfFavourites = new EntityInsertionAdapter<Favourites>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE is SQLite's form of the REPLACE strategy: a row that breaks a
        // uniqueness constraint is deleted before the new row goes in.
        return "INSERT OR REPLACE INTO `Favourites`(`serviceassetid`,`serviceid`,`favouritegroupid`,`name`,`isFavourite`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favourites value) {
        stmt.bindLong(1, value.serviceassetid);
        stmt.bindLong(2, value.serviceid);
        stmt.bindLong(3, value.favouritegroupid);
        // A null name is bound as SQL NULL, so bindString only ever gets a non-null value.
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        // SQLite has no boolean type, so isFavourite is written as 1 for true and 0 for false.
        stmt.bindLong(5, value.isFavourite ? 1 : 0);
      }
    };
    this.updateAdapterOfFavourites = new EntityDeletionOrUpdateAdapter<Favourites>(database) {
      @Override
      public String createQuery() {
        // Rows are matched by serviceassetid, and that same value is written back into the column.
        // The statement can change the other four columns but cannot move a row to a new
        // serviceassetid.
        return "UPDATE OR REPLACE `Favourites` SET `serviceassetid` = ?,`serviceid` = ?,`favouritegroupid` = ?,`name` = ?,`isFavourite` = ? WHERE `serviceassetid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favourites value) {
        stmt.bindLong(1, value.serviceassetid);
        stmt.bindLong(2, value.serviceid);
        stmt.bindLong(3, value.favouritegroupid);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        stmt.bindLong(5, value.isFavourite ? 1 : 0);
        // The sixth parameter is the WHERE value. For serviceassetid 12 it sets serviceassetid =
        // 12 on the row where serviceassetid = 12, and changes nothing if no such row exists.
        stmt.bindLong(6, value.serviceassetid);
      }
    };
    // These statements are shared across calls: acquire hands out a compiled statement and release
    // makes it available to the next call.
    this.preparedStmtOfDeleteFavourite = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "Delete from favourites where serviceassetid= ?";
        return _query;
      }
    };
    this.preparedStmtOfClearFavorites = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "Delete from favourites";
        return _query;
      }
    };
  }

  @Override
  public void addFavourite(Favourites favourites) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    database.beginTransaction();
    try {
      insertionAdapterOfFavourites.insert(favourites);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateFavourite(Favourites favourites) {
    database.beginTransaction();
    try {
      updateAdapterOfFavourites.handle(favourites);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteFavourite(int channelID) {
    // The statement is acquired before the transaction starts and released after endTransaction in
    // the finally block. It is therefore returned for reuse whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteFavourite.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, channelID);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      preparedStmtOfDeleteFavourite.release(_stmt);
    }
  }

  @Override
  public void clearFavorites() {
    final SupportSQLiteStatement _stmt = preparedStmtOfClearFavorites.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      preparedStmtOfClearFavorites.release(_stmt);
    }
  }

  @Override
  public List<Favourites> getFavourites() {
    final String _sql = "Select * from favourites";
    // The second argument is the number of bind parameters, zero here. The release in the finally
    // block returns this query object to its pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing, so the failure happens before any row is
      // read.
      final int _cursorIndexOfServiceassetid = _cursor.getColumnIndexOrThrow("serviceassetid");
      final int _cursorIndexOfServiceid = _cursor.getColumnIndexOrThrow("serviceid");
      final int _cursorIndexOfFavouritegroupid = _cursor.getColumnIndexOrThrow("favouritegroupid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("isFavourite");
      // The list is sized from the row count; an empty table gives an empty list, not null.
      final List<Favourites> _result = new ArrayList<Favourites>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Favourites _item;
        final int _tmpServiceassetid;
        _tmpServiceassetid = _cursor.getInt(_cursorIndexOfServiceassetid);
        final int _tmpServiceid;
        _tmpServiceid = _cursor.getInt(_cursorIndexOfServiceid);
        final int _tmpFavouritegroupid;
        _tmpFavouritegroupid = _cursor.getInt(_cursorIndexOfFavouritegroupid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new Favourites();
        _item.serviceassetid = _tmpServiceassetid;
        _item.serviceid = _tmpServiceid;
        _item.favouritegroupid = _tmpFavouritegroupid;
        _item.name = _tmpName;
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        // Any nonzero stored value reads as true, so the 1 and 0 written by bind come back as true
        // and false.
        _tmpIsFavourite = _tmp != 0;
        _item.isFavourite = _tmpIsFavourite;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Favourites getFavourite(int channelID) {
    final String _sql = "Select * from favourites where serviceassetid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelID);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfServiceassetid = _cursor.getColumnIndexOrThrow("serviceassetid");
      final int _cursorIndexOfServiceid = _cursor.getColumnIndexOrThrow("serviceid");
      final int _cursorIndexOfFavouritegroupid = _cursor.getColumnIndexOrThrow("favouritegroupid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfIsFavourite = _cursor.getColumnIndexOrThrow("isFavourite");
      final Favourites _result;
      // Only the first row is mapped; with no matching row the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpServiceassetid;
        _tmpServiceassetid = _cursor.getInt(_cursorIndexOfServiceassetid);
        final int _tmpServiceid;
        _tmpServiceid = _cursor.getInt(_cursorIndexOfServiceid);
        final int _tmpFavouritegroupid;
        _tmpFavouritegroupid = _cursor.getInt(_cursorIndexOfFavouritegroupid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result = new Favourites();
        _result.serviceassetid = _tmpServiceassetid;
        _result.serviceid = _tmpServiceid;
        _result.favouritegroupid = _tmpFavouritegroupid;
        _result.name = _tmpName;
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        _result.isFavourite = _tmpIsFavourite;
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
