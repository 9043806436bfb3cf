/*
 * Books, runs and tracks recordings of live channels onto USB storage, with booked and finished
 * recordings held in two lists that readRecords rebuilds from the database. A once-a-second
 * monitor posted on the handler looks at the first booked entry and, by its state, starts it,
 * stops it when time, space or network run out, or moves it to the recorded list. Starting sets
 * currentRecording, builds fileName and launches a thread that, for HTTP links, fetches an HLS
 * playlist again and again and appends its segments to one .ts file, and for UDP and IGMP links
 * hands URL and path to an ACTION_PVR broadcast. The stop methods clear thread_running before
 * closing connections, then store duration and size, persist the event and post its status to the
 * server URL plus pvrPath. setContext has to be called before the other methods, since most of
 * them reach the context through context.get(). currentRecording, fileName, fos and thread_running
 * are shared between the handler's thread and the recording thread.
 */
package com.lantatia.apsfl.pvr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lantatia.apsfl.JavaScriptInterface;
import com.lantatia.apsfl.MainActivity;
import com.lantatia.apsfl.db.DBHandler;
import com.lantatia.apsfl.db.RecordEvent;
import com.lantatia.apsfl.pvr.listener.RecordConflictListener;
import com.lantatia.apsfl.receiver.LockStateReceiver;
import com.lantatia.apsfl.usb.USBManager;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.DBUtilsTask;
import com.lantatia.apsfl.util.NetworkUtil;
import com.lantatia.apsfl.util.Utils;
import com.lantatia.stb.apsfl.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.MulticastSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records live streams to USB storage by reading the stream data and writing it to a file.
 * Only HTTP and UDP/IGMP streams are supported.
 */

public class PVRManager
{
    /**
     * Result codes of scheduleRecording: 14 when the event is already in bookedList, 13 when it
     * overlaps one or more bookings, 12 when a booking has the same start time, 11 when it was
     * stored; 10 is the starting value before the time checks.
     */
    private static final int ALREADY_BOOKED = 14;
    private static final int BOOKING_RECORDING_OVERLAP_CONFLICT = 13;
    private static final int BOOKING_RECORDING_START_TIME_CONFLICT = 12;
    private static final int BOOKING_RECORDING_SUCCESS = 11;
    private static final int NOT_BOOKED = 10;
    private static final String LOG = "PVRManager";
    /**
     * Appended to JavaScriptInterface.getServerUrl() for every status post built by
     * createRecordStatusJson.
     */
    public static final String pvrPath = "/pvr/record";
    private static final String TAG = "PVRManager";

    /**
     * HTTP connection to the playlist opened by the recording thread; the stop methods disconnect
     * it from another thread so a blocked read on it fails and the thread can end.
     */
    private HttpURLConnection con = null;
    /**
     * Thread started by startRecording(String, String); replaced for each recording and
     * interrupted by the stop methods and by its own failure paths.
     */
    private Thread recordingThread;
    /**
     * Loop flag of the recording thread and of every read loop; cleared by stopRecording,
     * stopRecordingWithState and each failure path, which makes the readers leave their loops
     * after the current read.
     */
    private boolean thread_running = false;
    /**
     * Sampled when the recording thread starts and refreshed per packet by the UDP readers; the
     * thread loop ends once it is false.
     */
    private boolean isUsbAvailable = false;
    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static PVRManager instance;
    protected boolean screen = true;
    /**
     * Name of the .ts file under <usb path>/recordings/ for the current recording, set by
     * startRecording(String, String); the writers and the stop methods all rebuild the full path
     * from it, so it has to stay unchanged until a stop method has stored that path.
     */
    private String fileName;
    /**
     * Weak so the manager does not keep the context alive; context.get() returns null once it is
     * collected. readRecords is the only method that checks whether setContext has been called.
     */
    private WeakReference<Context> context;
    private boolean isRecording = false;
    /**
     * Closed by the stop methods when set, which ends the receive loops that test isClosed.
     */
    private MulticastSocket clientSocket = null;
    /**
     * The full record list as last loaded by readRecords and returned by getRecordList.
     */
    private ArrayList<RecordEvent> allRecordList;
    /**
     * Output stream of the recording file currently open; readStream opens a new one for every
     * segment, each UDP reader one per call.
     */
    private FileOutputStream fos;
    /**
     * Counts monitor ticks while a recording is in progress, so roughly seconds; reset to 0 when a
     * recording starts and copied into the event as its duration by the stop methods.
     */
    private int recordingDuration = 0;
    /**
     * The event being recorded, or null; set before the thread starts and cleared by the stop
     * methods, the failure paths and the monitor's terminal states.
     */
    private RecordEvent currentRecording;
    // Addresses of the segments this recording has saved, so a live playlist fetched again adds
    // only its new ones.
    private final HashSet<String> savedSegments = new HashSet<>();

    /**
     * True while recordingMonitor is posted; keeps startRecordThread from starting a second chain,
     * and stopRecordHandler clears it.
     */
    private boolean isRunnableStarted = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the singleton; the monitor, and the Toasts shown from it, run there.
     */
    private final Handler handler = new Handler();
    /**
     * True from a successful scheduled start until any stop or failure; read through
     * getAutoRecordStatus.
     */
    private boolean autoRecordStatus;

