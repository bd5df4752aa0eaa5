/*
 * Applies a follow-status reply to HomeFragment's poster area unless the user has since paged
 * away; a reply shows the follow button only when not already following, a failure shows it
 * anyway, and both reveal the photo container.
 */
package com.braritia.twiddle.fragments;

import android.view.View;

import com.braritia.twiddle.backend.DataCallback;

class FollowStatusCallback extends DataCallback<Boolean> {
	
	final UserProfileCallback callback;

	FollowStatusCallback(UserProfileCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onDataAvailable(Boolean result) {
		
		if(callback.position != callback.fragment.position)
			return;
		
		callback.fragment.followBtn.setVisibility(result ? View.GONE : View.VISIBLE);
		
		callback.fragment.profilePhotoContaienr.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDataError(String errorMessage) {			
		if(callback.position != callback.fragment.position)
			return;
		
		callback.fragment.followBtn.setVisibility(View.VISIBLE);			
		callback.fragment.profilePhotoContaienr.setVisibility(View.VISIBLE);
	}
}
