/*
 * Holds one channel's data as a tree of plain mutable beans: the outer object carries ids,
 * numbers, flags and text, and points to nested beans for property flags, metadata, categories,
 * images, stream profiles and regional text. Every nested type is a static class that implements
 * Serializable, so the whole tree can go through Java serialization as long as the elements of
 * audioPid can too. Getters hand back the stored objects themselves and setters keep the caller's
 * object, so a list changed through either side is changed for both. No field has an initialiser,
 * so every list and bean stays null until its setter runs.
 */
package com.lantatia.apsfl.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Channel Model
 */

public class Channel implements Serializable {

    /**
     * Reads the int field declared below; on a fresh instance it returns 0, the same as an id of 0
     * that was set explicitly.
     */
    public int getServiceassetid() {
        return serviceassetid;
    }

    public void setServiceassetid(int serviceassetid) {
        this.serviceassetid = serviceassetid;
    }

    private int serviceassetid;
    private int networkid;
    private int transportid;
    /**
     * Kept as a String, unlike the int ids beside it, so values compare as text: "07" and "7" are
     * different values here.
     */
    private String lcn;
    /**
     * Also a String, and nothing in this class ties it to lcn; the two can hold different values.
     */
    private String channelNo;
    private int videopid;
    private String name;
    private String language;
    /**
     * Both flags default to false, so a channel that was never set reads as unencrypted and not in
     * maintenance.
     */
    private boolean encrypted;
    private boolean channelInMaintenance;
    private PropertyBean property;
    private MetaDataBean metaData;
    private ArrayList<CategoryIdBean> categoryId;
    private ArrayList<ImageBean> image;
    private ArrayList<StreamProfileBean> streamProfile;
    /**
     * The element type is left open, so readers must check each element's type before casting;
     * Java serialization of the channel succeeds only if every element here is itself
     * Serializable.
     */
    private ArrayList<?> audioPid;
    /**
     * Inside this class the simple name RegionalText resolves to the nested Channel.RegionalText
     * below, not to the top-level RegionalText class in the same package.
     */
    private ArrayList<RegionalText> regionalText;

    public int getNetworkid() {
        return networkid;
    }

    public void setNetworkid(int networkid) {
        this.networkid = networkid;
    }

    public int getTransportid() {
        return transportid;
    }

    public void setTransportid(int transportid) {
        this.transportid = transportid;
    }

    public String getLcn() {
        return lcn;
    }

    public void setLcn(String lcn) {
        this.lcn = lcn;
    }

    public int getVideopid() {
        return videopid;
    }

