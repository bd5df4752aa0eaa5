/*
 * Configuration for a classification model that can turn itself into a TFLiteModel descriptor.
 */
package com.braritia.twiddle.model;

public class ModelConfig {
    public String model;
    private String local;
    public String name;
    public String label;
    public String thumbnail;
    public String soundUrl;

    public ModelConfig() {}

    /**
     * The label list always holds "Neutral" first and the configured label second. model becomes
     * the descriptor's name, and the private local field becomes its asset.
     */
    public TFLiteModel getTFLiteModel() {
        TFLiteModel tfLiteModel = new TFLiteModel();
        tfLiteModel.labels = com.google.common.collect.Lists.newArrayList(new String[]{"Neutral", label});
        tfLiteModel.name = model;
        tfLiteModel.asset = local;

        return tfLiteModel;
    }

    public ModelConfig(String model, String local, String label) {
        this.model = model;
        this.local = local;
        this.label = label;
    }
}