    /**
     * Set by addRecordingConflictListener and cleared by removeRecordingConflictListener.
     */
    private RecordConflictListener recordingConflictListener;
    /**
     * Repeated runnable which runs every 1 sec and monitor
     * the current recording status
     */
    public final Runnable recordingMonitor = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i(LOG, recordedList.size() + " - " + bookedList.size());
            // Only the first entry of bookedList is handled on a tick, so the order bookedList has
            // after sort decides which booking is acted on; the runnable posts itself again after
            // 1000 ms whether or not there is an entry.
            if (bookedList.size() > 0)
            {
                RecordEvent recordEvent = bookedList.get(0);
                if (recordEvent != null && MainActivity.myJavaScriptInterface != null)
                {
                    switch (recordEvent.getState())
                    {
                        // A scheduled event is tried only while a network is connected;
                        // checkAndStartRecording itself decides whether the start time has come,
                        // so this case is entered every second until it does.
                        case RecordState.SCHEDULED_TO_RECORD:
                            //Scheduled: start recording when the network is available
                            if (MainActivity.myJavaScriptInterface.getNetworkStatus() != NetworkUtil.TYPE_NOT_CONNECTED)
                            {
                                checkAndStartRecording(recordEvent, false);
                            }
                            break;
                        case RecordState.RECORDING_IN_PROGRESS:
                            //Check and end recording when time is correct
                            if (currentRecording == null)
                            {
                                AppUtils.writeErrorLog(LOG, "current Recording null " + AppUtils.getFileName(recordEvent.getFilePath()));
                                // Adopts the in-progress booking when currentRecording is empty,
                                // for example when readRecords put an unfinished
                                // RECORDING_IN_PROGRESS row in bookedList, so the stop checks
                                // below have an event to work on.
                                currentRecording = recordEvent;
                            }

                            checkAndStopRecording(recordEvent);

                            // Incremented after the stop check, so the tick that stops the
                            // recording still adds one after stopRecording has already copied the
                            // value into the event.
                            recordingDuration++;
                            // Saved on every second tick so readAtFirstBoot can restore it after a
                            // restart; with the counter at 6 it is written, at 7 it is not, so
                            // after 7 ticks the saved value is 6.
                            if(recordingDuration % 2 == 0)
                            {
                                AppUtils.setLongValue("PVR_RECORD_DURATION", recordingDuration, context.get());
                            }
                            break;
                        case RecordState.RECORDING_FAILED:
                        // Finished or failed entries leave bookedList here and go to recordedList,
                        // so the next tick reaches the following booking.
                        case RecordState.RECORDING_COMPLETED:
                        case RecordState.RECORDING_INCOMPLETE:
                            Log.e(LOG, "Recording Failed");
                            setCurrentRecording(null);
                            recordedList.addRecord(recordEvent);
                            bookedList.removeRecordRequest(recordEvent);
                            break;
                        default:
                            break;
                    }
                }
            }
            //Run again after one second
            handler.postDelayed(recordingMonitor, 1000);
        }
    };
    /**
     * Makes the next readRecords run readAtFirstBoot on every loaded record; readRecords clears it
     * after its loop.
     */
    private boolean isFirstBoot = true;

    /**
     * Private so the single instance comes from getInstance.
     */
    private PVRManager()
    {
    }

    public void setFirstBoot(boolean val)
    {
        isFirstBoot = val;
    }

    /**
     * Run when the USB storage goes away: tells the web page, stops the current recording if any,
     * and takes the monitor off the handler. Clearing isRunnableStarted lets a later
     * startRecordThread post the monitor again.
     */
    public void stopRecordHandler()
    {
        Log.e("PVR", " USB removed 1");
        try
        {
            if (MainActivity.myJavaScriptInterface != null)
            {
                MainActivity.myJavaScriptInterface.usbRemoved();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (currentRecording != null)
        {
            stopRecording();
        }
        else
        {
            Log.e("PVR", " currentRecording null");
        }
        isRunnableStarted = false;
        handler.removeCallbacks(recordingMonitor);
    }

    public void addRecordingConflictListener(RecordConflictListener recordingConflictListener)
    {
        this.recordingConflictListener = recordingConflictListener;
    }

    /**
     * The argument is not compared; any call clears the stored listener.
     */
    public void removeRecordingConflictListener(RecordConflictListener recordingConflictListener)
    {
        this.recordingConflictListener = null;
    }

    /**
     * Method to check whether we are in recording time and start recording
     */
    private void checkAndStartRecording(RecordEvent recordEvent, boolean isLockCleared)
    {
        try
        {
            AppUtils.writeDebugLog("checkAndStartRecording", recordEvent.getEventName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // isCurrentEvent counts the start as inside and the end as outside; an event whose
            // start is still ahead or whose end has passed goes to checkAndStopRecording instead.
            if (isCurrentEvent(recordEvent))
            {
                AppUtils.writeDebugLog(LOG, " isCurrentEvent true");
                //Check whether usb is available
                if (USBManager.getInstance().isUSBExists())
                {
                    // Below the USB minimum the booking fails at once and is persisted as
                    // RECORDING_FAILED; the monitor's next tick then moves it to recordedList.
                    if (USBManager.getInstance().getFreeSpace() < USBManager.getInstance().getMinspace())
                    {
                        DBHandler handler = new DBHandler(context.get());
                        recordEvent.setState(RecordState.RECORDING_FAILED);
                        Log.d("", " checkAndStartRecording Updated records ... ");
                        handler.updateRecord(recordEvent, RecordState.SCHEDULED_TO_RECORD);

                        autoRecordStatus = false;
                        MainActivity.myJavaScriptInterface.updateRecordList();
                        Toast.makeText(context.get(),
                                context.get().getResources().getString(R.string.usb_spacenot_available_failed),
                                Toast.LENGTH_LONG).show();
                        AppUtils.writeErrorLog(LOG, "USB Space not available");
                        return;
                    }
                    Log.d(LOG, "USB available trying to start record....");

                    // A locked channel asks for the PIN unless the call comes from the lock
                    // receiver with isLockCleared true. While the dialog is open alertDialog is
                    // non-null, so later monitor ticks return here without opening another one,
                    // and the event stays scheduled.
                    if(AppUtils.getChannelLockStatus(recordEvent.getServiceId() + "", context.get()) && !isLockCleared)
                    {
                        if(alertDialog == null)
                        {
                            AppUtils.writeDebugLog(LOG, "Scheduled record and channel is locked");
                            requestChildLock(recordEvent);
                        }
                        return;
                    }
                    else
                    {
                        AppUtils.writeDebugLog(LOG, "Scheduled record and channel is not locked " + isLockCleared);
                    }

                    // currentRecording has to be set before startRecording, because
                    // startRecording(String, String) writes the file path into it; with it still
                    // null that call would throw inside its try and no thread would start.
                    setCurrentRecording(recordEvent);
                    recordEvent.setState(RecordState.RECORDING_IN_PROGRESS);
                    // The in-progress state is persisted before the stream is opened, so a restart
                    // during the recording finds the row as RECORDING_IN_PROGRESS.
                    new DBHandler(context.get()).updateRecord(recordEvent, RecordState.SCHEDULED_TO_RECORD);
                    startRecording(recordEvent);
                    autoRecordStatus = true;
                    MainActivity.myJavaScriptInterface.updateRecordList();
                }
                else
                {
                    DBHandler handler = new DBHandler(context.get());
                    recordEvent.setState(RecordState.RECORDING_FAILED);
                    Log.d("", " checkAndStartRecording Updated records ... ");
                    handler.updateRecord(recordEvent, RecordState.SCHEDULED_TO_RECORD);

                    autoRecordStatus = false;
                    Log.d(LOG, "USB not available recording wil not start....");
                    MainActivity.myJavaScriptInterface.updateRecordList();
                    Toast.makeText(context.get(),
                            context.get().getResources().getString(R.string.usb_not_available_failed),
                            Toast.LENGTH_LONG).show();
                }

            }
            else
            {
                // Outside the window: when the end has passed and nothing is recording,
                // checkAndStopRecording fails the booking; when the start is still ahead nothing
                // changes and the monitor retries a second later.
                AppUtils.writeDebugLog(LOG, " isCurrentEvent false");
                AppUtils.writeDebugLog(LOG, "checkAndStartRecording");
                checkAndStopRecording(recordEvent);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Method to check whether we are crossing the recording time
     * If so stop current recording
     */
    private void checkAndStopRecording(RecordEvent recordEvent)
    {
        try
        {
            AppUtils.writeDebugLog(LOG, "check and stop recording ");
            //Check whether current time exceeded the limit
            //If its true stop current recording
            long now = Calendar.getInstance().getTimeInMillis();
            // The stop checks run against currentRecording, not the argument, and the first that
            // applies wins: time first, then free space, then network.
            if(currentRecording != null)
            {
                // Stops 30 seconds before the booked end, and only while the state is still
                // RECORDING_IN_PROGRESS. With an end at 21:00:00 the first tick after 20:59:30
                // stops it.
                if ((currentRecording.getEndTime().getTime() - 30 * 1000) < now)
                {
                    if (currentRecording.getState() == RecordState.RECORDING_IN_PROGRESS)
                    {
                        Log.d(LOG, "Auto stop from PVRManager..... ");
                        stopRecording();
                        autoRecordStatus = false;
                        MainActivity.myJavaScriptInterface.updateRecordList();
                    }
                } else if (USBManager.getInstance().getFreeSpace() < USBManager.getInstance().getMinspace()) {
                    // Free space below the USB minimum ends the recording early; stopRecording
                    // still marks it RECORDING_COMPLETED with the size written so far.
                    AppUtils.writeDebugLog(LOG, " checkAndStopRecording space not available");
                    stopRecording();
                    autoRecordStatus = false;
                    MainActivity.myJavaScriptInterface.updateRecordList();
                    Toast.makeText(context.get(),
                            context.get().getResources().getString(R.string.no_space_to_continue),
                            Toast.LENGTH_LONG).show();
                } else if (MainActivity.myJavaScriptInterface.getNetworkStatus() == NetworkUtil.TYPE_NOT_CONNECTED) {
                    // A lost network also ends the recording through stopRecording, so the partial
                    // file is kept as a completed recording.
                    AppUtils.writeDebugLog(LOG, " checkAndStopRecording no internet.");
                    stopRecording();
                    autoRecordStatus = false;
                    MainActivity.myJavaScriptInterface.updateRecordList();
                    Toast.makeText(context.get(),
                            context.get().getResources().getString(R.string.record_stop_due_to_network_unavailable),
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                AppUtils.writeDebugLog(LOG, " checkAndStopRecording currentRecording null ");

                // With nothing recording, a scheduled booking whose end is already past is failed,
                // moved from bookedList to recordedList, persisted and reported as FAILED.
                if (recordEvent.getState() == RecordState.SCHEDULED_TO_RECORD && recordEvent.getEndTime().getTime() < now) {
                    try {
                        AppUtils.writeDebugLog(LOG, " checkAndStopRecording request " + recordEvent.toString());
                        AppUtils.writeDebugLog(LOG, " checkAndStopRecording fail current event " + recordEvent.toString());

                        recordEvent.setState(RecordState.RECORDING_FAILED);
                        recordedList.addRecord(recordEvent);
                        bookedList.removeRecordRequest(recordEvent);
                        DBHandler handler = new DBHandler(context.get());
                        handler.updateRecord(recordEvent, RecordState.SCHEDULED_TO_RECORD);
                        JSONObject data = createRecordStatusJson(recordEvent, "FAILED");
                        MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());

                        autoRecordStatus = false;
                        MainActivity.myJavaScriptInterface.updateRecordList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to start recording specified event
     */
    private void startRecording(RecordEvent recordEvent)
    {
        try
        {
            AppUtils.writeDebugLog(LOG, "startRecording");
            AppUtils.writeDebugLog(LOG, recordEvent.toString());
            // Checked again here because the USB can be removed between the caller's check and
            // this call.
            if(USBManager.getInstance().isUSBExists())
            {
                // The server is told RECORDING before the stream is opened, so a later failure in
                // the thread follows with a FAIL post for the same event.
                JSONObject data = createRecordStatusJson(recordEvent, "RECORDING");
                MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());

                // The url is compared with the four-letter text null, not with a null reference;
                // for that text the event stays in progress with no thread writing, until the
                // monitor's time check stops it.
                if (!recordEvent.getUrl().equals("null"))
                {
                    startRecording(recordEvent.getUrl(), recordEvent.getEventName());
                }
            }
            else
            {
                // Without USB the booking fails and FAILED is posted; currentRecording, set by the
                // caller, is left as it is, and the monitor's failed case clears it on a later
                // tick.
                Toast.makeText(context.get(), "Please connect USB and try again.", Toast.LENGTH_LONG).show();
                JSONObject data = createRecordStatusJson(recordEvent, "FAILED");
                Log.d(LOG, "Scheduled record cancelled.... after start&&&&&&&&&&&&&&&&&");
                DBHandler handler = new DBHandler(context.get());
                recordEvent.setState(RecordState.RECORDING_FAILED);
                handler.updateRecord(recordEvent, RecordState.SCHEDULED_TO_RECORD);
                MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"pvr":[{…}]} with one entry; times are epoch milliseconds and diskspace is sent as
     * 0. A null event gives an empty object, and a failure while filling the entry leaves
     * statusJSON without the pvr key.
     */
    public JSONObject createRecordStatusJson(RecordEvent appEvent, String status)
    {
        JSONObject statusJSON = new JSONObject();
        if(appEvent == null)
            return statusJSON;

        try
        {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try
            {
                object.put("channelprogramid", appEvent.getEventId());
                object.put("channelprogramname", appEvent.getEventName());
                object.put("state", status);
                object.put("serviceassetid", appEvent.getServiceId());
                object.put("starttime", appEvent.getStartTime().getTime());
                object.put("endtime", appEvent.getEndTime().getTime());
                object.put("diskspace", 0);
                array.put(object);
                statusJSON.put("pvr", array);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception exp)
        {
            Utils.logErrorMessage(exp);
        }

        return statusJSON;
    }

    private void setCurrentRecording(RecordEvent recordEvent)
    {
        currentRecording = recordEvent;
    }

    /**
     * True from the start time up to but not including the end time; an event from 20:00 to 21:00
     * counts at 20:00:00.000 and no longer at 21:00:00.000.
     */
    private boolean isCurrentEvent(RecordEvent recordEvent)
    {
        long today = Calendar.getInstance().getTimeInMillis();
        return recordEvent.getStartTime().getTime() <= today
                && recordEvent.getEndTime().getTime() > today;
    }

    public static PVRManager getInstance()
    {
        if(instance == null)
        {
            instance = new PVRManager();
        }
        return instance;
    }

    /**
     * Wraps the context weakly; has to be called before the monitor or any booking method runs,
     * since they read context.get().
     */
    public void setContext(Context context)
    {
        this.context = new WeakReference<Context>(context);
    }

    /**
     * Starts recording the given stream link into a file named after the event
     */
    private void startRecording(final String link, String eventName)
    {
        // Sets up one recording of link: resets the counter and the set of saved segments, makes
        // the recordings folder, names the file, stores the path and starts the recording thread.
        // It returns at once; all network work happens on the thread.
        try
        {
            isRecording = true;
            recordingDuration = 0;
            // Cleared here so segment addresses saved by a previous recording of the same channel
            // are downloaded again into the new file.
            savedSegments.clear();
            File path = new File(USBManager.getInstance().getUsbPath() + "/recordings/");
            if (!path.exists())
            {
                // mkdir makes only the last level, so the USB path itself has to exist; its result
                // is not checked, and a missing folder shows up later as a file error.
                path.mkdir();
            }

            thread_running = true;
            Toast.makeText(context.get(), "Recording Started", Toast.LENGTH_SHORT).show();
            Log.d("FILE PATH ---------->",USBManager.getInstance().getUsbPath() + "/recordings/" + link.substring(link.lastIndexOf('/') + 1).trim());
            Log.e("link", link);
            // File name will be <event_name>_<date>_<time>.ts
            String dateFormat = "yyyyMMdd_HHmmss";
            SimpleDateFormat pdtFormat = new SimpleDateFormat(dateFormat, Locale.US);
            String date = pdtFormat.format(new Date());
            // The characters ? : % < > / * | . and the double quote are dropped from the event
            // name; "News: 9 p.m." becomes "News 9 pm", giving a file such as News 9
            // pm_yyyyMMdd_HHmmss.ts with the digits of the current local time.
            String finalName = eventName.replaceAll("[?:%<>/*|.\"]", "");
            fileName = finalName + "_" + date + ".ts";
            Log.e("fileName",fileName);
            // The path is written to currentRecording before the thread starts, so
            // currentRecording must be non-null here; the update below stores it with the row.
            currentRecording.setFilePath(USBManager.getInstance().getUsbPath() + "/recordings/" + fileName);
            DBHandler handler = new DBHandler(context.get());
            Log.d("", " startRecording Updated records ... ");

            handler.updateRecord(currentRecording, RecordState.RECORDING_IN_PROGRESS);
            recordingThread = new Thread()
            {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void run()
                {
                    // isUsbAvailable is read once here; within the HTTP branch nothing refreshes
                    // it, so that branch is ended by thread_running or a failure rather than by a
                    // later USB removal.
                    isUsbAvailable = USBManager.getInstance().isUSBExists();

                    while(thread_running && isUsbAvailable)
                    {
                        try
                        {
                            // Each pass re-checks the link with AppUtils.isValidPVRURL; a rejected
                            // link fails the recording at once.
                            if(AppUtils.isValidPVRURL(link))
                            {
                                // Any link starting with http, https included, is treated as an
                                // HLS playlist and read by readStream.
                                if(link.startsWith("http"))
                                {
                                    Log.e("HTTP","ENTERED HTTP RECORDING SECTION");
                                    URL url = null;
                                    InputStream input = null;
                                    try
                                    {
                                        url = new URL(link);
                                        con = (HttpURLConnection) url.openConnection();
                                        // The playlist connection is kept in con so the stop
                                        // methods can disconnect it from another thread and
                                        // unblock the read.
                                        input = con.getInputStream();
                                        // When readStream returns without an error, thread_running
                                        // is still true and the loop fetches the playlist again
                                        // after a second. Each pass appends the segments it lists
                                        // that are not saved yet to the same file.
                                        readStream(input,link);
                                        try
                                        {
                                            Thread.sleep(1000);
                                        }
                                        catch (InterruptedException stopped)
                                        {
                                            // A stop interrupts the pause and clears thread_running.
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // Any failure opening or reading the playlist, including
                                        // the RuntimeException readStream raises, fails the
                                        // recording: FAIL is posted, the row is persisted as
                                        // RECORDING_FAILED, currentRecording is cleared and
                                        // thread_running is set false so the loop ends.
                                        Utils.logErrorMessage(e);
                                        JSONObject data = createRecordStatusJson(currentRecording, "FAIL");
                                        MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
                                        if(currentRecording != null)
                                        {
                                            currentRecording.setState(RecordState.RECORDING_FAILED);
                                        }
                                        autoRecordStatus = false;
                                        DBHandler handler = null;
                                        try
                                        {
                                            handler = new DBHandler(context.get());
                                            if(currentRecording != null)
                                            {
                                                handler.updateRecord(currentRecording, RecordState.RECORDING_IN_PROGRESS);
                                            }
                                            handler.close();
                                        }
                                        catch (Exception e1)
                                        {
                                            e1.printStackTrace();
                                        }
                                        setCurrentRecording(null);
                                        MainActivity.myJavaScriptInterface.updateRecordList();
                                        // Interrupting its own thread only sets the interrupt
                                        // flag; the loop actually ends because thread_running is
                                        // false.
                                        recordingThread.interrupt();
                                        thread_running = false;
                                    }
                                }
                                else if (link.substring(0, link.indexOf(":")).equals("udp") ||
                                        link.substring(0, link.indexOf(":")).equals("igmp")||
                                        link.substring(0, link.indexOf(":")).equals("igmpv2")||
                                        link.substring(0, link.indexOf(":")).equals("igmpv3"))
                                {
                                    // The scheme is the text before the first colon; a link
                                    // without a colon makes substring throw, and the outer catch
                                    // handles that as a failure.
                                    Log.d("UDP", "ENTERED UDP RECORDING SECTION");
                                    /*** if udp Recording ***/
                                    File file = null;
                                    try
                                    {
                                        String recordingsPath = USBManager.getInstance().getUsbPath() + "/recordings/";
                                        file = new File(recordingsPath, fileName);
                                        try
                                        {
                                            // createNewFile returns false when the file already
                                            // exists, which is only logged.
                                            AppUtils.writeErrorLog("pvr file", file.createNewFile() + " ");
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        AppUtils.writeErrorLog("pvr file", file.exists() + " ");

                                        // Reset the duration for the new recording
                                        recordingDuration = 0;
                                        // For UDP and IGMP links this thread writes nothing
                                        // itself: it sends the link and the file path in an
                                        // ACTION_PVR broadcast with COMMAND_PVR 0, and the writing
                                        // is left to whatever receives that broadcast.
                                        sendStartRecordBroadCast(link, file.getPath());
                                        if (!recordingThread.isInterrupted())
                                        {
                                            recordingThread.interrupt();
                                        }
                                        // Clearing the flag ends the loop while currentRecording
                                        // stays set, so the monitor keeps counting duration and
                                        // runs its stop checks for the file the receiver writes.
                                        thread_running = false;
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        JSONObject data = createRecordStatusJson(currentRecording, "FAIL");
                                        MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
                                        if(currentRecording != null)
                                        {
                                            currentRecording.setState(RecordState.RECORDING_FAILED);
                                        }
                                        autoRecordStatus = false;
                                        DBHandler handler = null;
                                        try
                                        {
                                            handler = new DBHandler(context.get());
                                            if(currentRecording != null)
                                            {
                                                handler.updateRecord(currentRecording, RecordState.RECORDING_IN_PROGRESS);
                                            }
                                            handler.close();
                                        }
                                        catch (Exception e1)
                                        {
                                            e1.printStackTrace();
                                        }
                                        // On failure the receiver is also told to stop with
                                        // COMMAND_PVR 1 before currentRecording is cleared.
                                        sendStopRecordBroadCast();
                                        setCurrentRecording(null);
                                        MainActivity.myJavaScriptInterface.updateRecordList();
                                        recordingThread.interrupt();
                                        thread_running = false;
                                    }
                                }
                                else
                                {
                                    /** if Unknown Stream **/
                                    Log.d("RECORDING","CAME OUT " + link.substring(0, link.indexOf(":")));
                                    // Schemes other than http, udp, igmp, igmpv2 and igmpv3 fail
                                    // the recording and show a message on the page.
                                    JSONObject data = createRecordStatusJson(currentRecording, "FAIL");
                                    MainActivity.myJavaScriptInterface.showMessage("Unable to record this stream.");
                                    MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
                                    if(currentRecording != null)
                                    {
                                        currentRecording.setState(RecordState.RECORDING_FAILED);
                                    }
                                    autoRecordStatus = false;

                                    DBHandler handler = null;
                                    try
                                    {
                                        handler = new DBHandler(context.get());
                                        if(currentRecording != null)
                                        {
                                            handler.updateRecord(currentRecording, RecordState.RECORDING_IN_PROGRESS);
                                        }
                                        handler.close();
                                    }
                                    catch (Exception e1)
                                    {
                                        e1.printStackTrace();
                                    }

                                    setCurrentRecording(null);
                                    MainActivity.myJavaScriptInterface.updateRecordList();
                                    recordingThread.interrupt();
                                    thread_running = false;
                                }
                            }
                            else
                            {
                                // A link rejected by isValidPVRURL fails with the same steps as an
                                // unknown scheme.
                                Log.d("RECORDING","CAME OUT INVALID URL " + link);
                                JSONObject data = createRecordStatusJson(currentRecording, "FAIL");
                                MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
                                MainActivity.myJavaScriptInterface.showMessage("Unable to record this stream.");
                                if(currentRecording != null)
                                {
                                    currentRecording.setState(RecordState.RECORDING_FAILED);
                                }
                                autoRecordStatus = false;

                                DBHandler handler = null;
                                try
                                {
                                    handler = new DBHandler(context.get());
                                    if(currentRecording != null)
                                    {
                                        handler.updateRecord(currentRecording, RecordState.RECORDING_IN_PROGRESS);
                                    }
                                    handler.close();
                                }
                                catch (Exception e1)
                                {
                                    e1.printStackTrace();
                                }
                                setCurrentRecording(null);
                                MainActivity.myJavaScriptInterface.updateRecordList();
                                recordingThread.interrupt();
                                thread_running = false;
                            }
                        }
                        catch (Exception e)
                        {
                            // Catches anything the branches above throw, such as the substring
                            // error on a link with no colon, and fails the recording with the same
                            // steps.
                            e.printStackTrace();
                            Log.d("RECORDING","CAME OUT INVALID URL CATCH BLOCK " + link);
                            MainActivity.myJavaScriptInterface.showMessage("Unable to record this stream.");

                            JSONObject data = createRecordStatusJson(currentRecording, "FAIL");
                            MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
                            if(currentRecording != null)
                            {
                                currentRecording.setState(RecordState.RECORDING_FAILED);
                            }
                            autoRecordStatus = false;
                            DBHandler handler = null;
                            try
                            {
                                handler = new DBHandler(context.get());
                                if(currentRecording != null)
                                {
                                    handler.updateRecord(currentRecording, RecordState.RECORDING_IN_PROGRESS);
                                }
                                handler.close();
                            }
                            catch (Exception e1)
                            {
                                e1.printStackTrace();
                            }
                            setCurrentRecording(null);
                            MainActivity.myJavaScriptInterface.updateRecordList();
                            recordingThread.interrupt();
                            thread_running = false;
                        }
                    }
                }
            };
            // start returns at once; the caller's state updates and list refresh run alongside the
            // thread.
            recordingThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives datagrams into a 2048-byte buffer until the socket is closed, appending each
     * non-empty packet to the recording file while the USB is present and thread_running is set.
     */
    private void readUDPStream(DatagramSocket clientSocket)
    {
        byte[] message = new byte[2048];
        DatagramPacket datagramPacket;
        String dataString;
        byte[] packetData;
        InputStream inputStream;
        int count = 0;
        File file = null;
        try
        {
            datagramPacket = new DatagramPacket(message, message.length);
            String path = USBManager.getInstance().getUsbPath() + "/recordings/";
            file = new File(path, fileName);
            // Opened in append mode, so bytes already in the file named by fileName are kept.
            fos = new FileOutputStream(file, true);

            while (!clientSocket.isClosed())
            {
                clientSocket.receive(datagramPacket);
                dataString = new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();
                isUsbAvailable = USBManager.getInstance().isUSBExists();
                // trim removes characters with codes up to that of a space from both ends, so a
                // packet made only of such bytes is skipped as empty.
                if (!dataString.isEmpty() && isUsbAvailable)
                {
                    packetData = new byte[3072];
                    inputStream = new ByteArrayInputStream(datagramPacket.getData());
                    while ((count = inputStream.read(packetData)) > 0 && thread_running)
                    {
                        try
                        {
                            fos.write(packetData, 0, count);
                        }
                        catch (IOException e)
                        {
                            // A write failure is treated as the USB going away: the streams close,
                            // the stored USB path is cleared, stopRecordHandler stops the
                            // recording and the monitor, and closing the socket ends the outer
                            // loop.
                            e.printStackTrace();
                            fos.close();
                            inputStream.close();
                            USBManager.getInstance().setUSBPath(null);
                            stopRecordHandler();
                            clientSocket.close();
                        } catch (Exception e) {
                            fos.close();
                            throw new Exception("exception");
                        }
                    }
                }
            }
            //this will print only when socket is closed
            AppUtils.writeErrorLog(LOG, "client socket is close");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same receive-and-append loop as readUDPStream with a 1316-byte buffer, but each failure
     * closes the socket and file, stops the recording and refreshes isUsbAvailable; an IOException
     * from the closing calls reaches the caller.
     */
    private void readMultiCastStream(DatagramSocket clientSocket) throws IOException
    {

        AppUtils.writeDebugLog(LOG, "readMultiCastStream");
        byte[] message = new byte[1316];
        DatagramPacket datagramPacket;
        String dataString;
        InputStream inputStream = null;
        int count;
        File file = null;

        String path = USBManager.getInstance().getUsbPath() + "/recordings/";

        try
        {
            datagramPacket = new DatagramPacket(message, message.length);
            file = new File(path, fileName);
            // Appends, so the stream continues after any bytes already in the file named by
            // fileName.
            fos = new FileOutputStream(file, true);

            while (!clientSocket.isClosed())
            {
                clientSocket.receive(datagramPacket);
                dataString = new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();
                AppUtils.writeInfoLog("PVRManager", dataString + " ");
                isUsbAvailable = USBManager.getInstance().isUSBExists();

                // Packets that are empty after trim, or that arrive with the USB gone, are logged
                // and dropped without ending the loop.
                if (isUsbAvailable && !dataString.isEmpty())
                {
                    inputStream = new ByteArrayInputStream(datagramPacket.getData());
                    while (inputStream != null && (count = inputStream.read(message)) > 0 && thread_running)
                    {
                        fos.write(message, 0, count);
                    }
                }
                else
                {
                    AppUtils.writeErrorLog("PVRManager UDP ", "message " + dataString.isEmpty() + " usb " + isUsbAvailable);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            clientSocket.close();
            if(fos != null)
            {
                fos.close();
            }
            if(MainActivity.myJavaScriptInterface != null)
            {
                MainActivity.myJavaScriptInterface.showMessage("Recording failed.Please verify USB and try again");
            }
            stopRecording();
            // Equivalent to isUSBExists() && isUSBWritable(): the negations inside the OR cancel
            // the outer one, so the flag is true only when the storage is there and writable.
            isUsbAvailable = !(!USBManager.getInstance().isUSBExists() || !USBManager.getInstance().isUSBWritable());
        }
        catch (IOException e)
        {
            AppUtils.writeErrorLog("PVRManager", "IO Error");
            e.printStackTrace();
            clientSocket.close();
            if(fos != null)
            {
                fos.close();
            }
            stopRecording();
            isUsbAvailable = !(!USBManager.getInstance().isUSBExists() || !USBManager.getInstance().isUSBWritable());
        }
        catch (Exception e)
        {
            AppUtils.writeErrorLog("PVRManager", "Error");
            e.printStackTrace();
            clientSocket.close();
            if(fos != null)
            {
                fos.close();
            }
            stopRecording();
            isUsbAvailable = !(!USBManager.getInstance().isUSBExists() || !USBManager.getInstance().isUSBWritable());
        }
        // Runs both after the loop ends with the socket closed and after any of the catches.
        if(fos != null)
        {
            fos.close();
        }
        if(inputStream != null)
        {
            inputStream.close();
        }
    }

    /**
     * Reads an HLS playlist line by line: segment lines are downloaded and appended to the
     * recording file, a nested playlist line is followed once, tags are skipped, and any other
     * line fails the recording. It returns when the playlist ends, thread_running is cleared or a
     * stop breaks the stream; a read error while still running comes back as a RuntimeException.
     */
    private void readStream(InputStream input, final String baseURL)
    {

        BufferedReader in = null;
        String inputLine;
        try
        {
            in = new BufferedReader(new InputStreamReader(input));
            InputStream input_stream = null;
            Log.d(TAG, "file name is " + fileName);
            // thread_running is tested after each readLine, so a stop takes effect at the next
            // line or inside the current segment's copy loop.
            while ((inputLine = in.readLine()) != null && thread_running)
            {
                Log.d("REC LINE", inputLine);
                if (inputLine.endsWith(".ts"))
                { //video segment url
                    // Segment lines are resolved against the playlist URL. A base ending in
                    // "/live/index.m3u8" and a line "seg1.ts" give ".../live/seg1.ts"; an absolute
                    // address stays as it is.
                    URL videoURL = new URL(new URL(baseURL), inputLine);
                    if (!savedSegments.add(videoURL.toString()))
                    {
                        // Saved from an earlier fetch of this live playlist.
                        continue;
                    }
                    // The address was added to savedSegments before this fetch, so a segment whose
                    // download fails is not tried again by the next pass over the playlist.
                    input_stream = videoURL.openStream();
                    HttpURLConnection connection = (HttpURLConnection) videoURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(true);
                    connection.connect();

                    String recordingsPath = USBManager.getInstance().getUsbPath() + "/recordings/";
                    File tsFile = new File(recordingsPath, fileName);
                    // The file is opened in append mode for each segment, so all segments land one
                    // after another in the single file named by fileName. The fos field is
                    // replaced on every segment and closed after it.
                    fos = new FileOutputStream(tsFile, true);
                    // Copies in 3072-byte chunks and checks thread_running between chunks, so a
                    // stop can leave a segment partly written at the end of the file.
                    byte[] buff = new byte[3072];
                    int count = 0;

                    if (input_stream != null)
                    {
                        while ((count = input_stream.read(buff)) > 0 && thread_running)
                        {
                            try
                            {
                                fos.write(buff, 0, count);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                fos.close();
                            }
                        }
                        input_stream.close();
                        connection.disconnect();
                    }
                    // The logged length is the whole file, which grows with each appended segment.
                    fos.close();
                    File file = new File(USBManager.getInstance().getUsbPath() + "/recordings/" + fileName);
                    Log.d("FILE SIZE TS", fileName + "----->" + String.valueOf(file.length()));


                }
                else if (inputLine.endsWith(".m3u8"))
                {
                    URL videoURL = new URL(new URL(baseURL), inputLine);
                    HttpURLConnection playlistConnection = (HttpURLConnection) videoURL.openConnection();
                    // A nested playlist is read recursively with its own URL as base and writes
                    // into the same file. Only the first variant a master playlist lists is read.
                    readStream(playlistConnection.getInputStream(), videoURL.toString());
                    break;
                }
                else if (inputLine.startsWith("#") && !inputLine.endsWith(".ts"))
                {
                    //Playlist tags and comments are skipped
                    Log.d("REC LINE", "Not a valid line");
                }
                else
                {
                    //Unknown line: mark the recording as failed and stop
                    if(currentRecording != null)
                    {
                        // A blank line also lands in this branch, since it neither ends with .ts
                        // or .m3u8 nor starts with #. The row is persisted as failed but
                        // currentRecording stays set; when the failed entry is first in
                        // bookedList, the monitor's next tick clears it and moves it to
                        // recordedList.
                        JSONObject data = createRecordStatusJson(currentRecording, "FAIL");
                        MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
                        currentRecording.setState(RecordState.RECORDING_FAILED);
                    }
                    autoRecordStatus = false;
                    MainActivity.myJavaScriptInterface.updateRecordList();
                    DBHandler handler = null;
                    try
                    {
                        handler = new DBHandler(context.get());
                        if(currentRecording != null)
                        {
                            handler.updateRecord(currentRecording, RecordState.RECORDING_IN_PROGRESS);
                        }
                        handler.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Clearing thread_running also ends the recording thread's loop once
                    // readStream returns, and makes an enclosing readStream stop when this one is
                    // nested.
                    recordingThread.interrupt();
                    thread_running = false;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed read fails the recording in the thread, unless a stop caused it.
            if (thread_running)
            {
                throw new RuntimeException(e);
            }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same stop sequence as stopRecording, but stores the given state and a size of 0 and posts
     * FAILED; it does not read the file and does not refresh the record list before stopping.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void stopRecordingWithState(int state)
    {
        try
        {
            Log.d(LOG, "stopRecording 001 ");
            isRecording = false;
            // The flag is cleared and the thread interrupted before the connection and socket are
            // closed, so the errors those closes cause in the reader find thread_running false and
            // readStream does not rethrow them.
            thread_running = false;
            Log.d(LOG, "stopRecording 002 ");
            try
            {
                if (recordingThread != null)
                {
                    recordingThread.interrupt();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            autoRecordStatus = false;
            sendStopRecordBroadCast();

            Log.d(LOG, "stopRecording 003 ");
            if (con != null)
            {
                con.disconnect();
            }
            Log.d(LOG, "stopRecording 004 ");
            if (clientSocket != null)
            {
                clientSocket.close();
            }
            Log.d(LOG, "stopRecording 005 ");
            Log.d(LOG, "stopRecording 006 ");
            Log.d(LOG, "stopRecording 007 ");
            // Without a current recording only the connection, socket and broadcast cleanup run.
            if (currentRecording == null)
            {
                return;
            }

            RecordEvent recordEvent = currentRecording;
            Log.d(LOG, "stopRecording 2 " + recordingDuration);
            // The duration is the monitor's tick count, not read from the file.
            recordEvent.setDuration(recordingDuration);
            Log.d(LOG, "stopRecording 2 ");
            recordEvent.setState(state);
            recordEvent.setFilePath(USBManager.getInstance().getUsbPath() + "/recordings/" + fileName);
            Log.d(LOG, "stopRecording 3 ");

            Log.d(LOG, "stopRecording 4 ");
            recordEvent.setSize(Utils.formatDataSize(0));
            Log.d(LOG, "Completed event is " + recordEvent.toString());
            recordedList.addRecord(recordEvent);
            Log.d(LOG, "stopRecording 5 ");
            Log.d(LOG, "Booked list size  " + bookedList.size());
            bookedList.removeRecordRequest(recordEvent);
            Log.d(LOG, "Completed event is " + recordEvent.toString());
            Log.d(LOG, "Booked list size 1 " + bookedList.size());
            DBHandler handler = new DBHandler(context.get());
            handler.updateRecord(recordEvent, RecordState.RECORDING_IN_PROGRESS);
            Log.d(LOG, "stopRecording 7 ");
            // FAILED is posted whatever state was passed in.
            JSONObject data = createRecordStatusJson(recordEvent, "FAILED");
            MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
            Log.d(LOG, "stopRecording 8 ");
            setCurrentRecording(null);
            MainActivity.myJavaScriptInterface.updateRecordList();
            Log.d(LOG, "stopRecording 9 ");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utils.logErrorMessage(e);
        }

    }

    /**
     * Ends the current recording as RECORDING_COMPLETED: stops the thread and connections, stores
     * duration, path and the file's size, moves the event from bookedList to recordedList,
     * persists it and posts RECORDED. It serves both the booked end and the early stops on low
     * space, lost network or read errors.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void stopRecording()
    {
        try
        {
            Log.d(LOG, "stopRecording 001 ");
            isRecording = false;
            thread_running = false;
            Log.d(LOG, "stopRecording 002 ");
            try
            {
                if (recordingThread != null)
                {
                    recordingThread.interrupt();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            autoRecordStatus = false;
            // The record list is refreshed here and again after the event is stored, so the page
            // is updated both when the thread stops and once the final row is saved.
            MainActivity.myJavaScriptInterface.updateRecordList();
            sendStopRecordBroadCast();

            Log.d(LOG, "stopRecording 003 ");
            if (con != null)
            {
                con.disconnect();
            }
            Log.d(LOG, "stopRecording 004 ");
            if (clientSocket != null)
            {
                clientSocket.close();
            }
            Log.d(LOG, "stopRecording 005 ");
            Log.d(LOG, "stopRecording 006 ");
            Log.d(LOG, "File path is " + USBManager.getInstance().getUsbPath() + "/recordings/" + fileName);
            Log.d(LOG, "stopRecording 007 ");
            if (currentRecording == null)
            {
                return;
            }

            RecordEvent recordEvent = currentRecording;
            recordEvent.setDuration(recordingDuration);
            recordEvent.setState(RecordState.RECORDING_COMPLETED);
            recordEvent.setFilePath(USBManager.getInstance().getUsbPath() + "/recordings/" + fileName);
            Log.d(LOG, "stopRecording 3 ");
            // File.length gives 0 for a missing file, so a recording that never wrote data gets
            // the formatted size of 0.
            File file = new File(USBManager.getInstance().getUsbPath() + "/recordings/" + fileName);
            Log.d(LOG, "stopRecording 4 ");
            recordEvent.setSize(Utils.formatDataSize(file.length()));
            Log.d(LOG, "Completed event is " + recordEvent.toString());
            recordedList.addRecord(recordEvent);
            Log.d(LOG, "stopRecording 5 ");
            bookedList.removeRecordRequest(recordEvent);
            Log.d(LOG, "stopRecording 6 ");
            DBHandler handler = new DBHandler(context.get());
            handler.updateRecord(recordEvent, RecordState.RECORDING_IN_PROGRESS);
            Log.d(LOG, "stopRecording 7 ");
            JSONObject data = createRecordStatusJson(recordEvent, "RECORDED");
            MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
            Log.d(LOG, "stopRecording 8 ");
            setCurrentRecording(null);
            MainActivity.myJavaScriptInterface.updateRecordList();
            Log.d(LOG, "stopRecording 9 ");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utils.logErrorMessage(e);
        }
    }

    /**
     * Reloads from the database on every call, so the returned list reflects any state changes
     * readRecords makes on the way.
     */
    @JavascriptInterface
    public ArrayList<RecordEvent> getRecordList()
    {
        readRecords();
        return allRecordList;
    }

    /**
     * Builds a RecordEvent from the page's JSON. Html.fromHtml decodes markup and entities in the
     * programme name, with the raw text as fallback. Missing numbers read as 0, so a missing
     * starttime means the epoch; text that is not JSON returns an empty RecordEvent.
     */
    @JavascriptInterface
    public RecordEvent parseRecording(String recordEventString)
    {
        RecordEvent appEventDetails = new RecordEvent();
        JSONObject event;
        try
        {
            event = new JSONObject(recordEventString);

            try
            {
                appEventDetails.setEventName(Html.fromHtml(event.optString("channelprogramname")).toString());
                AppUtils.writeErrorLog("eventname", Html.fromHtml(event.optString("channelprogramname")).toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                appEventDetails.setEventName(event.optString("channelprogramname"));
            }

            appEventDetails.setServiceName(event.optString("serviceassetname"));
            appEventDetails.setServiceId(event.optString("serviceassetid"));
            appEventDetails.setEventId(event.optString("channelprogramid"));
            appEventDetails.setEventDescription(event.optString("synopsis"));
            appEventDetails.setStartTime(new Date(event.optLong("starttime")));
            appEventDetails.setEndTime(new Date(event.optLong("endtime")));
            // The overlap check in scheduleRecording ends each booking at start plus duration.
            appEventDetails.setDuration(event.optLong("endtime") - event.optLong("starttime"));
            appEventDetails.setEncrypted(event.optBoolean("isEnc"));
            appEventDetails.setUrl(event.optString("url"));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return appEventDetails;
    }

    /**
     * Looks the booking up by service and programme id in bookedList only; finished recordings and
     * unknown ids give null.
     */
    @JavascriptInterface
    public RecordEvent getRecord(String programId, String serviceId)
    {
        int position = bookedList.indexOf(serviceId, programId);
        if(position != -1)
        {
            return bookedList.get(position);
        }
        return null;
    }

    /**
     * Compares the event with every booking and returns one of the result codes above; the event
     * is stored only when no booking shares its start time and none overlaps it. Each end is
     * computed as start plus duration, not read from the end time.
     */
    @JavascriptInterface
    public int scheduleRecording(RecordEvent recordEvent)
    {
        AppUtils.writeDebugLog("scheduleRecording", recordEvent.toString());

        int bookingStatus;
        long addedRecordStartTime;
        long addedRecordEndTime;
        long oldRecordStartTime;
        long oldRecordEndTime;
        RecordEvent oldRecordData;
        // Loads the lists when both are empty, which is also the case before the first
        // readRecords.
        if (bookedList.size() == 0 && recordedList.size() == 0)
        {
            readRecords();
        }
        int numberOfRecordFiles = bookedList.size();
        // Both lists are cleared on every call, so they hold only the clashes found by this call.
        overlappedRecordList.clear();
        conflictedRecordList.clear();
        AppUtils.writeErrorLog("PVRManager", "size " + numberOfRecordFiles);
        if(numberOfRecordFiles > 0)
        {
            AppUtils.writeErrorLog("PVRManager", "isAlreadyBooked " + isAlreadyBooked(recordEvent));
            // Already booked is decided by bookedList.contains, before any time comparison.
            if(isAlreadyBooked(recordEvent))
            {
                bookingStatus = ALREADY_BOOKED;
            }
            else
            {
                bookingStatus = NOT_BOOKED;
                for(int j = 0; j < numberOfRecordFiles; j++)
                {
                    //Check with each stored record files.
                    oldRecordData = bookedList.get(j);
                    oldRecordStartTime = oldRecordData.getStartTime().getTime();
                    oldRecordEndTime = oldRecordStartTime + oldRecordData.getDuration();
                    oldRecordEndTime = new Date(oldRecordEndTime).getTime();

                    addedRecordStartTime = recordEvent.getStartTime().getTime();
                    addedRecordEndTime = addedRecordStartTime + recordEvent.getDuration();
                    addedRecordEndTime = new Date(addedRecordEndTime).getTime();

                    // A same start marks a conflict. Otherwise the event overlaps a booking when
                    // one interval lies inside the other, when the ends are equal, or when the new
                    // start or new end falls strictly inside the booking. With a booking from
                    // 20:00 to 21:00, 20:30 to 21:30 overlaps by its start, while 21:00 to 22:00
                    // does not, since isTimeOverlap excludes both bounds.
                    if(oldRecordStartTime == addedRecordStartTime)
                    {
                        //Same start time
                        //Cant Schedule
                        conflictedRecordList.addRecord(recordEvent);
                        // Both events go to conflictedRecordList; the status becomes 12 and can
                        // still be replaced by 13 below when another booking overlaps.
                        conflictedRecordList.addRecord(oldRecordData);
                        conflictedRecordList.sort();
                        bookingStatus = BOOKING_RECORDING_START_TIME_CONFLICT;
                    }
                    else if ((oldRecordStartTime > addedRecordStartTime && oldRecordEndTime < addedRecordEndTime) ||
                            isTimeOverlap(oldRecordStartTime, oldRecordEndTime, addedRecordEndTime) ||
                            (oldRecordEndTime == addedRecordEndTime) ||
                            (oldRecordStartTime < addedRecordStartTime && oldRecordEndTime > addedRecordEndTime) ||
                            oldRecordEndTime == addedRecordEndTime ||
                            (isTimeOverlap(oldRecordStartTime, oldRecordEndTime, addedRecordStartTime) && ((oldRecordEndTime < addedRecordEndTime) || oldRecordEndTime == addedRecordEndTime)))
                    {
                        //Overlaps with a booked recording
                        //Cant Schedule
                        overlappedRecordList.addRecord(oldRecordData);
                    }

                }

                // After the loop any overlap sets 13, overriding a 12 set in the loop; the new
                // event is added to the overlap list beside the bookings it clashes with.
                if(overlappedRecordList.size() > 0)
                {
                    overlappedRecordList.addRecord(recordEvent);
                    overlappedRecordList.sort();
                    bookingStatus = BOOKING_RECORDING_OVERLAP_CONFLICT;
                }

                // Storing happens only with no clash of either kind, through addRecord, which
                // returns 11.
                if(conflictedRecordList.size() == 0 && overlappedRecordList.size() == 0)
                {
                    AppUtils.writeErrorLog("PVR Manager", "conflictedRecordList conflictedRecordList size 0");
                    bookingStatus = addRecord(recordEvent);
                }
            }
        }
        else
        {
            AppUtils.writeErrorLog("PVR Manager", " addRecord record list 0");
            bookingStatus = addRecord(recordEvent);
        }

        // Reloading the lists puts a just-stored event into bookedList, where the monitor will
        // find it.
        readRecords();
        return bookingStatus;
    }

    /**
     * Marks the event SCHEDULED_TO_RECORD, inserts it into the database and, when write permission
     * to external storage is granted, exports a copy of the database in the background on the
     * AsyncTask thread pool. Errors in either step are only printed; the result is 11 in every
     * case.
     */
    @JavascriptInterface
    private int addRecord(RecordEvent recordEvent)
    {
        recordEvent.setState(RecordState.SCHEDULED_TO_RECORD);
        try
        {
            DBHandler handler = new DBHandler(context.get());
            handler.addRecord(recordEvent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if(AppUtils.checkPermission(context.get(), "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                AppUtils.writeErrorLog("PVR Manager", "backup DB after adding record");
                DBUtilsTask dbUtilsTask = new DBUtilsTask();
                dbUtilsTask.setWeakReference(context.get());
                dbUtilsTask.setACTION_TYPE(DBUtilsTask.ACTION_EXPORT);
                dbUtilsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{DBHandler.getDBName()});

            }
            else
            {
                AppUtils.writeErrorLog("PVR Manager", "backup DB after adding record failed permission not granted");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return BOOKING_RECORDING_SUCCESS;
    }

    /**
     * To check is record is already scheduled
     */
    @JavascriptInterface
    private boolean isAlreadyBooked(RecordEvent recordEvent)
    {
        // Uses RecordList.contains, so what counts as the same booking is decided by that class.
        return (bookedList.contains(recordEvent));
    }

    /**
     * Rebuilds bookedList and recordedList from the database: rows still to record or in progress
     * go to bookedList, rows whose end has passed are settled as completed or failed and
     * persisted, and all other states go straight to recordedList. Both lists are sorted at the
     * end. Nothing happens before setContext, since the check tests the reference field.
     */
    @JavascriptInterface
    public void readRecords()
    {
        try
        {
            AppUtils.writeDebugLog(LOG, "read Records");
            if (context != null)
            {
                bookedList.clear();
                recordedList.clear();
                DBHandler handler = new DBHandler(context.get());
                allRecordList = handler.getRecordList();
                Log.d(TAG, "********************************" + allRecordList.size());

                for (RecordEvent recordEvent : allRecordList)
                {
                    // On the first read after start-up each row first goes through
                    // readAtFirstBoot, which can change its state before the checks below.
                    // isFirstBoot is cleared only after the loop, so a nested readRecords reached
                    // through scheduleRecording runs that pass too.
                    if (isFirstBoot)
                    {
                        readAtFirstBoot(recordEvent);
                    }

                    // An in-progress row whose end is past becomes RECORDING_COMPLETED; one still
                    // running stays booked so the monitor picks it up again.
                    if (recordEvent.getState() == RecordState.RECORDING_IN_PROGRESS)
                    {
                        AppUtils.writeDebugLog(LOG, "RECORDING_IN_PROGRESS READ " + recordEvent.getEndTime().getTime() + " " + System.currentTimeMillis());
                        if (recordEvent.getEndTime().getTime() < System.currentTimeMillis())
                        {
                            recordEvent.setState(RecordState.RECORDING_COMPLETED);
                            handler.updateRecord(recordEvent, RecordState.RECORDING_IN_PROGRESS);
                            recordedList.addRecord(recordEvent);
                        }
                        else
                        {
                            bookedList.addRecord(recordEvent);
                        }
                    }
                    else if (recordEvent.getState() == RecordState.NOT_SCHEDULED)
                    {
                        // An expired NOT_SCHEDULED row becomes RECORDING_FAILED; a future one is
                        // kept as a booking.
                        AppUtils.writeDebugLog(LOG, "NOT_SCHEDULED READ" + recordEvent.getEndTime().getTime() + " " + System.currentTimeMillis());

                        if (recordEvent.getEndTime().getTime() < System.currentTimeMillis())
                        {
                            recordEvent.setState(RecordState.RECORDING_FAILED);
                            handler.updateRecord(recordEvent, RecordState.NOT_SCHEDULED);
                            recordedList.addRecord(recordEvent);
                        }
                        else
                        {
                            bookedList.addRecord(recordEvent);
                        }
                    }
                    else if (recordEvent.getState() == RecordState.SCHEDULED_TO_RECORD)
                    {
                        AppUtils.writeDebugLog(LOG, "SCHEDULED_TO_RECORD READ" + recordEvent.getEndTime().getTime() + " " + System.currentTimeMillis());

                        // An expired scheduled row is failed here, and a future one waits in
                        // bookedList for the monitor.
                        if (recordEvent.getEndTime().getTime() < System.currentTimeMillis())
                        {
                            recordEvent.setState(RecordState.RECORDING_FAILED);
                            handler.updateRecord(recordEvent, RecordState.SCHEDULED_TO_RECORD);
                            recordedList.addRecord(recordEvent);
                        }
                        else
                        {
                            bookedList.addRecord(recordEvent);
                        }
                    }
                    else
                    {
                        // Completed, failed and any other states go to recordedList unchanged.
                        recordedList.addRecord(recordEvent);
                    }
                }

                isFirstBoot = false;
                bookedList.sort();
                recordedList.sort();
                handler.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Settles rows left over from before a restart. An in-progress row gets the duration saved
     * under PVR_RECORD_DURATION and is marked completed with a RECORDED post; if its end is still
     * ahead it is also passed to scheduleRecording. A scheduled row whose start and end are both
     * past is marked failed and FAILED is posted.
     */
    private void readAtFirstBoot(RecordEvent recordEvent)
    {
        AppUtils.writeDebugLog(LOG, "readAtFirstBoot ");
        if (recordEvent.getState() == RecordState.RECORDING_IN_PROGRESS)
        {
            // Taken when the end is later than now; the two Calendar reads happen a moment apart
            // but both stand for the current time.
            if (recordEvent.getEndTime().getTime() >= Calendar.getInstance().getTime().getTime() && recordEvent.getEndTime().getTime() != Calendar.getInstance().getTime().getTime())
            {
                recordEvent.setDuration(AppUtils.getLongValue("PVR_RECORD_DURATION", context.get()));
                AppUtils.writeDebugLog("scheduleRecording", " duration 2 " + recordEvent.getDuration());
                updateRecordCompleted(recordEvent);
                AppUtils.writeDebugLog("scheduleRecording", "RECORDING_IN_PROGRESS false");
                // The same event object goes through scheduleRecording, which on success sets it
                // back to SCHEDULED_TO_RECORD and inserts it, so the monitor can start the rest of
                // the programme into a new file.
                scheduleRecording(recordEvent);
            }
            else
            {
                recordEvent.setDuration(AppUtils.getLongValue("PVR_RECORD_DURATION", context.get()));
                AppUtils.writeDebugLog("scheduleRecording", " duration " + recordEvent.getDuration());
                AppUtils.writeDebugLog("scheduleRecording", "RECORDING_IN_PROGRESS");
                updateRecordCompleted(recordEvent);
            }
        }
        else if (recordEvent.getState() == RecordState.SCHEDULED_TO_RECORD)
        {
            long now = new Date().getTime();
            AppUtils.writeDebugLog("scheduleRecording", "SCHEDULED_TO_RECORD " + recordEvent.toString() + " " + now);

            // Only rows that have fully ended are failed here; a row whose start has passed but
            // whose end has not is left for the monitor to start.
            if(recordEvent.getStartTime().getTime() <= now && recordEvent.getEndTime().getTime() <= now)
            {
                JSONObject statusJSON = createRecordStatusJson(recordEvent, "FAILED");
                try
                {
                    DBHandler handler = new DBHandler(context.get());
                    recordEvent.setState(RecordState.RECORDING_FAILED);
                    Log.d("", " readAtFirstBoot SCHEDULED_TO_RECORD Updated records ... ");
                    handler.updateRecord(recordEvent, RecordState.SCHEDULED_TO_RECORD);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, statusJSON.toString());
            }
        }
    }

    /**
     * Marks the event completed, persists it and posts RECORDED; the lists and currentRecording
     * are not touched.
     */
    private void updateRecordCompleted(RecordEvent recordEvent)
    {
        try
        {
            AppUtils.writeDebugLog(LOG, "updateRecordCompleted");
            recordEvent.setState(RecordState.RECORDING_COMPLETED);

            DBHandler handler = new DBHandler(context.get());
            handler.updateRecord(recordEvent, RecordState.RECORDING_IN_PROGRESS);
            JSONObject data = createRecordStatusJson(recordEvent, "RECORDED");
            MainActivity.myJavaScriptInterface.postData(JavaScriptInterface.getServerUrl() + pvrPath, data.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private boolean isFileExists(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Posts the monitor once; without the flag a second call would start a second chain, and the
     * monitor would run twice per second, doubling the duration count.
     */
    public void startRecordThread()
    {
        Log.e(LOG, " startRecordThread " + isRunnableStarted);
        try
        {
            if(!isRunnableStarted)
            {
                handler.post(recordingMonitor);
                isRunnableStarted = true;
            }
            else
            {
                Log.e(LOG, " Recording runnable already running");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean getAutoRecordStatus()
    {
        return autoRecordStatus;
    }

    /**
     * Empty text when nothing is recording.
     */
    public String getRecordingServiceName()
    {
        if(currentRecording != null)
        {
            return currentRecording.getServiceName();
        }
        return "";
    }

    /**
     * Reads the duration of a recorded file
     */

    public static class GetMetaData extends AsyncTask<String, Void, String>
    {

        /**
         * Both fields have to be set before execute: with no stream the task returns null, and
         * with no listener the result is dropped.
         */
        FileInputStream inputStream;
        MetaDataListener listener;

        public void setInputStream(FileInputStream inputStream)
        {
            this.inputStream = inputStream;
        }

        public void setListener(MetaDataListener listener)
        {
            this.listener = listener;
        }

        /**
         * The params are not read. MediaMetadataRetriever reads the file through the stream's
         * descriptor and returns the duration as text in milliseconds; any failure returns null,
         * and the stream is closed on both paths.
         */
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                if (inputStream != null)
                {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(inputStream.getFD());
                    inputStream.close();
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    return duration;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread and hands the result, null included, to the listener.
         */
        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if (listener != null)
            {
                listener.metadataUpdated(s);
            }

        }

        public interface MetaDataListener
        {
            void metadataUpdated(String data);
        }
    }

    /**
     * Sends ACTION_PVR with COMMAND_PVR 0, the stream URL and the target path; recording of UDP
     * and IGMP links depends on a receiver of this broadcast.
     */
    private void sendStartRecordBroadCast(String link, String path)
    {
        try
        {
            AppUtils.writeErrorLog("sendStartRecordBroadCast", link + " " + path);
            Intent mIntent = new Intent();
            mIntent.setAction("ACTION_PVR");
            mIntent.putExtra("COMMAND_PVR", 0);
            mIntent.putExtra("PVR_STREAM_URL", link);
            mIntent.putExtra("PATH_TO_RECORD", path);
            context.get().sendBroadcast(mIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends ACTION_PVR with COMMAND_PVR 1; both stop methods send it for every recording, HTTP
     * ones included.
     */
    private void sendStopRecordBroadCast()
    {
        try
        {
            AppUtils.writeErrorLog("sendStopRecordBroadCast", "stop");
            Intent mIntent = new Intent();
            mIntent.setAction("ACTION_PVR");
            mIntent.putExtra("COMMAND_PVR", 1);
            context.get().sendBroadcast(mIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True only strictly between start and end; a time equal to either bound is not an overlap, so
     * back-to-back bookings pass.
     */
    @JavascriptInterface
    private boolean isTimeOverlap(long startTime, long endTime, long providedTime)
    {
        return (providedTime > startTime && providedTime < endTime);
    }

    /**
     * Non-null while a child-lock dialog for a scheduled recording is pending;
     * checkAndStartRecording tests it so each monitor tick does not open another dialog.
     */
    private AlertDialog alertDialog;

    /**
     * The reference is cleared only when the dialog is showing; a dialog that is set but not
     * showing stays referenced.
     */
    public void hideAlertDialog()
    {
        try
        {
            if(alertDialog != null && alertDialog.isShowing())
            {
                alertDialog.cancel();
                alertDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The dialog reports its result through lockStateReceiver together with the event it was
     * opened for.
     */
    private void requestChildLock(RecordEvent event)
    {
        AppUtils.writeDebugLog(LOG, "requestChildLock");
        alertDialog = AppUtils.requestChildLock(context.get(), event, lockStateReceiver);
    }

    /**
     * Receives the outcome of the child-lock dialog for scheduled recordings.
     */
    private LockStateReceiver lockStateReceiver = new LockStateReceiver()
    {
        // The variant with an action and channel id is not acted on here.
        @Override
        public void lockStateChanged(boolean isLockCleared, int action, int channelId)
        {

        }

        @Override
        public void lockStateChanged(boolean isLockCleared, RecordEvent event)
        {
            try
            {
                AppUtils.writeErrorLog("lockStateChanged", isLockCleared + " " + event.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // With the lock cleared the start is retried with isLockCleared true, which skips
                // the lock check.
                if (isLockCleared)
                {
                    checkAndStartRecording(event, true);
                }
                else
                {
                    // A refused PIN fails the booking and persists it as RECORDING_FAILED; the
                    // monitor then moves it to recordedList.
                    DBHandler handler = new DBHandler(context.get());
                    event.setState(RecordState.RECORDING_FAILED);
                    Log.d("", " lockStateChanged Updated records ... ");
                    handler.updateRecord(event, RecordState.SCHEDULED_TO_RECORD);

                    autoRecordStatus = false;
                    MainActivity.myJavaScriptInterface.updateRecordList();
                    Toast.makeText(context.get(),
                            context.get().getResources().getString(R.string.usb_spacenot_available_failed),
                            Toast.LENGTH_LONG).show();
                    AppUtils.writeErrorLog(LOG, "Child Lock Dialog Cancelled");
                }
                // Cleared in both cases so the next locked booking can open its own dialog.
                alertDialog = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * bookedList holds bookings still to record or in progress, with its first entry read by the
     * monitor; recordedList holds finished and failed ones.
     */
    private final RecordList bookedList = new RecordList();
    private final RecordList recordedList = new RecordList();
    /**
     * Filled by scheduleRecording with the events involved in an overlap or a same-start clash
     * from its latest call.
     */
    private final RecordList overlappedRecordList = new RecordList();
    private final RecordList conflictedRecordList = new RecordList();
}
