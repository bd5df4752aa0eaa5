// Stand-in for the sliding tutorial's TutorialPageOptionsProvider: gives the
// options of the page at a position.
package com.cleveroad.slidingtutorial;

public interface TutorialPageOptionsProvider {
    PageOptions provide(int position);
}
