// Stand-in for BottomSheetBuilder's item click listener (adapter.BottomSheetItemClickListener, called as
// c.d.b.a.j.f_2): told which menu item was tapped.
package c.d.b.a.j;

import android.view.MenuItem;

public interface f_2 {
    void a(MenuItem item);
}
