// Stand-in for Android-SpinKit's SpinKitView: an indeterminate ProgressBar (the platform spinner) whose
// colour can be set.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Colour of the spinner. */
    public void setColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
