// Stand-in for the sliding tutorial's OnTutorialPageChangeListener: told the position of the page that
// has become current (-1 for the empty page past the last one, when the tutorial removes itself).
package com.cleveroad.slidingtutorial;

public interface OnTutorialPageChangeListener {
    void onPageChanged(int position);
}
