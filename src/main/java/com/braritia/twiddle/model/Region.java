package com.braritia.twiddle.model;

/**
 * A recording mode: its id, its label and icon resources, and whether a recorded clip goes
 * straight to processing. All fields are set by the constructor.
 */
public class Region {
    public int labelRes, id, iconRes;
    public boolean singleClip;

    public Region(int id, int labelRes, int iconRes, boolean singleClip) {
        this.labelRes = labelRes;
        this.id = id;
        this.iconRes = iconRes;
        this.singleClip = singleClip;
    }
}
