/*
 * Keeps a single-table SQLite store of recording events: rows are written from RecordEvent
 * objects, read back into RecordEvent objects, and deleted by several different keys. Dates are
 * stored as "yyyy-MM-dd HH:mm:ss" text and converted back with the same pattern, and booleans are
 * stored as 1 or 0. Each method opens the database and closes it again before returning. After
 * every update or delete, if WRITE_EXTERNAL_STORAGE is granted, a DBUtilsTask export of the
 * database named by getDBName is started on the AsyncTask thread pool. Any change of schema
 * version drops the table and calls AppUtils.clearAppDataAndBackup.
 */
package com.lantatia.apsfl.db;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.DBUtilsTask;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DBHandler extends SQLiteOpenHelper {

	private static final String TAG = DBHandler.class.getSimpleName();

	// Database Name
	private static final String DB_NAME = "PVR.db";

	/**
	 * Holds the same simple class name as TAG; it is used for the query and insert debug logs.
	 */
	private static final String LOG = DBHandler.class.getSimpleName();

	// Database Version
	private static final int DB_VERSION = 8;

	// Table name
	private static final String TABLE_RECORD = "TABLE_PVR";

	// Column Names
	private static final String KEY_EVENT_NAME = "EVENT_NAME";
	private static final String KEY_SERVICE_NAME = "SERVICE_NAME";
	private static final String KEY_SERVICE_ID = "SERVICE_ID";
	private static final String KEY_NETWORK_ID = "NETWORK_ID";
	private static final String KEY_TS_ID = "TS_ID";
	private static final String KEY_EVENT_ID = "EVENT_ID";
	private static final String KEY_EVENT_DESC = "EVENT_DESC";
	private static final String KEY_START_TIME = "START_TIME";
	private static final String KEY_END_TIME = "END_TIME";
	private static final String KEY_STATE = "STATE";
	private static final String KEY_SIZE = "SIZE";
	private static final String KEY_FILE_PATH = "FILE_PATH";
	private static final String KEY_URL = "URL";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_ENC = "isEnc";
	private static final String KEY_EVENT_INDEX = "EVENT_INDEX";
	private static final String KEY_RECORD_START_TIME = "RECORD_START_TIME";
	private static final String KEY_RECORD_END_TIME = "RECORD_END_TIME";

	/**
	 * Held weakly so the helper does not keep the context alive; get() returns null once that
	 * context has been collected, and each use sits inside a try block.
	 */
	private WeakReference<Context> contextWeakReference;

	public DBHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		contextWeakReference = new WeakReference<Context>(context);
	}

	// Create tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "table create   ");
		// Column order matters because getRecordList reads SELECT * results by position: isEnc is
		// index 12, RECORD_START_TIME 13, RECORD_END_TIME 14 and EVENT_INDEX 15, the autoincrement
		// primary key.
		String CREATE_RECORD_TABLE = "CREATE TABLE " + TABLE_RECORD + "("
				+ KEY_EVENT_NAME + " TEXT," + KEY_SERVICE_NAME + " TEXT,"
				+ KEY_SERVICE_ID + " TEXT," + KEY_EVENT_ID + "  TEXT,"
				+ KEY_EVENT_DESC + " TEXT," + KEY_START_TIME + " DATE,"
				+ KEY_END_TIME + " DATE," + KEY_STATE + " INTEGER," + KEY_SIZE
				+ " TEXT," + KEY_FILE_PATH + " TEXT," + KEY_URL + " TEXT,"
				+ KEY_DURATION + " INTEGER," + KEY_ENC + " INTEGER,"
				+ KEY_RECORD_START_TIME + " DATE,"
				+ KEY_RECORD_END_TIME + " DATE,"
				+ KEY_EVENT_INDEX +
				" INTEGER PRIMARY KEY AUTOINCREMENT )";
		Log.d(LOG, "table create query  " + CREATE_RECORD_TABLE);
		try {
			// A failure here is only printed, so the helper can go on with no table, and later
			// queries then fail inside their own catch blocks.
			db.execSQL(CREATE_RECORD_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Upgrading tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "onUpgrade Database");
		try {
			// Every stored row is discarded on upgrade; nothing is migrated across versions.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Create table
		onCreate(db);

		// clearAppData database
		try {
			// Runs after the new empty table exists. A null context from the weak reference or any
			// other failure is caught here.
			AppUtils.clearAppDataAndBackup(contextWeakReference.get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Mirrors onUpgrade so that opening with a lower DB_VERSION rebuilds the table instead of
		// hitting SQLiteOpenHelper's default downgrade exception.
		Log.e(TAG, "onDowngrade Database");
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Create table
		onCreate(db);

		// clearAppData database
		try {
			AppUtils.clearAppDataAndBackup(contextWeakReference.get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add new record event into database
	 */
	public void addRecord(RecordEvent recordEvent) {
		try {
			// Get DB instance
			SQLiteDatabase db = this.getWritableDatabase();

			// EVENT_INDEX is left out so SQLite assigns the next autoincrement key.
			// RECORD_START_TIME and RECORD_END_TIME are not written, so they stay NULL.
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_EVENT_NAME, recordEvent.getEventName());
			contentValues.put(KEY_SERVICE_NAME, recordEvent.getServiceName());

			contentValues.put(KEY_SERVICE_ID, recordEvent.getServiceId());
			contentValues.put(KEY_EVENT_ID, recordEvent.getEventId());
			contentValues.put(KEY_EVENT_DESC,
					recordEvent.getEventDescription());
			// Stored as text in the same pattern that getJavaDateFormat parses, so a start time
			// written here reads back as the same second.
			contentValues.put(KEY_START_TIME,
					getSQLDateFormat(recordEvent.getStartTime()));
			contentValues.put(KEY_END_TIME,
					getSQLDateFormat(recordEvent.getEndTime()));
			contentValues.put(KEY_STATE, recordEvent.getState());
			contentValues.put(KEY_SIZE, recordEvent.getSize());
			contentValues.put(KEY_FILE_PATH, recordEvent.getFilePath());
			contentValues.put(KEY_URL, recordEvent.getUrl());
			contentValues.put(KEY_DURATION, recordEvent.getDuration());
			// isEnc holds 1 for true and 0 for false; convertIntToBoolean reverses this on read.
			contentValues.put(KEY_ENC,
					convertBooleanToInt(recordEvent.isEncrypted()));

			// Insert into table
			db.insert(TABLE_RECORD, null, contentValues);
			// Unlike update and the deletes, an insert does not start a backup export.
			db.close();

			Log.d(LOG, "insert record " + recordEvent.getEventId());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * recordState is the state the row must have now; the new state comes from
	 * recordEvent.getState(). A row only changes if its event id, service id and current state all
	 * match.
	 */
	public void updateRecord(RecordEvent recordEvent, int recordState) {
		try {

			// Get DB instance
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_EVENT_NAME, recordEvent.getEventName());
			contentValues.put(KEY_SERVICE_NAME, recordEvent.getServiceName());

			contentValues.put(KEY_SERVICE_ID, recordEvent.getServiceId());
			contentValues.put(KEY_EVENT_ID, recordEvent.getEventId());
			contentValues.put(KEY_EVENT_DESC,
					recordEvent.getEventDescription());
			contentValues.put(KEY_START_TIME,
					getSQLDateFormat(recordEvent.getStartTime()));
			contentValues.put(KEY_END_TIME,
					getSQLDateFormat(recordEvent.getEndTime()));
			contentValues.put(KEY_STATE, recordEvent.getState());
			contentValues.put(KEY_SIZE, recordEvent.getSize());
			contentValues.put(KEY_FILE_PATH, recordEvent.getFilePath());
			contentValues.put(KEY_URL, recordEvent.getUrl());
			contentValues.put(KEY_DURATION, recordEvent.getDuration());
			contentValues.put(KEY_ENC,
					convertBooleanToInt(recordEvent.isEncrypted()));

			// updating row
			int affectedRows = db.update(TABLE_RECORD, contentValues,
					KEY_EVENT_ID + "= ? AND " + KEY_SERVICE_ID + "= ?" + " AND "
							+ KEY_STATE + "= ?", new String[] {
							recordEvent.getEventId(),
							recordEvent.getServiceId(),
							String.valueOf(recordState) });

			Log.d(LOG, "Updated records ... " + affectedRows);
			db.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Starts whether the update succeeded, matched nothing or threw, because the first try
		// block swallows its errors.
		try {
			if (AppUtils.checkPermission(contextWeakReference.get(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after updateRecord ");
				// backup database
				DBUtilsTask dbUtilsTask = new DBUtilsTask();
				dbUtilsTask.setWeakReference(contextWeakReference.get());
				dbUtilsTask.setACTION_TYPE(DBUtilsTask.ACTION_EXPORT);
				// The thread-pool executor lets this export run in parallel with other AsyncTasks
				// instead of queuing behind them on the default serial executor.
				dbUtilsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						DBHandler.getDBName());
			} else {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after updateRecord failed permission not granted");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row whose FILE_PATH equals filePath, which may be several rows or none.
	 */
	public void deleteRecord(String filePath) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_RECORD, KEY_FILE_PATH + "= ?",
					new String[] { filePath });
			db.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			if (AppUtils.checkPermission(contextWeakReference.get(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecord");
				// backup database
				DBUtilsTask dbUtilsTask = new DBUtilsTask();
				dbUtilsTask.setWeakReference(contextWeakReference.get());
				dbUtilsTask.setACTION_TYPE(DBUtilsTask.ACTION_EXPORT);
				dbUtilsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						DBHandler.getDBName());
			} else {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecord failed permission not granted");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by the autoincrement primary key, so at most one row goes.
	 */
	public void deleteRecordEvent(int eventIndex) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_RECORD, KEY_EVENT_INDEX + "= ?",
					new String[] { String.valueOf(eventIndex) });
			db.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			if (AppUtils.checkPermission(contextWeakReference.get(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecordEvent");
				// backup database
				DBUtilsTask dbUtilsTask = new DBUtilsTask();
				dbUtilsTask.setWeakReference(contextWeakReference.get());
				dbUtilsTask.setACTION_TYPE(DBUtilsTask.ACTION_EXPORT);
				dbUtilsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						DBHandler.getDBName());
			} else {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecordEvent failed permission not granted");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EVENT_ID is a TEXT column, so the long is compared as its decimal string, for example 42
	 * becomes "42". Rows for every service with that event id are removed.
	 */
	public void deleteRecord(long eventId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_RECORD, KEY_EVENT_ID + "= ?",
					new String[] { String.valueOf(eventId) });
			db.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			if (AppUtils.checkPermission(contextWeakReference.get(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecord channel program id");
				// backup database
				DBUtilsTask dbUtilsTask = new DBUtilsTask();
				dbUtilsTask.setWeakReference(contextWeakReference.get());
				dbUtilsTask.setACTION_TYPE(DBUtilsTask.ACTION_EXPORT);
				dbUtilsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						DBHandler.getDBName());
			} else {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecord channel program id failed permission denied");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the single-key delete, but a row must also have STATE equal to state. For example,
	 * (42, 1) leaves a row with event id "42" and state 2 untouched.
	 */
	public void deleteRecord(long channelProgramId, int state) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_RECORD, KEY_EVENT_ID + "= ? AND " + KEY_STATE
					+ "= ?", new String[] { String.valueOf(channelProgramId),
					String.valueOf(state) });
			db.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			if (AppUtils.checkPermission(contextWeakReference.get(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecord channel program id & state");
				// backup database
				DBUtilsTask dbUtilsTask = new DBUtilsTask();
				dbUtilsTask.setWeakReference(contextWeakReference.get());
				dbUtilsTask.setACTION_TYPE(DBUtilsTask.ACTION_EXPORT);
				dbUtilsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						DBHandler.getDBName());
			} else {
				AppUtils.writeErrorLog("PVR Manager",
						"backup DB after deleteRecord channel program id & state failed permission denied");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns a RecordEvent. If the lookup fails, the exception is printed and whatever
	 * fields were set before the failure are returned.
	 */
	public RecordEvent getRecord(String eventId, String serviceId) {
		RecordEvent recordEvent = new RecordEvent();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db.query(TABLE_RECORD, new String[] {
					KEY_EVENT_NAME, KEY_SERVICE_NAME, KEY_SERVICE_ID,
					KEY_EVENT_ID, KEY_EVENT_DESC, KEY_START_TIME, KEY_END_TIME,
					KEY_STATE, KEY_SIZE, KEY_FILE_PATH, KEY_URL, KEY_DURATION,
					KEY_EVENT_INDEX
					}, KEY_EVENT_ID + "= ?"
					+ " AND " + KEY_SERVICE_ID + "= ?", new String[] { eventId,
					serviceId }, null, null, null, null);
			// When no row matches, moveToFirst leaves the cursor before any row and the first
			// getString throws. That exception is caught below, so the caller gets an empty
			// RecordEvent.
			if (cursor != null) {
				cursor.moveToFirst();
				recordEvent.setEventName(cursor.getString(0));
				recordEvent.setServiceName(cursor.getString(1));
				recordEvent.setServiceId(cursor.getString(2));
				recordEvent.setEventId(cursor.getString(3));
				recordEvent.setEventDescription(cursor.getString(4));
				recordEvent.setStartTime(getJavaDateFormat(cursor.getString(5)));
				recordEvent.setEndTime(getJavaDateFormat(cursor.getString(6)));
				// STATE and duration are read as strings and parsed, so a NULL in either column
				// throws and ends the fill early.
				recordEvent.setState(Integer.parseInt(cursor.getString(7)));
				recordEvent.setSize(cursor.getString(8));
				recordEvent.setFilePath(cursor.getString(9));
				recordEvent.setUrl(cursor.getString(10));
				recordEvent.setDuration(Long.parseLong(cursor.getString(11)));
				// Index 12 is EVENT_INDEX because this projection has no isEnc column, so the
				// encrypted flag is not read by this method.
				recordEvent.setEventIndex(cursor.getInt(12));

				// Only log entries; RECORD_START_TIME and RECORD_END_TIME are not selected or set.
				AppUtils.writeErrorLog(LOG, "setRecordStartTime");
				AppUtils.writeErrorLog(LOG, "setRecordEndTime");

				cursor.close();
			}
			db.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return recordEvent;
	}

	/**
	 * Returns every row in the order SQLite yields them. The list is empty if the table has no
	 * rows or the query throws.
	 */
	public ArrayList<RecordEvent> getRecordList() {
		Cursor cursor = null;
		ArrayList<RecordEvent> recordEvents = new ArrayList<RecordEvent>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_RECORD;
			cursor = db.rawQuery(selectQuery, null);
			// A failed query or an empty table skips the loop and returns the empty list.
			if (cursor != null && cursor.getCount() > 0) {
				Log.d(LOG, "Record count is " + cursor.getCount());
				if (cursor.moveToFirst()) {
					do {
						RecordEvent recordEvent = new RecordEvent();
						recordEvent.setEventName(cursor.getString(0));
						recordEvent.setServiceName(cursor.getString(1));
						recordEvent.setServiceId(cursor.getString(2));
						recordEvent.setEventId(cursor.getString(3));
						recordEvent.setEventDescription(cursor.getString(4));
						recordEvent.setStartTime(getJavaDateFormat(cursor.getString(5)));
						recordEvent.setEndTime(getJavaDateFormat(cursor.getString(6)));
						recordEvent.setState(Integer.parseInt(cursor
								.getString(7)));
						recordEvent.setSize(cursor.getString(8));
						recordEvent.setFilePath(cursor.getString(9));
						recordEvent.setUrl(cursor.getString(10));
						// duration is read with getLong here, so a NULL yields 0 instead of the
						// parse error that getRecord would hit.
						recordEvent.setDuration(cursor.getLong(11));
						recordEvent
								.setEncrypted(convertIntToBoolean(cursor.getInt(12)));

						AppUtils.writeErrorLog(LOG, "setRecordStartTime getRecordList");
						AppUtils.writeErrorLog(LOG, "setRecordEndTime getRecordList");
						// Index 15 is EVENT_INDEX, the last column in the create statement;
						// indexes 13 and 14 (the record start and end times) are skipped.
						recordEvent.setEventIndex(cursor.getInt(15));
						recordEvents.add(recordEvent);
					} while (cursor.moveToNext());

					cursor.close();
				}
			}

			db.close();
			// A cursor still open because the table was empty is closed here. Closing one that was
			// already closed inside the loop branch does no harm.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return recordEvents;
	}

	private String getSQLDateFormat(Date date) {
		// Uses the default locale; getJavaDateFormat parses with a pattern that carries no
		// explicit locale.
		String dateInString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault()).format(date);
		return dateInString;
	}

	@SuppressLint("SimpleDateFormat")
	private Date getJavaDateFormat(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date convertedDate = null;
		try {
			// Text that does not match the pattern, or a NULL column, leaves convertedDate null.
			// So the RecordEvent gets a null start or end time instead of an error.
			convertedDate = dateFormat.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertedDate;
	}

	private int convertBooleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	private boolean convertIntToBoolean(int value) {
		return value == 1;
	}

	/**
	 * Used as the argument for DBUtilsTask export runs, which name the file "PVR.db".
	 */
	public static String getDBName() {
		return DB_NAME;
	}

}
