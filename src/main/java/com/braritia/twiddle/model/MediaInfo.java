package com.braritia.twiddle.model;

import java.io.File;
import java.io.Serializable;

/**
 * Holds a media file together with optional size hints.
 */

public class MediaInfo implements Serializable {
    public File file;

    /**
     * Each hint is a boxed Integer, so it may be null when the value is unknown.
     */
    public Integer widthHint;

    public Integer heightHint;

    public Integer sizeHint;
}
