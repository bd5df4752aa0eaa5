/*
 * Shows a notification's post thumbnail once Glide has decoded it, but only if the row still shows
 * the position captured in ProfileThumbnailCallback.
 */
package com.braritia.twiddle.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ThumbnailRequestListener implements RequestListener<Drawable> {
    final ProfileThumbnailCallback callback;

    ThumbnailRequestListener(ProfileThumbnailCallback profileThumbnailCallback) {
        callback = profileThumbnailCallback;
    }


    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        if (callback.position != callback.holder.getAdapterPosition()) {
            // Returning true tells Glide the resource is handled, so a row that now shows another
            // item gets nothing.
            return true;
        }
        // Set here by hand because returning true skips Glide's own target update; visibility
        // turns on from the hidden state the bind left.
        callback.holder.postImage.setImageDrawable(resource);
        callback.holder.postImage.setVisibility(View.VISIBLE);
        return true;
    }
}
