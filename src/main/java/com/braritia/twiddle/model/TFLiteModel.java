/*
 * Descriptor naming a model, its asset and its ordered output labels.
 */
package com.braritia.twiddle.model;

import java.util.List;

public class TFLiteModel {
    public String name;
    public String asset;
    public List<String> labels;
}
