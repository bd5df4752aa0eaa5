// Stand-in for the sliding tutorial's Direction: which way a
// page's item drifts while the pages slide.
package com.cleveroad.slidingtutorial;

public enum Direction {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
