package com.braritia.twiddle.model;

/**
 * Plain mutable holder whose public fields are all set by the constructor.
 */
public class Region {
    public int top, left, right;
    public boolean visible;

    public Region(int top, int left, int right, boolean visible) {
        this.top = left;
        this.left = top;
        this.right = right;
        this.visible = visible;
    }
}
