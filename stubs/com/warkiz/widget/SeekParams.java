// Stand-in for IndicatorSeekBar's SeekParams: what a change of the seek bar reports.
package com.warkiz.widget;

public class SeekParams {

    /** The new progress. */
    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
