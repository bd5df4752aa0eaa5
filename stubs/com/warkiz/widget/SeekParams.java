// Stand-in for IndicatorSeekBar's SeekParams: what a change of the seek bar reports (a = the progress).
package com.warkiz.widget;

public class SeekParams {

    /** The new progress. */
    public final int a;

    SeekParams(int progress) {
        a = progress;
    }
}
