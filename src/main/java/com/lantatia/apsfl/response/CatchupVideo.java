/*
 * Gson-mapped model of one catch-up programme. Each field is filled from the JSON key named in its
 * SerializedName annotation, so renaming a Java field keeps the mapping, but changing an
 * annotation string breaks it. It carries the programme id, name, image URL, two playback URLs,
 * credits, synopsis, episode number, broadcast language, and start and end times. Being
 * Serializable, an instance can be written whole with Java serialization.
 */
package com.lantatia.apsfl.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The serialization id is computed from the class structure, so adding or removing fields changes
 * it and copies serialized earlier no longer load.
 */
public class CatchupVideo implements Serializable {
    /**
     * Gson sets this from the JSON key; when the key is missing the field keeps its default of 0.
     */
    @SerializedName("channelprogramid")
    private int channelprogramid;

    @SerializedName("imageurl")
    private String imageurl;

    @SerializedName("name")
    private String name;

    @SerializedName("playbackurl")
    private String playbackurl;

    /**
     * Second playback URL, read from its own key and left null when the JSON lacks it.
     */
    @SerializedName("playbackurl2")
    private String playbackurl2;

    @SerializedName("actors")
    private String actors;
    @SerializedName("directors")
    private String directors;
    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("producers")
    private String producers;
    /**
     * Held as a String, so no numeric parsing or range check happens here.
     */
    @SerializedName("episodeNumber")
    private String episodeNumber;
    @SerializedName("broadcastLanguage")
    private String broadcastLanguage;

    /**
     * Start and end times are longs taken straight from the JSON with no conversion, and nothing
     * here checks that endtime comes after starttime.
     */
    @SerializedName("starttime")
    private long starttime;

    @SerializedName("endtime")
    private long endtime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChannelprogramid() {
        return channelprogramid;
    }

    public void setChannelprogramid(int channelprogramid) {
        this.channelprogramid = channelprogramid;
    }


    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getPlaybackurl() {
        return playbackurl;
    }

    public void setPlaybackurl(String playbackurl) {
        this.playbackurl = playbackurl;
    }

    public String getPlaybackurl2() {
        return playbackurl2;
    }

    public void setPlaybackurl2(String playbackurl2) {
        this.playbackurl2 = playbackurl2;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getProducers() {
        return producers;
    }

    public void setProducers(String producers) {
        this.producers = producers;
    }

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getBroadcastLanguage() {
        return broadcastLanguage;
    }

    public void setBroadcastLanguage(String broadcastLanguage) {
        this.broadcastLanguage = broadcastLanguage;
    }
}
