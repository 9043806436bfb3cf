/*
 * Holds the fields of one recording or booking as plain mutable properties and gives it an
 * identity made of only the event id and the service id. equals and hashCode use the same two
 * fields, so two instances with the same pair count as one event even when their name, times,
 * state or file differ. toString prints every field except the description.
 */
package com.lantatia.apsfl.db;

import java.util.Date;
import java.util.Objects;

/**
 * The type Record event: one PVR booking or recording (a row of DBHandler's table). Two events
 * are equal when they have the same event id and service id, the key the PVR list and
 * DBHandler.updateRecord look events up by.
 */
public class RecordEvent {

    private String eventName;
    private String serviceName;
    private String serviceId;
    private String eventId;
    private String eventDescription;
    /**
     * The Date objects are stored and returned by reference, so changing a Date obtained from a
     * getter changes this event too.
     */
    private Date startTime;
    private Date endTime;
    private int state;
    private String size;
    private String filePath;
    private String url;
    private long duration;
    private boolean encrypted;
    private int eventIndex;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public void setEventIndex(int eventIndex) {
        this.eventIndex = eventIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null, and lets an instance of a subclass equal a
        // RecordEvent with the same ids.
        if (!(o instanceof RecordEvent)) {
            return false;
        }
        RecordEvent other = (RecordEvent) o;
        // Objects.equals treats two null ids as a match, so two events with neither id set are
        // equal to each other.
        return Objects.equals(eventId, other.eventId) && Objects.equals(serviceId, other.serviceId);
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal events share a hash; changing
        // eventId or serviceId of an event already held in a HashSet or as a HashMap key leaves it
        // filed under its old hash, where lookups no longer find it.
        return Objects.hash(eventId, serviceId);
    }

    @Override
    public String toString() {
        // eventDescription is not printed; the Dates print through Date.toString.
        return "RecordEvent{eventName=" + eventName + ", serviceName=" + serviceName + ", serviceId=" + serviceId
                + ", eventId=" + eventId + ", startTime=" + startTime + ", endTime=" + endTime + ", state=" + state
                + ", size=" + size + ", filePath=" + filePath + ", url=" + url + ", duration=" + duration
                + ", encrypted=" + encrypted + ", eventIndex=" + eventIndex + "}";
    }
}
