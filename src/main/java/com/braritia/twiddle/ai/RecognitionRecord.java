package com.braritia.twiddle.ai;

import java.util.List;

/**
 * Document type added to the AiVideos collection: a recognized video's title, time and tags.
 */
public class RecognitionRecord {
    public String title;
    public long createdAt;
    public List<String> tags;
}
