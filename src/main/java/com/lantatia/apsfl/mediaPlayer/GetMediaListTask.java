package com.lantatia.apsfl.mediaPlayer;

import android.os.AsyncTask;

import com.lantatia.apsfl.usb.USBManager;
import com.lantatia.apsfl.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The type Get media list task: scans the USB drive for videos (3000), audio (4000) or photos
 * (5000), three folder levels deep like MusicActivity's scan, and hands the list to the callback
 * on the main thread. The list is never null: without a drive it is empty.
 */
public class GetMediaListTask extends AsyncTask<Void, Void, ArrayList<MediaData>> {

    private static final String[] VIDEO_TYPES = {".mp4", ".mkv", ".avi", ".3gp", ".mov", ".ts", ".webm", ".flv", ".wmv", ".mpg", ".mpeg", ".m4v"};
    private static final String[] PHOTO_TYPES = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    private final int mediaType;
    private MediaCallback callback;

    /**
     * Instantiates a new Get media list task for 3000 videos, 4000 audio or 5000 photos.
     */
    public GetMediaListTask(int mediaType) {
        this.mediaType = mediaType;
    }

    public GetMediaListTask setCallback(MediaCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected ArrayList<MediaData> doInBackground(Void... voids) {
        ArrayList<MediaData> list = new ArrayList<>();
        try {
            if (USBManager.getInstance().isUSBExists()) {
                scan(new File(USBManager.getInstance().getUsbPath()), 3, list);
            }
        } catch (Exception e) {
            AppUtils.writeErrorLog("GetMediaListTask", "scan failed " + e);
        }
        return list;
    }

    private void scan(File folder, int levels, ArrayList<MediaData> list) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (levels > 1) {
                    scan(file, levels - 1, list);
                }
            } else if (isOfType(file.getName())) {
                list.add(new MediaData(file));
            }
        }
    }

    private boolean isOfType(String fileName) {
        if (mediaType == 4000) {
            return AppUtils.isValidAudioFile(fileName);
        }
        String name = fileName.toLowerCase(Locale.US);
        for (String type : mediaType == 3000 ? VIDEO_TYPES : PHOTO_TYPES) {
            if (name.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(ArrayList<MediaData> mediaData) {
        if (callback != null) {
            callback.onPostExecute(mediaData);
        }
    }

    /**
     * The interface Media callback.
     */
    public interface MediaCallback {
        void onPostExecute(ArrayList<MediaData> list);
    }
}
