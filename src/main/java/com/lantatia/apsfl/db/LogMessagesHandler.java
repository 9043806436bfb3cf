/*
 * Stores incoming messages in a single SQLite table of number, timestamp and text. addMessage
 * turns a "MM/dd/yyyy hh:mm:ss a" date string into epoch milliseconds before inserting the row.
 * readMessages returns every row newest first as "number//millis//text" strings. isMessageExists
 * checks whether a row has an exact millisecond timestamp. isTableExists reports whether this
 * instance's onCreate has run, which only happens once the database is first opened.
 */
package com.lantatia.apsfl.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogMessagesHandler extends SQLiteOpenHelper{


    /**
     * Starts true and is set to false only when onCreate runs on this instance, that is, when the
     * database is first created or rebuilt by onUpgrade. It is meaningful only after some
     * get...Database call has opened the database.
     */
    public boolean isTableExists=true;

    // Table name
    public static final String TABLE_NAME = "MESSAGELOG";

    // Database Version
    public static final int DB_VERSION = 2;

    // Database Name
    public static final String DB_NAME = "SMS";
    // Columns of tables
    public static final String COL_MSG_NUMBER = "msgNumber";
    public static final String COL_MSG_DATE = "msgDate";
    public static final String COL_MSG_TEXT = "msgText";

    public LogMessagesHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_MESSAGELOG_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + COL_MSG_NUMBER + " TEXT," +COL_MSG_DATE+" UNSIGNED BIG INT ,"+COL_MSG_TEXT+"  TEXT" + ")";

        Log.d("MESSAGE1 Table", CREATE_MESSAGELOG_TABLE);
        // Set before execSQL, so the flag reads false even if the create statement then throws.
        isTableExists= false;
        db.execSQL(CREATE_MESSAGELOG_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    public void addMessage(String number,String date,String text)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_MSG_NUMBER, number);
        // A date that does not match the getMilliseconds pattern is stored as 0 instead of failing
        // the insert.
        contentValues.put(COL_MSG_DATE, getMilliseconds(date));
        contentValues.put(COL_MSG_TEXT, text);

        // Inserting Row
                try{
            db.insert(TABLE_NAME,null,contentValues);
                }catch (Exception e)
                {
                    e.printStackTrace();

                }
                db.close();
    }

    public ArrayList<String>readMessages()
    {
        ArrayList<String>list=new ArrayList<>();

        // DESC on the millisecond column puts the newest message first.
        String sql="select * from "+TABLE_NAME+" order by "+COL_MSG_DATE+" DESC";
        SQLiteDatabase db= this.getWritableDatabase();
        Cursor cursor=db.rawQuery(sql,null);
        if(cursor!=null&&cursor.getCount()>0) {

            if (cursor.moveToFirst()) {
                do {
                    // Columns 0, 1 and 2 are number, millisecond date and text in creation order,
                    // joined with "//". A text that itself contains "//" makes the string
                    // ambiguous to split.
                    String msg=cursor.getString(0)+"//"+cursor.getString(1)+"//"+cursor.getString(2);
                    list.add(msg);
                } while (cursor.moveToNext());

            }
        }
        cursor.close();
      return  list;
    }


    /**
     * The long is joined straight into the SQL text, and only rows whose stored milliseconds equal
     * it exactly count. Callers pass the value getMilliseconds produces.
     */
    public boolean isMessageExists(long date)
    {
        String sql="select * from "+TABLE_NAME+" where "+COL_MSG_DATE+" = "+date;
        SQLiteDatabase db= this.getReadableDatabase();
        Cursor cursor=db.rawQuery(sql,null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }



    @SuppressLint("SimpleDateFormat")
    private Date getJavaDateFormat(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date convertedDate = null;
        try {
            convertedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }



    @SuppressLint("SimpleDateFormat")
    public long getMilliseconds(String date)
    {
        // "hh" is the 12-hour clock and "a" the AM/PM marker, read in the default locale. So
        // "10:05:00 PM" means 22:05 and becomes the matching epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        long millis=0;
        try {
            Date d = sdf.parse(date);
           millis  = d.getTime();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Stays 0 when parsing fails, so every unparseable date maps to the same timestamp.
        return millis;
    }

    /**
     * Returns the field of the same name: false means this instance created the table, and true
     * means it did not, or that the database has not been opened yet.
     */
    public boolean isTableExists()
    {
        return isTableExists;
    }

}
