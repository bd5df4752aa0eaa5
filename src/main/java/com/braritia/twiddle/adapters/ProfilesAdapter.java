/*
 * Shows user profiles in a RecyclerView with a trailing progress footer, using a normal or a
 * search layout chosen by searchMode. updateProfiles merges new pages by id, dispatches a DiffUtil
 * result computed by ProfilesDiffCallback and then hides the footer. Each bound row loads its
 * photo with Glide. For a signed-in user viewing someone else's profile, the row also asks
 * DatabaseUtilities.isFollowing whether to show a follow button. The answer is stored as the
 * button's tag, and that tag gates the click handler that calls followUser.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.fragments.ProfileListDialogFragment;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ProfileListDialogFragment.OnUserClickListener listener;
    /**
     * When false, ProfileHolder hides the view with id like as it is created.
     */
    private final boolean allowFollow;
    /**
     * After a follow, this chooses between showing the following label and hiding the button.
     */
    private final boolean showFollowingText;
    private final boolean searchMode;
    /**
     * The caller's list, which updateProfiles appends to in place.
     */
    private List<User> profiles;
    private Activity activity;
    /**
     * Footer state; updateProfiles resets it to false.
     */
    private boolean progressVisible = false;

    public ProfilesAdapter(List<User> profiles, ProfileListDialogFragment.OnUserClickListener listener, Activity activity, boolean allowFollow, boolean showFollowingText) {
        this(profiles, listener, activity, allowFollow, showFollowingText, false);
    }

    public void showProgress() {
        progressVisible = true;
        // The footer sits at profiles.size(), the last index.
        notifyItemChanged(getItemCount() - 1);
    }

    public ProfilesAdapter(List<User> profiles, ProfileListDialogFragment.OnUserClickListener listener, Activity activity, boolean allowFollow, boolean showFollowingText, boolean searchMode) {
        this.profiles = profiles;
        this.listener = listener;
        this.activity = activity;
        this.allowFollow = allowFollow;
        this.showFollowingText = showFollowingText;
        this.searchMode = searchMode;
    }

    /**
     * Appends the profiles that are not in the list yet and dispatches the resulting diff.
     */

    public void updateProfiles(List<User> newProfiles) {
        // Snapshot of the list before appending; it serves as the old side of the diff because
        // profiles itself is changed below.
        List<User> old = new ArrayList<>(profiles);
        for (User newProfile : newProfiles) {
            boolean contains = false;
            // Scans profiles as it grows, so ids repeated inside newProfiles are added only once:
            // with [a, b] present and [b, c, c] arriving, a single c is appended.
            for (User oldProfile : profiles) {
                if (oldProfile.id.equals(newProfile.id)) {
                    contains = true;
                    break;
                }
            }
            if (contains) continue;

            profiles.add(newProfile);
        }

        progressVisible = false;

        DiffUtil.Callback diffCallback = new ProfilesDiffCallback(old, profiles);
        // For that example, old [a, b] against new [a, b, c] gives a single insertion at index 2.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        diffResult.dispatchUpdatesTo(this);
        // Rebinds the footer so it picks up progressVisible being false.
        notifyItemChanged(getItemCount() - 1);

    }

    @Override
    public int getItemViewType(int position) {
        return position < profiles.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == 0) {
            // searchMode swaps in the search row layout; only in that mode is followersCount
            // filled below.
            layout = searchMode ? R.layout.profile_name_search : R.layout.profile_name;

        } else {
            layout = R.layout.recycler_progressbar;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == 0 ? new ProfileHolder(view) : new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ProfileHolder) {
            ProfileHolder holder = (ProfileHolder) viewHolder;
            holder.profile = profiles.get(position);
            holder.username.setText(holder.profile.username);
            if (searchMode) {
                // followedCount is formatted by AppUtils.formatCount and placed into the
                // followers_count_search string.
                holder.followersCount.setText(String.format(activity.getString(R.string.followers_count_search), AppUtils.formatCount(holder.profile.followedCount)));
            }

            Glide.with(activity.getApplicationContext())
                    .load(holder.profile.getProfilePhotoSmall())
                    .apply(new RequestOptions()
                            .error(R.drawable.default_profile_small)
                            .placeholder(R.drawable.default_profile_small))
                    .into(holder.photo);

            holder.rootView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.openProfile(holder.profile, holder.photo);
                }
            });
            holder.followButton.setOnClickListener(v -> {
                // The tag is null until the isFollowing answer arrives, so taps before then do
                // nothing.
                Object tag = holder.followButton.getTag();
                if (!(tag instanceof Boolean)) return;
                if (activity == null) return;
                // Only a profile that is not yet followed reacts; a true tag means the follow has
                // already happened.
                if (!(Boolean) tag) {
                    DatabaseUtilities.followUser(holder.profile.id);
                    Toast.makeText(activity.getApplicationContext(), String.format(activity.getString(R.string.started_following), holder.profile.username), Toast.LENGTH_SHORT).show();
                    // Setting the tag to true makes later taps do nothing.
                    holder.followButton.setTag(true);
                    if (showFollowingText) {
                        holder.followButton.setText(R.string.following);
                    } else {
                        holder.followButton.setVisibility(View.GONE);
                    }
                }
            });
            // Hidden on every bind; only the isFollowing answer below can show it again.
            holder.followButton.setVisibility(View.GONE);
            // Anonymous users and the signed-in user's own profile never get the follow check, so
            // the button stays hidden for them.
            if (!TwiddleApp.isAnonymous() && !holder.profile.id.equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
                DatabaseUtilities.isFollowing(holder.profile.id, new DataCallback<Boolean>() {
                    @Override
                    public void onDataAvailable(Boolean data) {
                        // A holder rebound meanwhile shows another profile and is left alone.
                        if (position != holder.getAdapterPosition()) return;
                        holder.followButton.setTag(data);
                        // Already followed: the button shows the following label only when
                        // showFollowingText is set, and otherwise stays hidden.
                        if (data) {
                            if (showFollowingText) {
                                holder.followButton.setText(R.string.following);
                                holder.followButton.setVisibility(View.VISIBLE);
                                UiUtils.fadeInView(holder.followButton);

                            }
                        } else {
                            // Not followed: the follow label is shown and fades in.
                            holder.followButton.setText(R.string.follow);
                            holder.followButton.setVisibility(View.VISIBLE);
                            UiUtils.fadeInView(holder.followButton);
                        }
                    }

                    @Override
                    public void onDataError(String error) {
                        // On error, the button stays hidden and its tag is unchanged.
                        Log.e("do_i_follow", error);

                    }
                });
            }
        } else {
            ((ProgressViewHolder) viewHolder).setProgressVisible(progressVisible);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the progress footer.
        return profiles.size() + 1;
    }


    /**
     * Compares two list snapshots by user id for DiffUtil.
     */
    public class ProfilesDiffCallback extends DiffUtil.Callback {
        private final List<User> oldList;
        private final List<User> newList;

        ProfilesDiffCallback(List<User> oldList, List<User> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // Keeps the default payload, so changed rows are rebound without a payload.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Delegates to areItemsTheSame, so this comparison is by id only.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity is the id field; equal ids count as the same user.
            return oldList.get(oldItemPosition).id.equals(newList.get(newItemPosition).id);
        }
    }

    public class ProfileHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView photo;
        final TextView username;
        final TextView followButton;
        final TextView followersCount;
        User profile;

        public ProfileHolder(View view) {
            super(view);
            rootView = view;
            username = view.findViewById(R.id.profile_username);
            photo = view.findViewById(R.id.profile_photo);
            followButton = view.findViewById(R.id.profile_follows);
            // allowFollow is final, so this runs once per holder and applies to every row that
            // holder binds.
            if (!allowFollow) {
                view.findViewById(R.id.like).setVisibility(View.GONE);
            }
            followersCount = view.findViewById(R.id.followers_count);
        }


    }
}
