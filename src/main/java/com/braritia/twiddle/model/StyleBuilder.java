/*
 * A fluent builder in which each setter returns the same instance so calls can chain, and setSpeed
 * stores its value in speed.
 */
package com.braritia.twiddle.model;

public class StyleBuilder {
    public float speed;

    public StyleBuilder() {

    }

    public StyleBuilder setIcon(int iconRes){
        return this;
    }

    public StyleBuilder setSpeed(float speed){
        this.speed = speed;
        return this;
    }

    public StyleBuilder setLabel(String label){
        return this;
    }
}
