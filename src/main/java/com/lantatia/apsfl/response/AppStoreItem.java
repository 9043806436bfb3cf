/*
 * Data holder for one app store entry. It keeps the app and category titles and ids, an attached
 * JSON object, and flags for locked, installed and update available. It also keeps a list of
 * regional texts, which starts empty rather than null. The list's setter logs the new list's size
 * before storing it.
 */
package com.lantatia.apsfl.response;

import com.lantatia.apsfl.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppStoreItem {
    private String appTitle;
    private String catTitle;

    private int appId;
    private int catId;

    private JSONObject jsonObject;
    private boolean isAppLocked;
    private boolean isAppinstalled;
    private boolean isAppUpdateAvialble;

    /**
     * Starts as an empty list so callers can read it before any set call. The getter returns this
     * same list, so changes made through it affect the item.
     */
    private ArrayList<RegionalText> regionalTextArrayList = new ArrayList<>();

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public boolean isAppLocked() {
        return isAppLocked;
    }

    public void setAppLocked(boolean appLocked) {
        isAppLocked = appLocked;
    }

    public boolean isAppinstalled() {
        return isAppinstalled;
    }

    public void setAppinstalled(boolean appinstalled) {
        isAppinstalled = appinstalled;
    }

    public boolean isAppUpdateAvialble() {
        return isAppUpdateAvialble;
    }

    public void setAppUpdateAvialble(boolean appUpdateAvialble) {
        isAppUpdateAvialble = appUpdateAvialble;
    }

    public ArrayList<RegionalText> getRegionalTextArrayList() {
        return regionalTextArrayList;
    }

    public void setRegionalTextArrayList(ArrayList<RegionalText> regionalTextArrayList) {
        try {
            // Logging is wrapped in its own try: a null list makes the size call throw here, the
            // exception is printed, and null is still stored below.
            AppUtils.writeErrorLog("setRegionalText", " " + regionalTextArrayList.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Stores the caller's list itself, not a copy, so later changes the caller makes show up
        // here.
        this.regionalTextArrayList = regionalTextArrayList;
    }
}
