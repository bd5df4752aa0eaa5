/*
 * Shows notifications in a RecyclerView, followed by one extra footer row that holds a progress
 * bar. View type 0 is a notification row and type 1 is the footer. getItemCount always adds one,
 * so the footer exists even when the list is empty. showProgress, hideProgress and
 * addNotifications set the loadingMore flag and rebind that last row. Binding a row resets its
 * views and then starts two async loads: a profile photo through DatabaseUtilities.loadUser and,
 * for "twiddle" targets, a post thumbnail through ProfileThumbnailCallback. Both callbacks compare
 * the bound position with the holder's current adapter position before touching any view.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.fragments.NotificationsFragment;
import com.braritia.twiddle.model.Notification2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's list, which addNotifications appends to in place; its size is also the index of
     * the footer row.
     */
    private final List<Notification2> notifications;
    private final NotificationsFragment.NotificationClickListener listener;
    /**
     * Package-visible; ProfileThumbnailCallback reads it to get the application context for Glide.
     */
    Activity activity;
    /**
     * Read when the footer binds: true shows the progress bar, and false collapses the footer to
     * zero height.
     */
    private boolean loadingMore = false;

    public NotificationsAdapter(List<Notification2> notifications, NotificationsFragment.NotificationClickListener listener, Activity activity) {
        this.notifications = notifications;
        this.listener = listener;
        this.activity = activity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a notification row; any other type gets the progress footer layout.
        int layout = viewType == 0 ? R.layout.notification : R.layout.recycler_progressbar;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == 0 ? new NotificationHolder(view) : new ProgressViewHolder(view);
    }

    public void hideProgress() {
        loadingMore = false;
        // The footer is always the last item, at index notifications.size(), so rebinding it
        // applies the new flag.
        notifyItemChanged(getItemCount() - 1);
    }


    public void showProgress() {
        loadingMore = true;
        notifyItemChanged(getItemCount() - 1);
    }

    public void addNotifications(List<Notification2> notifications) {
        this.notifications.addAll(notifications);
        if (notifications.size() != 0) {
            // The range starts at the old size: with 10 notifications and 5 added, the list is 15
            // long, items 10 to 14 are inserted and the footer moves to 15.
            notifyItemRangeInserted(this.notifications.size() - notifications.size(), notifications.size());

        }
        // Runs even for an empty batch, so the spinner stops when a page returns nothing.
        hideProgress();
    }

    @Override
    public int getItemViewType(int position) {
        // The only position past the last notification is the footer, which gets type 1.
        return position < notifications.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NotificationHolder) {
            NotificationHolder holder = (NotificationHolder) viewHolder;
            holder.notification = notifications.get(position);
            holder.text.setText(holder.notification.text);
            holder.date.setText(AppUtils.formatTimeAgo(holder.notification.createdAt, false));
            // Every view is reset on each bind because holders are recycled, and the async loads
            // below may never write anything for this notification.
            holder.profilePhoto.setImageResource(R.drawable.default_profile_circle);
            holder.newBadge.setVisibility(holder.notification.isSeen ? View.GONE : View.VISIBLE);
            holder.postImage.setVisibility(View.GONE);
            // Only "twiddle" targets fetch a thumbnail; postImage stays hidden for other targets
            // and when the lookup returns no item.
            if (holder.notification.target.equals("twiddle")) {
                DatabaseUtilities.loadTwiddleById(holder.notification.targetUid, new ProfileThumbnailCallback(this, position, holder));
            }
            DatabaseUtilities.loadUser(holder.notification.getCorrespondingUser(), new DataCallback<User>() {
                @Override
                public void onDataAvailable(User data) {
                    // Without a user, the default photo stays and no profile click handler is set.
                    // A holder rebound meanwhile shows another notification and is left alone.
                    if (data == null || position != holder.getAdapterPosition()) return;


                    RequestBuilder<Drawable> requestBuilder =
                            Glide.with(activity.getApplicationContext())
                                    .load(data.getProfilePhotoSmall())
                                    .apply(new RequestOptions().placeholder(R.drawable.default_profile_circle)
                                            .error(R.drawable.default_profile_circle)
                                            .circleCrop()
                                    );
                    requestBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide show the error drawable set above.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            UiUtils.fadeInView(holder.profilePhoto);
                            // Returning false lets Glide still place the drawable into the view;
                            // the fade only animates its appearance.
                            return false;
                        }
                    });
                    requestBuilder.into(holder.profilePhoto);
                    holder.profilePhoto.setOnClickListener(v -> {
                        // Reads the holder's notification at click time, which may have changed
                        // since the photo loaded.
                        if (holder.notification.getCorrespondingUser() == null) return;
                        AppUtils.openUserProfile(activity, holder.notification.getCorrespondingUser());
                    });
                }

                @Override
                public void onDataError(String error) {
                }
            });

            holder.rootView.setOnClickListener(v -> {
                // Passes whichever notification the holder shows at the moment it is tapped.
                listener.onNotificationClick(holder.notification);

            });
        } else {
            ((ProgressViewHolder) viewHolder).setProgressVisible(loadingMore);
        }
    }


    @Override
    public int getItemCount() {
        // One more than the notification count, to make room for the progress footer.
        return notifications.size() + 1;
    }

    /**
     * Holds the views of one notification row and the notification last bound to it, which the
     * click handlers read.
     */
    public class NotificationHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        final TextView date;
        final TextView text;
        final ImageView profilePhoto;
        final View newBadge;
        final ImageView postImage;
        Notification2 notification;


        public NotificationHolder(View view) {
            super(view);
            rootView = view;
            date = view.findViewById(R.id.notification_date);
            text = view.findViewById(R.id.notification_text);
            profilePhoto = view.findViewById(R.id.profile_photo);
            newBadge = view.findViewById(R.id.new_notification);
            postImage = view.findViewById(R.id.post_image);
        }


    }
}
