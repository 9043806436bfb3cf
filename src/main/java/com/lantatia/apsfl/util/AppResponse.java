package com.lantatia.apsfl.util;

import java.util.List;

/**
 * The type App response: an app of the app store as the server lists it (read with Gson), or the
 * app of an OTA update.
 */
public class AppResponse {

    private int appid;
    private String appname;
    private String packagename;
    private String appversion;
    private String downloadpath;
    /** MD5 of the APK, in hex. */
    private String checksum;
    /** Size of the APK in bytes. */
    private long spacerequired;
    private List<CategoryResponse> categoryId;
    /** Hand the subscriber code to the app when launching it. */
    private boolean sendSubscriberCode;
    /** Open the district's video in the app (YouTube) instead of its start screen. */
    private boolean deepLinkEnabled;

    public int getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getDownloadpath() {
        return downloadpath;
    }

    public String getChecksum() {
        return checksum;
    }

    public long getSpacerequired() {
        return spacerequired;
    }

    public List<CategoryResponse> getCategoryId() {
        return categoryId;
    }

    public boolean isSendSubscriberCode() {
        return sendSubscriberCode;
    }

    public boolean isDeepLinkEnabled() {
        return deepLinkEnabled;
    }
}
