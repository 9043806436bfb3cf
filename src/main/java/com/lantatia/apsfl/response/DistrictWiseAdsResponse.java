/*
 * Holds a default video id and a list of per-district entries, each pairing an int district id
 * with a video id. Nothing here looks up a district or falls back to the default, so that choice
 * is left to callers.
 */
package com.lantatia.apsfl.response;

import java.io.Serializable;
import java.util.List;

/**
 * POJO of districtwiseAds Model
 */
public class DistrictWiseAdsResponse implements Serializable {

    private String defaultVideoId;
    private List<DistrictListBean> districtList;

    public String getDefaultVideoId() {
        return defaultVideoId;
    }

    public void setDefaultVideoId(String defaultVideoId) {
        this.defaultVideoId = defaultVideoId;
    }

    public List<DistrictListBean> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictListBean> districtList) {
        this.districtList = districtList;
    }

    public static class DistrictListBean implements Serializable {
        /**
         * An int, so a district entry that was never set reads 0 rather than null.
         */
        private int districtId;
        private String videoId;

        public int getDistrictId() {
            return districtId;
        }

        public void setDistrictId(int districtId) {
            this.districtId = districtId;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }
}
