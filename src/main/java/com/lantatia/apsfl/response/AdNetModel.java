/*
 * Plain data holder for an ad to show: its URL, duration, asset id and whether it is the default.
 * Every field starts as null, 0 or false until it is set.
 */
package com.lantatia.apsfl.response;

public class AdNetModel {
    private String adNetUrl;
    private int adNetDuration;
    private int adAssetId;
    private boolean isDefault;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getAdNetUrl() {
        return adNetUrl;
    }

    public void setAdNetUrl(String adNetUrl) {
        this.adNetUrl = adNetUrl;
    }

    public int getAdNetDuration() {
        return adNetDuration;
    }

    public void setAdNetDuration(int adNetDuration) {
        this.adNetDuration = adNetDuration;
    }

    public int getAdAssetId() {
        return adAssetId;
    }

    public void setAdAssetId(int adAssetId) {
        this.adAssetId = adAssetId;
    }
}
