/*
 * Holds one movie's data as a tree of mutable beans: the outer object carries id, name, flags,
 * counters and a resume offset, and points to nested beans for purchase properties, text metadata,
 * categories, images, playback and preview stream profiles and regional text. Every nested type is
 * a static Serializable class, so the tree can go through Java serialization if the elements of
 * genres and tags can too. The top-level fields carry Gson @SerializedName keys, while the list
 * fields and all nested bean fields take their keys from their field names. Getters return the
 * stored objects, and setters keep the caller's objects.
 */
package com.lantatia.apsfl.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * POJO of Movie Model
 */
public class Movie implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("property")
    private PropertyBean property;
    /**
     * The flags default to false; a JSON object that lacks one of these keys leaves it false, so a
     * missing value reads the same as a false one.
     */
    @SerializedName("isFavourite")
    private boolean isFavourite;
    @SerializedName("encrypted")
    private boolean encrypted;
    @SerializedName("isDownloadable")
    private boolean isDownloadable;
    @SerializedName("isRecommended")
    private boolean isRecommended;
    /**
     * An int of milliseconds, so the largest value it can hold is 2,147,483,647 ms, about 596
     * hours; a missing key leaves it at 0, the start.
     */
    @SerializedName("offsetInMillis")
    private int offsetInMillis;
    /**
     * Kept as free text; no set of allowed values is enforced here, and it stays null when absent.
     */
    @SerializedName("likeState")
    private String likeState;
    /**
     * These counts are plain ints that nothing here keeps in step with likeState; a missing key
     * leaves a count at 0.
     */
    @SerializedName("likeCount")
    private int likeCount;
    @SerializedName("dislikeCount")
    private int dislikeCount;
    @SerializedName("viewCount")
    private int viewCount;
    /**
     * Null when the JSON has no metaData object; callers must check before reading any of its
     * strings.
     */
    @SerializedName("metaData")
    private MetaDataBean metaData;
    /**
     * These lists carry no annotation, so their keys are the field names as written; each is null
     * until set or filled from JSON.
     */
    private ArrayList<CategoryIdBean> categoryId;
    private ArrayList<ImageBean> image;
    private ArrayList<PlaybackStreamProfileBean> playbackStreamProfile;
    /**
     * The element type is left open, so readers must check each element's type before casting, and
     * Java serialization of the movie fails if an element is not Serializable.
     */
    private ArrayList<?> genres;
    private ArrayList<?> tags;
    /**
     * Uses RegionalTextBeanX, a different type from CategoryIdBean.RegionalTextBean, even though
     * both hold the same three strings; items of one cannot go into a list typed for the other.
     */
    private ArrayList<RegionalTextBeanX> regionalText;
    /**
     * Preview profiles use their own bean type with List-typed url entries, separate from the
     * playback profiles above.
     */
    private ArrayList<PreviewStreamProfileBean> previewStreamProfile;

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

    public PropertyBean getProperty() {
        return property;
    }

    public void setProperty(PropertyBean property) {
        this.property = property;
    }

    public boolean isIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isIsDownloadable() {
        return isDownloadable;
    }

    public void setIsDownloadable(boolean isDownloadable) {
        this.isDownloadable = isDownloadable;
    }

    public boolean isIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public int getOffsetInMillis() {
        return offsetInMillis;
    }

    public void setOffsetInMillis(int offsetInMillis) {
        this.offsetInMillis = offsetInMillis;
    }

    public String getLikeState() {
        return likeState;
    }

    public void setLikeState(String likeState) {
        this.likeState = likeState;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public MetaDataBean getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaDataBean metaData) {
        this.metaData = metaData;
    }

    /**
     * Returns the stored ArrayList typed as List, while the setter still demands an ArrayList; the
     * returned object is the field itself, so changes to it change the movie.
     */
    public List<CategoryIdBean> getCategoryId() {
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

    public ArrayList<PlaybackStreamProfileBean> getPlaybackStreamProfile() {
        return playbackStreamProfile;
    }

    public void setPlaybackStreamProfile(ArrayList<PlaybackStreamProfileBean> playbackStreamProfile) {
        this.playbackStreamProfile = playbackStreamProfile;
    }

    public ArrayList<?> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<?> genres) {
        this.genres = genres;
    }

    public ArrayList<?> getTags() {
        return tags;
    }

    public void setTags(ArrayList<?> tags) {
        this.tags = tags;
    }

    public ArrayList<RegionalTextBeanX> getRegionalText() {
        return regionalText;
    }

    public void setRegionalText(ArrayList<RegionalTextBeanX> regionalText) {
        this.regionalText = regionalText;
    }

    public ArrayList<PreviewStreamProfileBean> getPreviewStreamProfile() {
        return previewStreamProfile;
    }

    public void setPreviewStreamProfile(ArrayList<PreviewStreamProfileBean> previewStreamProfile) {
        this.previewStreamProfile = previewStreamProfile;
    }

    /**
     * cost is an int with no unit stated here; a missing value reads 0, the same as a cost
     * explicitly set to 0.
     */
    public static class PropertyBean implements Serializable {
        private boolean isPurchase;
        private boolean isPurchaseRequired;
        private int cost;

        /**
         * The accessors add "is" in front of field names that already start with "is", so callers
         * must use the doubled form.
         */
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

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }
    }

    /**
     * All twelve values are kept as strings, including year, runtime and rating, so any arithmetic
     * or sorting on them needs parsing first; each is null when its key is absent.
     */
    public static class MetaDataBean implements Serializable {
        private String YEAROFRELEASE;
        private String SYNOPSIS;
        private String RELEASED;
        private String RUNTIME;
        private String RATING;
        private String CASTCREW;
        private String AWARDS;
        private String RATED;
        private String GENRES;
        private String TITLE;
        private String WRITTENBY;
        private String DIRECTORS;

        public String getYEAROFRELEASE() {
            return YEAROFRELEASE;
        }

        /**
         * Setters in this bean take a parameter named value rather than the field name, so the
         * assignment needs no this-qualification to tell them apart.
         */
        public void setYEAROFRELEASE(String value) {
            this.YEAROFRELEASE = value;
        }

        public String getSYNOPSIS() {
            return SYNOPSIS;
        }

        public void setSYNOPSIS(String value) {
            this.SYNOPSIS = value;
        }

        public String getRELEASED() {
            return RELEASED;
        }

        public void setRELEASED(String value) {
            this.RELEASED = value;
        }

        public String getRUNTIME() {
            return RUNTIME;
        }

        public void setRUNTIME(String value) {
            this.RUNTIME = value;
        }

        public String getRATING() {
            return RATING;
        }

        public void setRATING(String value) {
            this.RATING = value;
        }

        public String getCASTCREW() {
            return CASTCREW;
        }

        public void setCASTCREW(String value) {
            this.CASTCREW = value;
        }

        public String getAWARDS() {
            return AWARDS;
        }

        public void setAWARDS(String value) {
            this.AWARDS = value;
        }

        public String getRATED() {
            return RATED;
        }

        public void setRATED(String value) {
            this.RATED = value;
        }

        public String getGENRES() {
            return GENRES;
        }

        public void setGENRES(String value) {
            this.GENRES = value;
        }

        public String getTITLE() {
            return TITLE;
        }

        public void setTITLE(String value) {
            this.TITLE = value;
        }

        public String getWRITTENBY() {
            return WRITTENBY;
        }

        public void setWRITTENBY(String value) {
            this.WRITTENBY = value;
        }

        public String getDIRECTORS() {
            return DIRECTORS;
        }

        public void setDIRECTORS(String value) {
            this.DIRECTORS = value;
        }
    }

    /**
     * A category with an id, a name and regional text; its list is declared as List, so under Gson
     * it is filled with an ArrayList, while the outer list holding these beans is an ArrayList
     * field.
     */
    public static class CategoryIdBean implements Serializable {
        private int id;
        private String name;
        private List<RegionalTextBean> regionalText;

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

        public List<RegionalTextBean> getRegionalText() {
            return regionalText;
        }

        public void setRegionalText(List<RegionalTextBean> regionalText) {
            this.regionalText = regionalText;
        }

        /**
         * Same three string fields as RegionalTextBeanX, but a distinct type nested under the
         * category.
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
     * Nothing here orders profiles or url entries by priority; lists keep the order given to their
     * setter or found in the JSON.
     */
    public static class PlaybackStreamProfileBean implements Serializable {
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
         * Structurally the same as UrltypeBeanX below, but a separate type, so url entries cannot
         * be moved between playback and preview profiles without copying fields.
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
     * The movie-level regional text entry; every field is null until set.
     */
    public static class RegionalTextBeanX implements Serializable {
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

    /**
     * Matches PlaybackStreamProfileBean field for field except that its url list is declared as
     * List instead of ArrayList.
     */
    public static class PreviewStreamProfileBean implements Serializable {
        private int priority;
        private String name;
        private List<UrltypeBeanX> urltype;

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

        public List<UrltypeBeanX> getUrltype() {
            return urltype;
        }

        public void setUrltype(List<UrltypeBeanX> urltype) {
            this.urltype = urltype;
        }

        /**
         * The url entry for preview profiles; its priority is separate from the profile's own
         * priority and is not compared here.
         */
        public static class UrltypeBeanX implements Serializable {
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
}
