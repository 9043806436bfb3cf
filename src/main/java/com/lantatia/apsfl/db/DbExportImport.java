/*
 * Copies a SQLite file between the app's databases directory and a folder on external storage.
 * Both directions first require external storage to be mounted. exportDb creates the folder and
 * target file and then copies the database out. restoreDb first opens the backup read-only and
 * queries DATABASE_TABLE to check it; only if that works does it copy the file back over the
 * database path. The file paths come from the PACKAGE_NAME, DATABASE_NAME and MyDirectory
 * constants here, not from the names that DBHandler uses.
 */
package com.lantatia.apsfl.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DbExportImport {
	public final static String TAG = DbExportImport.class.getName();

    public final static String PACKAGE_NAME = "com.example.app";
    public final static String DATABASE_NAME = "example.db";
    public final static String DATABASE_TABLE = "entryTable";

    /**
     * Evaluated once, when the class loads; exportDb writes MyDb.db here and restoreDb reads
     * IMPORT_FILE from the same folder.
     */
    protected final static File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "MyDirectory" );
    protected final static File IMPORT_FILE = new File( DATABASE_DIRECTORY, "MyDb.db" );

    /**
     * Built by concatenating the data directory with "/data/", the package name, "/databases/" and
     * the database name.
     */
    private final static File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() + "/data/" + PACKAGE_NAME + "/databases/" + DATABASE_NAME  );


    protected static boolean exportDb() {
        //Try to make sure sdcard is available
        if ( !SdIsPresent() ) {
            return false;
        }
        else {
            //Set up objects
            File outDir = DATABASE_DIRECTORY;
            File data = DATA_DIRECTORY_DATABASE;
            // Uses the same file name as IMPORT_FILE, so a later restoreDb reads back exactly what
            // this export wrote.
            File exportFile = new File( outDir, "MyDb.db" );
            //Make sure the directory exists
            if( !outDir.exists() )
                outDir.mkdirs();

            //Try to create the file.
            try {
                // createNewFile returns false without throwing when the file already exists, so an
                // earlier backup is simply overwritten by copyFile.
                exportFile.createNewFile();
            } catch( IOException ioe ) {
                //Return false if it fail.
                ioe.printStackTrace();
                return false;
            }
            //Copy file
            try {
                DbExportImport.copyFile(data, exportFile);
            } catch( IOException ioe ) {
            	ioe.printStackTrace();
                return false;
            }
            //Success
            return true;
        }
    }

    protected static boolean restoreDb(){
        if ( !SdIsPresent() ) {
            return false;
        }
        else {
            //Set up objects
            File data = DATA_DIRECTORY_DATABASE;
            File importFile = IMPORT_FILE;
            //Ensure backup file is a valid db
            if( !checkDbIsValid( importFile ) )
                return false;
            //Ensure backup file exists
            if ( !importFile.exists() ) {
            	Log.d( TAG, "File does not exist" );
                return false;
            } else {
                //Try to create a new file.
                try {
                    data.createNewFile();
                } catch ( IOException ioe ) {
                    //Return false if it fail.
                	ioe.printStackTrace();
                    return false;
                }
                //Copy file
                try {
                	// Overwrites the database file in place, replacing whatever the app had stored
                	// there.
                	copyFile(  importFile, data );
                } catch( IOException ioe ) {
                	ioe.printStackTrace();
                    return false;
                }
                //Should be no problems
                return true;
            }
        }
    }

    protected static boolean importIntoDb( Context context ) {
    	// Returns true without reading the context or touching any database.
    	return true;
    }

    protected static boolean checkDbIsValid( File file ) {
        SQLiteDatabase impDB = null;
        Cursor cursor;
        try {
            // Opening read-only and querying DATABASE_TABLE with no columns or filter proves both
            // that the file is SQLite and that the table exists. A file without that table throws
            // SQLiteException and yields false.
            impDB = SQLiteDatabase.openDatabase( file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = impDB.query(true, DATABASE_TABLE, null, null, null, null, null, null, null);
            impDB.close();
            cursor.close();
            return true;
        } catch ( IllegalArgumentException e ) {
        	Log.d( TAG, "Database valid but not the right type" );
        	e.printStackTrace();
        	return false;
        } catch (SQLiteException e ) {
        	Log.d( TAG, "Database file is invalid." );
        	e.printStackTrace();
            return false;
        } catch( Exception e ) {
        	Log.d( TAG, "checkDbIsValid encountered an exception" );
        	e.printStackTrace();
            return false;
        } finally {
            // Reached on every path. It closes the database when an exception skipped the close in
            // the try block.
            if( impDB != null && impDB.isOpen() )
                impDB.close();
        }
    }

    /**
     * Copies the whole source in one transferTo call starting at offset 0. Closing the channels
     * also closes their streams. If the output file cannot be opened, the input stream is closed
     * before the IOException is rethrown.
     */
    private static void copyFile( File src, File dst ) throws IOException {
        FileInputStream inStream = new FileInputStream( src );
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream( dst );
        } catch( IOException ioe ) {
            inStream.close();
            throw ioe;
        }
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel );
        } finally {
            if( inChannel != null )
                inChannel.close();
            if( outChannel != null )
                outChannel.close();
        }
    }

    /**
     * Helper to determine if the sd card is available.
     * @return If the sd card is available or not.
     */
    public static boolean SdIsPresent() {
        // Only MEDIA_MOUNTED counts; read-only mounted storage and every other state return false.
        return Environment.getExternalStorageState().equals(   Environment.MEDIA_MOUNTED );
    }

}
