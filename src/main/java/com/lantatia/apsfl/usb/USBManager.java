/*
 * Process-wide holder of the current USB storage path and its sizes, reached through a lazily
 * created singleton. init accepts a path only if it is a directory whose listing succeeds, then
 * records its total space and a 5% minimum and notifies the listener. The broadcast receivers
 * later test and clear the path through isUSBExists, isUSBWritable and setUSBPath. While no path
 * is set, most getters report 0, false or null.
 */
package com.lantatia.apsfl.usb;

import android.util.Log;

import com.lantatia.apsfl.util.AppUtils;

import java.io.File;

public class USBManager {
    private static final String LOG = USBManager.class.getSimpleName();
    private static USBManager instance;
    USBStateListener listener = null;
    private long totalSpace;
    private long minSpace;
    private String usbPath = null;

    private USBManager() {
        this.listener = null;
    }

    public void setListener(USBStateListener listener) {
        this.listener = listener;
    }

    public static USBManager getInstance() {
        if (null == instance) {
            instance = new USBManager();

        }
        return instance;
    }

    /**
     * A path that is not a directory, or whose listing returns null, leaves the earlier path and
     * sizes unchanged; the listener is notified after every attempt.
     */
    public void init(String path) {
        try {
            File file = new File(path);
            Log.d(LOG, "FILE IS " + file.getName());
            if (file.isDirectory()) {
                File[] fileList = file.listFiles();
                if (fileList != null) {
                    usbPath = file.getPath();
                    AppUtils.writeErrorLog( LOG ,   "USB PATH IS " + usbPath);
                    totalSpace = new File(usbPath).getTotalSpace();
                    // getTotalSize reads the totalSpace set just above, so 32,000,000,000 bytes
                    // gives a minSpace of 1,600,000,000; multiplying before dividing keeps the
                    // integer result exact to the byte.
                    minSpace = ((getTotalSize() * 5)) / 100;
                }
            } else {
                AppUtils.writeErrorLog("USB" , "unable to detect usb");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure clears the path, so later checks report no storage.
            usbPath = null;
        }
        if (listener != null) {
            listener.isStateChanged();
        }
    }

    public boolean isUSBExists() {
        if (usbPath == null) {
            return false;
        } else {
            File checkFile = new File(usbPath);
            return checkFile.exists();
        }
    }

    /**
     * Tests writability by deleting and recreating svn.smp in the storage root, where the file is
     * left afterwards; createNewFile returning false or any I/O error gives false.
     */
    public boolean isUSBWritable() {
        if (usbPath == null) {
            return false;
        } else {
            try {
                File checkFile = new File(usbPath + "/svn.smp");
                if (checkFile.exists()) {
                    checkFile.delete();
                }
                return checkFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Returns the total cached by init rather than reading it again.
     */
    public long getTotalSize() {

        if (usbPath == null) {
            return 0;
        } else {
            return totalSpace;
        }
    }
    /**
     * Free space is read live from the file system on each call.
     */
    public long getFreeSpace() {
        if (usbPath == null) {
            return 0;
        } else {
            return new File(usbPath).getFreeSpace();
        }
    }

    public String getUsbPath() {
        return usbPath;
    }

    /**
     * Setting null makes the size getters return 0 and the checks false, while minSpace keeps the
     * value from the last successful init.
     */
    public void setUSBPath(String path) {
        this.usbPath = path;
    }

    public long getMinspace() {
        return minSpace;
    }

    /**
     * Called by init after each attempt, whether or not the path was accepted.
     */
    public interface USBStateListener {
        void isStateChanged();
    }


}
