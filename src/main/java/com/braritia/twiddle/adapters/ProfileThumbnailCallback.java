/*
 * Loads the first post's thumbnail into a notification row once the twiddle lookup returns. It
 * keeps the position the row was bound at and the holder, and hands both to
 * ThumbnailRequestListener, which does the actual display.
 */
package com.braritia.twiddle.adapters;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Twiddle2;

import java.util.List;

class ProfileThumbnailCallback extends DataCallback<List<Twiddle2>> {
    final NotificationsAdapter adapter;
    final int position;
    final NotificationsAdapter.NotificationHolder holder;

    ProfileThumbnailCallback(NotificationsAdapter adapter, int position, NotificationsAdapter.NotificationHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onDataAvailable(List<Twiddle2> data) {
        // An empty result leaves the post image hidden, as the bind left it.
        if (data.isEmpty()) {
            return;
        }

        if (position != holder.getAdapterPosition()) {
            // the holder has been rebound to another item meanwhile
            return;
        }
        // Only the first item is used; RoundedCorners takes its radius in pixels.
        RequestBuilder<Drawable> requestBuilder =
                Glide.with(adapter.activity.getApplicationContext())
                        .load(data.get(0).thumbnailUrl)
                        .apply(new RequestOptions().centerCrop().transform(new RoundedCorners(8)));
        requestBuilder.listener(new ThumbnailRequestListener(this));
        requestBuilder.into(holder.postImage);
    }
}
