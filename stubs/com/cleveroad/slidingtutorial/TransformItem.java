// Stand-in for the sliding tutorial's TransformItem: a view of
// a page (by id) that drifts by `shift` times the slide distance, in the given direction, while the
// pages slide.
package com.cleveroad.slidingtutorial;

public final class TransformItem {

    final int viewId;
    final Direction direction;
    final float shift;

    private TransformItem(int viewId, Direction direction, float shift) {
        this.viewId = viewId;
        this.direction = direction;
        this.shift = shift;
    }

    public static TransformItem create(int viewId, Direction direction, float shift) {
        return new TransformItem(viewId, direction, shift);
    }
}
