/*
 * Holds the headline, body and media views of a native ad row; ButterKnife fills them through
 * AdRecyclerHolder_ViewBinding when the holder is built.
 */
package com.braritia.twiddle.advertising;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.formats.MediaView;

public class AdRecyclerHolder extends RecyclerView.ViewHolder {

    public TextView headline;

    public TextView body;

    public MediaView image;

    public AdRecyclerHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
