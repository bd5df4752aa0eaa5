/*
 * Sets its own height to fit every row whenever the item count changes, and checks for a change on
 * each draw.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class WrapContentListView extends ListView {

  private ViewGroup.LayoutParams layoutParams;
  private int lastCount = 0;

  public WrapContentListView(Context context) {
    super(context);
  }

  public WrapContentListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WrapContentListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void adjustHeight() {
    if (getCount() != lastCount) {
      if (getCount() > 0 && getChildAt(0) != null) {
        int childHeight = getChildAt(0).getHeight();
        lastCount = getCount();
        layoutParams = getLayoutParams();
        // Treats every row as being as tall as the first: 5 rows of 100 px with 2 px dividers give
        // 509 px, counting the extra 1 px.
        layoutParams.height = lastCount * childHeight + getDividerHeight() * (getCount() - 1) + 1;
      } else {
        // lastCount is not updated here, so while the list is empty the zero height is set again
        // on each draw.
        layoutParams = getLayoutParams();
        layoutParams.height = 0;
      }

      setLayoutParams(layoutParams);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    adjustHeight();

    super.onDraw(canvas);
  }

}