    public void setVideopid(int videopid) {
        this.videopid = videopid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isChannelInMaintenance() {
        return channelInMaintenance;
    }

    public void setChannelInMaintenance(boolean channelInMaintenance) {
        this.channelInMaintenance = channelInMaintenance;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public PropertyBean getProperty() {
        return property;
    }

    public void setProperty(PropertyBean property) {
        this.property = property;
    }

    public MetaDataBean getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaDataBean metaData) {
        this.metaData = metaData;
    }

    public ArrayList<CategoryIdBean> getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(ArrayList<CategoryIdBean> categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<ImageBean> getImage() {
        return image;
    }

    public void setImage(ArrayList<ImageBean> image) {
        this.image = image;
    }

    public ArrayList<StreamProfileBean> getStreamProfile() {
        return streamProfile;
    }

    public void setStreamProfile(ArrayList<StreamProfileBean> streamProfile) {
        this.streamProfile = streamProfile;
    }

    public ArrayList<?> getAudioPid() {
        return audioPid;
    }

    public void setAudioPid(ArrayList<?> audioPid) {
        this.audioPid = audioPid;
    }

    /**
     * The fully qualified name is the same nested type as the field; a list built by the top-level
     * RegionalText.fromJsonArray or fromString has a different element type and cannot be passed
     * to the setter without converting each item.
     */
    public ArrayList<com.lantatia.apsfl.response.Channel.RegionalText> getRegionalText() {
        return regionalText;
    }

    public void setRegionalText(ArrayList<com.lantatia.apsfl.response.Channel.RegionalText> regionalText) {
        this.regionalText = regionalText;
    }

    /**
     * Flags and a group id for the channel; the booleans read false and favouritegroupid reads 0
     * until set.
     */
    public static class PropertyBean implements Serializable {

        private boolean isPinEnable;
        private int favouritegroupid;
        private boolean isPurchase;
        private boolean isPurchaseRequired;

        /**
         * The accessor names add "is" in front of a field that already starts with "is", so code
         * calling these must use the doubled form.
         */
        public boolean isIsPinEnable() {
            return isPinEnable;
        }

        public void setIsPinEnable(boolean isPinEnable) {
            this.isPinEnable = isPinEnable;
        }

        public int getFavouritegroupid() {
            return favouritegroupid;
        }

        public void setFavouritegroupid(int favouritegroupid) {
            this.favouritegroupid = favouritegroupid;
        }

        public boolean isIsPurchase() {
            return isPurchase;
        }

        public void setIsPurchase(boolean isPurchase) {
            this.isPurchase = isPurchase;
        }

        public boolean isIsPurchaseRequired() {
            return isPurchaseRequired;
        }

        public void setIsPurchaseRequired(boolean isPurchaseRequired) {
            this.isPurchaseRequired = isPurchaseRequired;
        }
    }

    /**
     * Field names are all upper case and are used as they stand by the accessors; both values are
     * free text and null until set.
     */
    public static class MetaDataBean implements Serializable {

        private String SYNOPSIS;
        private String RATING;

        public String getSYNOPSIS() {
            return SYNOPSIS;
        }

        public void setSYNOPSIS(String value) {
            this.SYNOPSIS = value;
        }

        public String getRATING() {
            return RATING;
        }

        public void setRATING(String value) {
            this.RATING = value;
        }
    }

    /**
     * A category entry holding an id, a name and its own list of regional text.
     */
    public static class CategoryIdBean implements Serializable {

        private int id;
        private String name;
        private ArrayList<RegionalTextBean> regionalText;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<RegionalTextBean> getRegionalText() {
            return regionalText;
        }

        public void setRegionalText(ArrayList<RegionalTextBean> regionalText) {
            this.regionalText = regionalText;
        }

        /**
         * Has the same three fields as Channel.RegionalText but is a separate type, so items of
         * one cannot be put into a list typed for the other.
         */
        public static class RegionalTextBean implements Serializable {

            private String languageCode;
            private String refType;
            private String refTypeValue;

            public String getLanguageCode() {
                return languageCode;
            }

            public void setLanguageCode(String languageCode) {
                this.languageCode = languageCode;
            }

            public String getRefType() {
                return refType;
            }

            public void setRefType(String refType) {
                this.refType = refType;
            }

            public String getRefTypeValue() {
                return refTypeValue;
            }

            public void setRefTypeValue(String refTypeValue) {
                this.refTypeValue = refTypeValue;
            }
        }
    }

    /**
     * Pairs a name with a url string; neither is checked, so either may be null or empty.
     */
    public static class ImageBean implements Serializable {

        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Nothing in this class orders profiles by priority; the list keeps whatever order its setter
     * was given.
     */
    public static class StreamProfileBean implements Serializable {

        private int priority;
        private String name;
        private ArrayList<UrltypeBean> urltype;

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<UrltypeBean> getUrltype() {
            return urltype;
        }

        public void setUrltype(ArrayList<UrltypeBean> urltype) {
            this.urltype = urltype;
        }

        /**
         * Each url entry has its own priority next to the profile's priority; neither value is
         * compared or sorted anywhere in this file.
         */
        public static class UrltypeBean implements Serializable {

            private int priority;
            private String name;
            private String value;
            private String deviceType;

            public int getPriority() {
                return priority;
            }

            public void setPriority(int priority) {
                this.priority = priority;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }
        }
    }

    /**
     * The Serializable counterpart of the top-level RegionalText, with the same three string
     * fields, used for the channel's own regionalText list.
     */
    public static class RegionalText implements Serializable {

        private String languageCode;

        private String refType;

        private String refTypeValue;

        public String getLanguageCode() {
            return languageCode;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public String getRefType() {
            return refType;
        }

        public void setRefType(String refType) {
            this.refType = refType;
        }

        public String getRefTypeValue() {
            return refTypeValue;
        }

        public void setRefTypeValue(String refTypeValue) {
            this.refTypeValue = refTypeValue;
        }
    }
}
