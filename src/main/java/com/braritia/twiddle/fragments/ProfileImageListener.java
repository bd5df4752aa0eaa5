/*
 * Glide listener that sets a loaded profile photo on HomeFragment only while the page it was
 * requested for is still on screen.
 */
package com.braritia.twiddle.fragments;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ProfileImageListener implements RequestListener<Drawable> {
	
	final UserProfileCallback callback;		
	
	ProfileImageListener(UserProfileCallback callback) {			
		this.callback = callback;
	}
	
	@Override
	public boolean onResourceReady(Drawable resource,
            Object model, Target<Drawable> target,
            DataSource dataSource,
            boolean isFirstResource) {
		
		// Returning true tells Glide the image is handled, so a stale one is not put on the view.
		if(callback.position != callback.fragment.position)
			return true;
		
		callback.fragment.profilePhoto.setImageDrawable(resource);
		return true;
	}
	
	@Override
	public boolean onLoadFailed(GlideException e, Object model,
            Target<Drawable> target, boolean isFirstResource) {			
		// False lets Glide show its error drawable as usual.
		return false;
	}
}
