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
     * changes. Width matches the parent; height wraps the content when shown and is 0 when
     * hidden.
     */
    public void setProgressVisible(boolean progressVisible) {
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressVisible ? FrameLayout.LayoutParams.WRAP_CONTENT : 0);
        itemView.setLayoutParams(params);
    }
}
