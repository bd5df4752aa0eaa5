/*
 * Jackson model, ignoring unknown fields, that pairs preference strings with a list of ambient
 * profiles.
 */
package com.braritia.twiddle.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommendations{
    public List<String> preferences;
    public List<AmbientProfile> recommendations;
}
