/*
 * Plain data holder for one ad entry: its asset id, detail service ad URL and name, image path and
 * name, display duration in seconds and a default flag. setDefaultValues puts it into a
 * placeholder state.
 */
package com.lantatia.apsfl.response;

public class AdNetItemResponse {
    private int assetId;
    private String detailServiceAdURL;
    private String detailServiceAdName;
    private String imagePath;
    private int durationinseconds;
    private String imagename;
    private boolean isDefault;

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getDurationinseconds() {
        return durationinseconds;
    }

    public void setDurationinseconds(int durationinseconds) {
        this.durationinseconds = durationinseconds;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public String getDetailServiceAdName() {
        return detailServiceAdName;
    }

    public void setDetailServiceAdName(String detailServiceAdName) {
        this.detailServiceAdName = detailServiceAdName;
    }

    public String getDetailServiceAdURL() {
        return detailServiceAdURL;
    }

    public void setDetailServiceAdURL(String detailServiceAdURL) {
        this.detailServiceAdURL = detailServiceAdURL;
    }

    /**
     * Sets the URL to an empty string, the asset id to -1, the duration to 0 and the default flag
     * to false. The image path, image name and ad name keep whatever values they already had.
     */
    public void setDefaultValues() {
        setDetailServiceAdURL("");
        setAssetId(-1);
        setDurationinseconds(0);
        setIsDefault(false);
    }
}
