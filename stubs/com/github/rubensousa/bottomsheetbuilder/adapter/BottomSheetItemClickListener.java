// Stand-in for BottomSheetBuilder's item click listener (adapter.BottomSheetItemClickListener):
// told which menu item was tapped.
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
