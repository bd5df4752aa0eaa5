// Stand-in for IndicatorSeekBar's OnSeekChangeListener: told of the user's changes (onSeeking) and of
// the start (a) and stop (b) of a touch.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
