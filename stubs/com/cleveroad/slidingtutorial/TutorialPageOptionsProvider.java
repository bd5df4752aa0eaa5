// Stand-in for the sliding tutorial's TutorialPageOptionsProvider (called as
// com.cleveroad.slidingtutorial.t): gives the options of the page at a position.
package com.cleveroad.slidingtutorial;

public interface TutorialPageOptionsProvider {
    PageOptions provide(int position);
}
