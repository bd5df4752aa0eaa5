package com.braritia.twiddle.model;

import java.io.File;
import java.io.Serializable;

/**
 * Holds a video clip together with its full length and the chosen range, all in ms.
 */

public class MediaInfo implements Serializable {
    public File file;

    /**
     * Each time is a boxed Integer, so it may be null when the value is unknown.
     */
    public Integer duration;

    public Integer start;

    public Integer end;
}
