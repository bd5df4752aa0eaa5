package com.braritia.twiddle.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.hendraanggrian.widget.SocialAutoCompleteTextView;
import com.braritia.twiddle.R;

/**
 * Binds the views of the share dialog to ShareVideoDialog fields and click methods. Every action
 * below runs on a click of its view.
 */
public class ShareVideoDialog_ViewBinding implements Unbinder {

	public ShareVideoDialog_ViewBinding(final ShareVideoDialog target, View source) {
		// postLayout and shareLayout must be set before openPublishDialog or back can run, since
		// both slide these panels.
		target.postLayout = c_2.a(source, R.id.post_layout, "field 'postLayout'");
		target.shareLayout = c_2.a(source, R.id.share_layout, "field 'shareLayout'");
		target.description = c_2.b(source, R.id.description, "field 'description'", SocialAutoCompleteTextView.class);
		View view;
		// publish is the only view kept as a field as well as given a handler. The dialog hides it
		// when its flag is off.
		view = c_2.a(source, R.id.publish, "field 'publish' and method 'openPublishDialog'");
		target.publish = view;
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.openPublishDialog();
			}
		});
		// post calls post(), which needs a signed-in user. publish only switches panels.
		view = c_2.a(source, R.id.post, "method 'post'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.post();
			}
		});
		view = c_2.a(source, R.id.back, "method 'back'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.back();
			}
		});
		view = c_2.a(source, R.id.instagram_share, "method 'instagramPostShare'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.instagramPostShare();
			}
		});
		view = c_2.a(source, R.id.instagram_story_share, "method 'instagramStoryShare'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.instagramStoryShare();
			}
		});
		view = c_2.a(source, R.id.facebook_share, "method 'facebookShare'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.facebookShare();
			}
		});
		view = c_2.a(source, R.id.whatsapp_share, "method 'whatsappShare'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.whatsappShare();
			}
		});
		view = c_2.a(source, R.id.twitter_share, "method 'twitterShare'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.twitterShare();
			}
		});
		view = c_2.a(source, R.id.messenger_share, "method 'messengerShare'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.messengerShare();
			}
		});
		view = c_2.a(source, R.id.share_general, "method 'generalShare'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.generalShare();
			}
		});
		// download runs save(), which takes the same cached-file, ad and watermark path as the
		// share buttons.
		view = c_2.a(source, R.id.download, "method 'save'");
		view.setOnClickListener(new b_2() {
			@Override
			public void a(View clicked) {
				target.save();
			}
		});
	}

}
