/*
 * Shows a feed of posts in a ViewPager and keeps an overlay of poster, description, counts and
 * like state in step with the page on screen. loadPosts fills posts with one post by id or with
 * the first page of recent posts, ads inserted, and installs the adapter; each page change sets
 * position, calls showPost and may prefetch. showPost starts lookups that carry the index they
 * began for, and these are dropped once position moves on. Overlay actions work on
 * posts.get(position), so the two must stay in step.
 */
package com.braritia.twiddle.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.adapters.TwiddlePagerAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.dialogs.CustomContextMenu;
import com.braritia.twiddle.dialogs.PostEditDialog;
import com.braritia.twiddle.feedline.TwiddleFragment;
import com.braritia.twiddle.navigation.FragmentListener;
import com.braritia.twiddle.navigation.ResultListener;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements MenuItem.OnMenuItemClickListener, ResultListener {
		
	/**
	 * Hidden by showPost on each page change and shown again only by the author or follow-status
	 * callbacks, so the poster area appears once its data is in.
	 */
	View profilePhotoContaienr;
	
	ImageView profilePhoto;
	
	TextView profileName;
	
	View followBtn;
	
	View more;
	
	ViewPager viewPager;
	
	LoadingView loadingView;
	
	TextView description;
	
	/**
	 * Its tag holds the fetched like state of the current post: null until known, then a Boolean
	 * that switchLike and likePost read.
	 */
	ImageView like;
	
	TextView post_info;
	
	View info;
	
	View bottomLayout;
	
	/**
	 * Index into posts of the page on screen; set on page selection, reset to 0 after the first
	 * load and clamped after a delete. Async callbacks compare their captured index with it.
	 */
	public int position;
	/**
	 * Current feed with ads inserted, null until the first load answers; a prefetch replaces it
	 * whole rather than appending to it.
	 */
	private List<Twiddle2> posts;
	/**
	 * Last recent-feed page asked for by a prefetch; the first load asks for page 0 directly, so
	 * the first prefetch pre-increments this to 1.
	 */
	private int pageNumber = 0;
	
	public static HomeFragment newInstance(String postId) {
		return newInstance(postId, true);
	}
	
	/**
	 * Redraws the overlay for the post at position and starts its like and author lookups; an
	 * index past the end is ignored. The icon is reset to the outline with a null tag first, so
	 * the previous post's state does not linger while the new one is fetched.
	 */
	private void showPost(int position) {
				
		if(position >= posts.size())
			return;
		
		Twiddle2 post = posts.get(position);

		bottomLayout.setVisibility(post.isAd ? View.GONE : View.VISIBLE);
		
		profilePhotoContaienr.setVisibility(post.isAd ? View.GONE : View.VISIBLE);

		post_info.setText(String.format(getResources().getString(R.string.post_all_info),
				AppUtils.formatCount(post.viewsCount),
				AppUtils.formatCount(post.likesCount),
				AppUtils.formatCount(post.commentsCount)));
		
		description.setText(post.description);
		like.setImageResource(R.drawable.line_heart);
		like.setTag(null);
		
		if(!TwiddleApp.isAnonymous())
			DatabaseUtilities.isTwiddleLiked(post.id, new DataCallback<Boolean>() {

				@Override
				public void onDataAvailable(Boolean result) {
					
					// A reply for a post the user has swiped away from is dropped whole.
					if(position == HomeFragment.this.position) {
						if(result)
							like.setImageResource(R.drawable.filled_heart);
					
						like.setTag(result);
					}
				}
			});
		
		info.setVisibility(TextUtils.isEmpty(post.sound1) ? View.GONE : View.VISIBLE);
		
		// Stays hidden until UserProfileCallback, or the follow-status check it starts, shows it
		// again for this index.
		profilePhotoContaienr.setVisibility(View.GONE);
		
		post.getUser(new UserProfileCallback(HomeFragment.this, position, post));
	}
	
	private void setupViewPager() {
		
		viewPager.setOffscreenPageLimit(1);
		
		viewPager.addOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {			
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					@Override
					public void onPageSelected(final int position) {
						
						// Updated before showPost so the callbacks it starts capture and compare
						// against the new index.
						HomeFragment.this.position = position;

						Twiddle2 post = posts.get(HomeFragment.this.position);
						
						showPost(position);
						
						if (!post.isAd)					
							DatabaseUtilities.markTwiddleSeen(
									getContext(), post.id);

						// Prefetches when the user lands on the third post from the end; with 10
						// posts loaded, landing on index 7 fires it.
						if (position == posts.size() - 3) {

							DataCallback<List<Twiddle2>> callBack = new DataCallback<List<Twiddle2>>() {
								@Override
								public void onDataAvailable(List<Twiddle2> result) {
									
									if(result == null)
										return;

									TwiddlePagerAdapter adapter = (TwiddlePagerAdapter) viewPager
											.getAdapter();

									AppUtils.insertFeedAds(result);

									// posts is swapped only together with the adapter's feed, so
									// both index the same list; the reply becomes the whole feed,
									// not an addition to it.
									if (adapter != null) {
										posts = result;
										adapter.setFeeds(result);
									}
								}
							};

							// pageNumber is incremented before the call, so each prefetch asks for
							// the next page of 10.
							DatabaseUtilities.loadRecentTwiddles(getContext(),
									callBack, null, ++pageNumber, 10);
						}
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
					
				});
		
	}
		
	/**
	 * Loads the first feed and installs a fresh adapter; position is reset and showPost(0) is
	 * called directly to draw the first page, while a failure shows the error text on the loading
	 * view.
	 */
	private void loadPosts() {

        DataCallback<List<Twiddle2>> callBack = new DataCallback<List<Twiddle2>>() {
			
			@Override
			public void onDataAvailable(List<Twiddle2> result) {
								
				if(!isAdded()) //We are not attached to activity
					return;
				
				posts = result;
				
				AppUtils.insertFeedAds(posts);
				
				loadingView.setLoading(posts != null);
				
				viewPager.setAdapter(new TwiddlePagerAdapter(
							getChildFragmentManager(),
							result,
							false));
				
				position = 0;
				
				showPost(0);
			}
			
			@Override
			public void onDataError(String errorMessage) {
				loadingView.setErrorText(errorMessage);
				loadingView.setLoading(false);
			}
		};
		
		// Needs arguments, as newInstance sets them; with no twiddle_id the recent feed is loaded
		// from page 0, 10 posts at a time.
		String id = getArguments().getString(
				"twiddle_id", null);
		
		if(id != null)
			DatabaseUtilities.loadTwiddleById(id, callBack);
		else			
			DatabaseUtilities.loadRecentTwiddles(getContext(), callBack, null, 0, 10);		
	}
	
	/**
	 * Does nothing unless the pager holds a TwiddlePagerAdapter whose current page is a
	 * TwiddleFragment.
	 */
	private void pauseVideo() {
		
		if (viewPager != null && viewPager.getAdapter() instanceof TwiddlePagerAdapter) {

			Fragment fragment = ((TwiddlePagerAdapter) viewPager
					.getAdapter()).getCurrentFragment();

			if (fragment instanceof TwiddleFragment)
				((TwiddleFragment) fragment).pausePlayback();

		}
	}
	
	/**
	 * Anonymous users are sent to sign-in and nothing is written. Otherwise this always sets
	 * liked and, as a tap on the heart does, counts the like unless it was already liked.
	 */
	public void likePost(int position) {
		
		if (TwiddleApp.isAnonymous()) {
            AppUtils.requireSignIn(getActivity());
			return;
		}		
		
		DatabaseUtilities.setLiked(posts.get(position).id, true);
		
		this.like.setImageResource(R.drawable.filled_heart);
		
		// Only a tag of TRUE, from a finished lookup, skips the count; a null tag, not yet known,
		// counts the like just as FALSE does.
		if (!Boolean.TRUE.equals(like.getTag()))
			posts.get(position).likesCount++;
		
		showPost(position);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Binding comes first because setupViewPager and loadPosts use the bound views.
		ButterKnife.bind(this, view);
		setupViewPager();
		loadPosts();
	}
	
	void follow() {
		
		if (TwiddleApp.isAnonymous()) {
            AppUtils.requireSignIn(getActivity());
			return;
		}
		
		// The button is hidden at once, without waiting for followUser.
		UiUtils.fadeOutAndHide(followBtn);
		
		DatabaseUtilities.followUser(posts.get(HomeFragment.this.position).postedById);
	}
	
	@Override
	public void setUserVisibleHint(boolean visible) {

		try {

			// false goes to every child fragment, but true goes only to the page on screen. Any
			// exception, such as no pager adapter yet, is logged, and the super call still runs.
			if (!visible)
				for (Fragment f : getChildFragmentManager().getFragments())
					f.setUserVisibleHint(false);
			else			
				((TwiddlePagerAdapter) viewPager.getAdapter()).getCurrentFragment().setUserVisibleHint(true);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		super.setUserVisibleHint(visible);
	}
	
	void more() {

		// Guards against a tap before the feed loads or with position past its end.
		if (posts != null && position < posts.size()) {

			// The uid is only read for signed-in users; anonymous users always get post_menu.
			boolean myPost = !TwiddleApp.isAnonymous()
					&& TwiddleApp
							.getAuth()
							.getCurrentUser()
							.getUid()
							.equals(posts.get(position).postedById);

			final CustomContextMenu contextMenu = CustomContextMenu
					.newInstance(
							"",
							myPost ? R.menu.my_post_menu
									: R.menu.post_menu);
			contextMenu.setTargetFragment(this, 0);

			FragmentTransaction transaction = getParentFragmentManager()
					.beginTransaction();

			transaction.add(contextMenu, "contextMenu");

			transaction.commit();
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		// The click is consumed even when there is no post at position.
		if(position >= posts.size())
			return true;
		
		// Captured now so the confirm and delete callbacks act on this post even if the user pages
		// away meanwhile.
		final Twiddle2 post = posts.get(position);
		
		switch (item.getItemId()) {
			case R.id.delete:
								
				UiUtils.showWarningDialog(getActivity(),
						getString(R.string.delete_twiddle_warning),
						new DataCallback<Boolean>() {					
							
							@Override
							public void onDataAvailable(Boolean result) {
								
								if(result)
									DatabaseUtilities.deleteTwiddle(post.id, new DataCallback<Boolean>() {
								
										@Override
										public void onDataAvailable(Boolean result) {
											
											if(result) {
												
												Toast.makeText(getContext(), R.string.post_deleted, Toast.LENGTH_SHORT).show();
												
												// Copied before the remove so the list object
												// earlier handed to the adapter is not changed;
												// removeFeed updates the adapter.
												HomeFragment.this.posts = new ArrayList<>(HomeFragment.this.posts);
												HomeFragment.this.posts.remove(post);
												
												// Deleting the only remaining post leaves the screen
												// through onBackPressed.
												if(HomeFragment.this.posts.size() == 0) {
													
													if(getActivity() != null)
														getActivity().onBackPressed();
													
												} else {

													if (viewPager
															.getAdapter() instanceof TwiddlePagerAdapter) {

														((TwiddlePagerAdapter) viewPager
																.getAdapter())
																.removeFeed(HomeFragment.this.position);
														
														// Clamps to the new last index: with 3 posts and
														// index 2 deleted, 2 remain and position becomes 1.
														if(HomeFragment.this.position >= HomeFragment.this.posts.size())
															HomeFragment.this.position = HomeFragment.this.posts.size() - 1;
														
														showPost(HomeFragment.this.position);
																												
													}
												}
												
											} else {											
												Toast.makeText(getContext(), R.string.post_could_not_be_deleted, Toast.LENGTH_SHORT).show();
											}
										}
									});						
							}
						});
				
				break;
			case R.id.edit:
				// Opened with this fragment as target; onResult below takes the new text from the
				// description key with RESULT_OK.
				PostEditDialog dialog = PostEditDialog.newInstance(post);
				dialog.setTargetFragment(this, 0);
	
				FragmentTransaction transaction = getParentFragmentManager()
						.beginTransaction();
	
				transaction.add(dialog, "editPost");
	
				transaction.commit();
				
				break;
			case R.id.report:
				
				UiUtils.showWarningDialog(getActivity(),
						getString(R.string.report_twiddle_warning),
						new DataCallback<Boolean>() {					
							
							@Override
							public void onDataAvailable(Boolean result) {
								
								if(result) {
									// The report is sent only after the user confirms the warning.
									DatabaseUtilities.reportTwiddle(post);
									Toast.makeText(getContext(), HomeFragment.this.getString(R.string.thanks_for_reporting), Toast.LENGTH_SHORT).show();
								}									
							}
						});
				
				break;
		}
		
		return true;
	}
	
	void openComments() {

		// Playback is paused before the comment dialog opens over it.
		pauseVideo();

		// No bounds check here, unlike openPostInfo, so posts must be loaded and position in
		// range.
		CommentDialogFragment commentDialog = CommentDialogFragment
				.newInstance(posts.get(position).id);

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		transaction.add(commentDialog, "volume_control");

		transaction.commit();
	}
	
	void openPostInfo() {
		
		pauseVideo();
		
		if(posts != null && position < posts.size()) {
			
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
	
			transaction.add(PostInfoFragment.newInstance(posts.get(position)), "post_info");		
			transaction.commit();
		}
	}
	
	void openProfile() {
		
		// Navigation goes through the host activity; without FragmentListener the tap does
		// nothing.
		if(getActivity() instanceof FragmentListener) {
			
			if(posts != null && position < posts.size())
				((FragmentListener) getActivity()).onFragmentReady(ProfileFragment.newInstance(posts.get(position).postedById));
		}
	}
	
	void openViewsLikes() {
		
		ViewsLikesFragment fragment = ViewsLikesFragment.newInstance(posts.get(position).id);
		
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		transaction.add(fragment, "VIEWS_LIKES");		
		transaction.commit();
	}
	
	void share() {

        if(posts != null && position < posts.size())
            AppUtils.shareTwiddleLink(getActivity(), posts.get(position).id);
	}
	
	/**
	 * With a null tag the state is first fetched, stored in the tag and switchLike called again,
	 * which then toggles: a reply of false stores false, and the second call sets liked, adds 1 to
	 * the count and redraws.
	 */
	public void switchLike() {
		
		if (TwiddleApp.isAnonymous()) {
            AppUtils.requireSignIn(getActivity());
			return;
		}
		
		final int index = position;
		
		if(this.like.getTag() == null) {
			
			DataCallback<Boolean> callback = new DataCallback<Boolean>() {
				
				@Override
				public void onDataAvailable(Boolean result) {
					
					// A reply that arrives after a page change is dropped and nothing is toggled.
					if(index == position) {
						
						like.setTag(result);
												
						switchLike();
					}
				}
			};
			
			DatabaseUtilities
				.isTwiddleLiked(posts.get(position).id, callback);
			
		} else {
			
			boolean liked = !(Boolean) like.getTag();
						
			DatabaseUtilities.setLiked(posts.get(position).id, liked);
			
			like.setImageResource(liked ? R.drawable.filled_heart : R.drawable.line_heart);
			
			if(liked)
				posts.get(position).likesCount++;
			else
				posts.get(position).likesCount =  Math.max(posts.get(position).likesCount - 1, 0);
			
			// showPost redraws the counts text, and also resets the icon and tag and fetches the
			// like state again.
			showPost(position);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Passes the inverse of hidden.
		setUserVisibleHint(!hidden);
	}
	
	public static HomeFragment newInstance(String postId, boolean navbarVisible) {
		
		Bundle args = new Bundle();
		args.putString("twiddle_id", postId);
		args.putBoolean("navbar_visible", navbarVisible);
		
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_home, container, false); 
		
		// With the navigation bar hidden, the bottom info block gets an 8dp bottom margin in
		// pixels, 16px at density 2.0; without the key the layout's own margin stays.
		if(getArguments() != null && !getArguments().getBoolean("navbar_visible", true)) {
			
			ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.bottom_info_layout).getLayoutParams();
			
			if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
				
				((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				        8, getResources().getDisplayMetrics());
				
				view.findViewById(R.id.bottom_info_layout).setLayoutParams(layoutParams);
			}
		}
		
		return view;
	}
	
	@Override
	public void onResult(int resultCode, Bundle bundle) {
		
		// Ignored once position no longer points at a post.
		if(position >= posts.size())
			return;
		
		// Only RESULT_OK updates the cached description; nothing is written to the server here.
		if(resultCode == Activity.RESULT_OK) {
			posts.get(position).description = bundle.getString("description");
			showPost(position);
		}
	}
}
