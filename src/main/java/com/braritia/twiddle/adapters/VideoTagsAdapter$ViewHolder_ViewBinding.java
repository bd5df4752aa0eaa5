/*
 * Fills VideoTagsAdapter.ViewHolder from its row layout: the constructor finds the loading layout,
 * post list, tag title and tag description by id, casts each to its field's type and assigns it,
 * and the required-view lookup fails if one is missing or of another type. unbind changes nothing,
 * so the fields keep their views.
 */
package com.braritia.twiddle.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class VideoTagsAdapter$ViewHolder_ViewBinding implements Unbinder {
    public VideoTagsAdapter$ViewHolder_ViewBinding(final VideoTagsAdapter.ViewHolder target,
                                                    View source) {
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingView'", LoadingView.class);
        target.postList = Utils.findRequiredViewAsType(source, R.id.post_list, "field 'postList'", RecyclerView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tag_title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.tag_description, "field 'description'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
