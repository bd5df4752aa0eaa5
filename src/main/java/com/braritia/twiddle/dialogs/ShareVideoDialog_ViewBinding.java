/*
 * Connects the share sheet's layout to ShareVideoDialog. It stores four views in the dialog's
 * fields and wires each button to the matching method. ButterKnife.bind in setupDialog creates it.
 * findRequiredView throws when an id is missing from the inflated layout, and its message names
 * the field or method involved. Every click goes through DebouncingOnClickListener, which ignores
 * a click that comes too soon after another.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hendraanggrian.widget.SocialAutoCompleteTextView;
import com.braritia.twiddle.R;

public class ShareVideoDialog_ViewBinding implements Unbinder {

	public ShareVideoDialog_ViewBinding(final ShareVideoDialog target, View source) {
		target.postLayout = Utils.findRequiredView(source, R.id.post_layout, "field 'postLayout'");
		target.shareLayout = Utils.findRequiredView(source, R.id.share_layout, "field 'shareLayout'");
		target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", SocialAutoCompleteTextView.class);
		View view;
		// Publish is both kept as a field, so setupDialog can hide it, and wired to
		// openPublishDialog.
		view = Utils.findRequiredView(source, R.id.publish, "field 'publish' and method 'openPublishDialog'");
		target.publish = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.openPublishDialog();
			}
		});
		// The remaining buttons are only wired to methods and are not stored in fields.
		view = Utils.findRequiredView(source, R.id.post, "method 'post'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.post();
			}
		});
		view = Utils.findRequiredView(source, R.id.back, "method 'back'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.back();
			}
		});
		view = Utils.findRequiredView(source, R.id.instagram_share, "method 'instagramPostShare'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.instagramPostShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.instagram_story_share, "method 'instagramStoryShare'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.instagramStoryShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.facebook_share, "method 'facebookShare'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.facebookShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.whatsapp_share, "method 'whatsappShare'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.whatsappShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.twitter_share, "method 'twitterShare'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.twitterShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.messenger_share, "method 'messengerShare'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.messengerShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.share_general, "method 'generalShare'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.generalShare();
			}
		});
		view = Utils.findRequiredView(source, R.id.download, "method 'save'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.save();
			}
		});
	}

	/**
	 * Empty, so the bound fields and click listeners stay in place after unbinding.
	 */
	@Override
	public void unbind() {
	}
}
