/*
 * Serializable value object for one update check: a flag telling whether an update exists, plus
 * where to fetch it and how to verify and identify it. Until the setters run, the strings are
 * null, the version 0 and the flag false.
 */
package com.lantatia.apsfl.update;

import java.io.Serializable;

public class FileDetails implements Serializable {
    /**
     * Fixed at 0, so serialized copies stay readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 0L;
    private boolean isUpdateAvailable = false;
    private String appUrl;
    private String md5sum;
    private int versionNo;
    private String packageName;


    @Override
    public String toString() {
        // Puts every field into one line of text for logging.
        return "File Details isUpdate available: " + isUpdateAvailable + ", appUrl is: " + appUrl + ", md5sum is :" + md5sum
                + ", versionNo is :" + versionNo + ", packageName is :" + packageName;
    }

    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    public void setUpdateAvailable(boolean isUpdateAvailable) {
        this.isUpdateAvailable = isUpdateAvailable;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
