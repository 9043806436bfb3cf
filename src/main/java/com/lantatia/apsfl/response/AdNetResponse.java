package com.lantatia.apsfl.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Ad net response: the ad server's slots, parsed with Gson from {"slot":[...]}.
 */
public class AdNetResponse {

    private List<SlotBean> slot;

    public List<SlotBean> getSlot() {
        return slot;
    }

    /**
     * The type Slot bean: one named ad slot and its images.
     */
    public static class SlotBean {
        private String name;
        private ArrayList<AdNetItemResponse> imagedetails;

        public String getName() {
            return name;
        }

        public ArrayList<AdNetItemResponse> getImagedetails() {
            return imagedetails;
        }
    }
}
