package com.braritia.twiddle.model;

/**
 * Fluent builder where every setter returns this, so calls can be chained.
 */
public class StyleBuilder {
    public float alpha;

    public StyleBuilder() {

    }

    public StyleBuilder setColor(int color){
        return this;
    }

    public StyleBuilder setAlpha(float alpha){
        this.alpha = alpha;
        return this;
    }

    public StyleBuilder setLabel(String label){
        return this;
    }
}
