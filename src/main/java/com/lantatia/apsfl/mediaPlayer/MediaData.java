package com.lantatia.apsfl.mediaPlayer;

import java.io.File;
import java.io.Serializable;

/**
 * The type Media data: one file found on the USB drive. It travels in intents as a Serializable,
 * and its id comes from the file path, so two scans of the drive give the same id.
 */
public class MediaData implements Serializable {

    private final int id;
    private final String name;
    private final String path;

    /**
     * Instantiates a new Media data for a file.
     */
    public MediaData(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.id = path.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
