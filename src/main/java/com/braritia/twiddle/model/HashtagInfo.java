/*
 * Public-field record of a hashtag, with a hidden flag that defaults to false and a nullable video
 * count.
 */
package com.braritia.twiddle.model;

public class HashtagInfo {
    public String tag;
    public boolean isHidden = false;

    public Long videoCount;
}
