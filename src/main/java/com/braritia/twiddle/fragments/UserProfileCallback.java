/*
 * Fills HomeFragment's poster area once a post's author is loaded: username, circle-cropped photo
 * through Glide, then the follow-button state. It keeps the page index it was made for, drops
 * replies once the fragment's position differs, and passes itself to ProfileImageListener and
 * FollowStatusCallback so they can make the same check.
 */
package com.braritia.twiddle.fragments;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.model.User;

class UserProfileCallback extends DataCallback<User> {
	
	final int position;
	final Twiddle2 post;
	final HomeFragment fragment;
	
	UserProfileCallback(HomeFragment fragment, int position, Twiddle2 post) {
		this.fragment = fragment;
		this.position = position;
		this.post = post;
	}

	@Override
	public void onDataAvailable(User result) {
		
		if(result == null || fragment.getContext() == null) //fragment is no longer attached to a context
			return;
		
		if(position != fragment.position)
			return;
		
		fragment.profileName.setText(result.username);
		
		// The default circle is shown while loading and on failure.
		RequestOptions options = new RequestOptions()
				.transform(new CircleCrop())
				.placeholder(R.drawable.default_profile_circle)
				.error(R.drawable.default_profile_circle);
		
		RequestBuilder<Drawable> request = Glide.with(fragment.getContext())
				.load(result.getProfilePhotoSmall())
				.apply(options);
		
		request.listener(new ProfileImageListener(this));
		request.into(fragment.profilePhoto);
		
		// Anonymous users get the container and button at once; for the user's own post neither
		// branch runs, so the container stays hidden as showPost left it.
		if(TwiddleApp.isAnonymous()) {
			
			fragment.profilePhotoContaienr.setVisibility(View.VISIBLE);
			fragment.followBtn.setVisibility(View.VISIBLE);
			
		} else if(!post.postedById.equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {			
			DatabaseUtilities.isFollowing(post.postedById,
					new FollowStatusCallback(this));
		}
	}
}
