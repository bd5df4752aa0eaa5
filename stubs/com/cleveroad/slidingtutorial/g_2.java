// Stand-in for the sliding tutorial's PageOptions (called as com.cleveroad.slidingtutorial.g_2): a page's
// layout, its position and its drifting items.
package com.cleveroad.slidingtutorial;

public final class g_2 {

    final int layoutResId;
    final int position;
    final q[] items;

    private g_2(int layoutResId, int position, q[] items) {
        this.layoutResId = layoutResId;
        this.position = position;
        this.items = items;
    }

    public static g_2 a(int layoutResId, int position, q... items) {
        return new g_2(layoutResId, position, items == null ? new q[0] : items.clone());
    }
}
