// Stand-in for the sliding tutorial's TransformItem (called as com.cleveroad.slidingtutorial.q): a view of
// a page (by id) that drifts by `shift` times the slide distance, in the given direction, while the
// pages slide.
package com.cleveroad.slidingtutorial;

public final class q {

    final int viewId;
    final a_2 direction;
    final float shift;

    private q(int viewId, a_2 direction, float shift) {
        this.viewId = viewId;
        this.direction = direction;
        this.shift = shift;
    }

    public static q a(int viewId, a_2 direction, float shift) {
        return new q(viewId, direction, shift);
    }
}
