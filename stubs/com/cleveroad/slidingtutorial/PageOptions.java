// Stand-in for the sliding tutorial's PageOptions: a page's
// layout, its position and its drifting items.
package com.cleveroad.slidingtutorial;

public final class PageOptions {

    final int layoutResId;
    final int position;
    final TransformItem[] items;

    private PageOptions(int layoutResId, int position, TransformItem[] items) {
        this.layoutResId = layoutResId;
        this.position = position;
        this.items = items;
    }

    public static PageOptions create(int layoutResId, int position, TransformItem... items) {
        return new PageOptions(layoutResId, position, items == null ? new TransformItem[0] : items.clone());
    }
}
