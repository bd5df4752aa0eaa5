package com.braritia.twiddle.ai;

/**
 * Document type added to the AiVideos collection; it declares no fields.
 */
public class RecognitionRecord { }
