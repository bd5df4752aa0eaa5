/*
 * Draft post holding text, a hashtag count and a String-to-Boolean twiddles map; setText can be
 * chained.
 */
package com.braritia.twiddle.model;

import java.util.Map;

public class PostDraft{
    public String text;
    public Integer hashtagsCount;
    public Map<String, Boolean> twiddles;

    public PostDraft setText(String text) {
        this.text = text;
        return this;
    }
}
