package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Collapses the row to zero height instead of removing it, so the adapter's item count never
     * changes. Width is -1 (match parent); height is -2 (wrap content) when shown and 0 when
     * hidden.
     */
    public void setProgressVisible(boolean progressVisible) {
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(-1, progressVisible ? -2 : 0);
        itemView.setLayoutParams(params);
    }
}
