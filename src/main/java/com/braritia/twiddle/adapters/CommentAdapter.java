/*
 * Shows a post's comments in a RecyclerView, with one extra progress row after them. Each comment
 * row starts hidden. It is filled in and faded in only when `Twiddle.getUser` delivers the author.
 * The author then gets a bold name, a profile photo loaded through Glide and, if the author is the
 * signed-in user, a long-press menu to edit or delete the comment. `showProgress` and
 * `updateComments` toggle the shared `loading` flag and rebind the last row. `updateComments` also
 * replaces the list contents, using a DiffUtil pass that matches comments by id and text.
 */
package com.braritia.twiddle.adapters;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.dialogs.CommentEditDialog;
import com.braritia.twiddle.model.Twiddle;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only when the trailing progress row binds. `showProgress` sets it and `updateComments`
     * clears it.
     */
    private boolean loading = false;

    Activity activity;
    /**
     * `updateComments` changes this list in place with `clear` and `addAll`, so the list passed to
     * the constructor is the one that changes.
     */
    List<Twiddle> comments;
    String twiddleId;

    public CommentAdapter(Activity activity, List<Twiddle> comments, String twiddleId) {
        this.activity = activity;
        this.comments = comments;
        this.twiddleId = twiddleId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a comment and any other value is the progress row, matching
        // `getItemViewType`.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.comment : R.layout.recycler_progressbar, parent, false);
        return viewType == 0 ? new ViewHolder(view) : new ProgressViewHolder(view);
    }

    public void showProgress() {
        loading = true;
        // The last position is always the progress row, because `getItemCount` adds one to the
        // comment count.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // The extra row is the progress footer, so an empty list still has one row, at position 0.
        return comments.size() + 1;
    }

    /**
     * Only reached from the long-click listener, which `onBindViewHolder` sets just for the
     * signed-in user's own comments.
     */
    private void showPopupMenu(View anchorView, Twiddle comment) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.twiddle_popup_menu_comment, null);
        // create the popup window
        int width = ActionBar.LayoutParams.WRAP_CONTENT;
        int height = ActionBar.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(view, width, height, focusable);
        popupWindow.setOutsideTouchable(true);
        // A `ColorDrawable` with no colour gives the popup a transparent background behind the
        // inflated menu layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.context_menu_animation);
        popupWindow.showAsDropDown(anchorView);
        view.findViewById(R.id.edit).setOnClickListener(v -> {
            // Opens `CommentEditDialog` with the post id, comment id and current text, so the
            // dialog can prefill and save the edit.
            Intent intent = new Intent(activity, CommentEditDialog.class);
            intent.putExtra("twiddle_id", twiddleId);
            intent.putExtra("comment_id", comment.id);
            intent.putExtra("comment_text", comment.text);
            activity.startActivity(intent);
            popupWindow.dismiss();
        });
        view.findViewById(R.id.delete).setOnClickListener(v -> {
            // Nothing is removed from `comments` here. The row changes only when a later
            // `updateComments` call brings a list without it.
            DatabaseUtilities.deleteComment(twiddleId, comment.id, new ToastOnFailureCallback(this));
            popupWindow.dismiss();
        });
    }

    @Override
    public int getItemViewType(int position) {
        // For 3 comments, positions 0 to 2 give type 0 and position 3, the footer, gives type 1.
        return position < comments.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final Twiddle comment = comments.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            // The row stays invisible until the author loads. `slideAndFadeIn` at the end of the
            // callback then shows it.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
            viewHolder.date.setText(AppUtils.formatTimeAgo(comment.timeShared, false));
            // Plain text is shown first. Once the user is known it is replaced by the bold
            // username followed by the text.
            viewHolder.comment.setText(comment.text);
            viewHolder.profile_photo.setVisibility(View.INVISIBLE);
            // A recycled holder may still carry the menu of an own comment it showed before.
            viewHolder.rootView.setOnLongClickListener(null);
            comment.getUser(new DataCallback<User>() {
                @Override
                public void onDataAvailable(User user) {
                    // Both parts are HTML-escaped, so markup typed into a name or comment shows as
                    // literal characters. `String.valueOf` turns a null name or text into "null"
                    // rather than failing.
                    viewHolder.comment.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(user.username)) + "</b> "
                            + TextUtils.htmlEncode(String.valueOf(comment.text))));
                    // Anonymous sessions never get the menu. Otherwise it is attached only when
                    // the author's id equals the current user's uid.
                    if (!TwiddleApp.isAnonymous()) {
                        if (user.id.equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
                            viewHolder.rootView.setOnLongClickListener(view -> {
                                showPopupMenu(viewHolder.date, comment);
                                return true;
                            });
                        }
                    }
                    // Any exception while building or starting the Glide request is logged, and
                    // binding carries on, so the photo click listener and fade-in still run.
                    try {
                        RequestBuilder<Drawable> request = Glide.with(CommentAdapter.this.activity).load(user.getProfilePhotoSmall()).apply(new RequestOptions()
                                .placeholder(R.drawable.default_profile_small)
                                .error(R.drawable.default_profile_small));
                        request.transition(new DrawableTransitionOptions().crossFade());
                        // Both callbacks return true, so Glide does not set the target itself. The
                        // listener sets the image and makes the photo visible, showing the default
                        // picture on failure.
                        request.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                viewHolder.profile_photo.setImageResource(R.drawable.default_profile_small);
                                viewHolder.profile_photo.setVisibility(View.VISIBLE);
                                viewHolder.profile_photo.invalidate();
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                viewHolder.profile_photo.setImageDrawable(resource);
                                viewHolder.profile_photo.setVisibility(View.VISIBLE);
                                viewHolder.profile_photo.invalidate();
                                return true;
                            }
                        });
                        request.into(viewHolder.profile_photo);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                    // Tapping the photo opens that author's profile.
                    viewHolder.profile_photo.setOnClickListener(view -> AppUtils.openUserProfile(activity, user.id));
                    UiUtils.slideAndFadeIn(viewHolder.itemView, activity);
                }
            });
        } else {
            ((ProgressViewHolder) holder).setProgressVisible(loading);
        }
    }

    /**
     * Clears the loading state, diffs the old contents against `newComments`, then copies the new
     * items into the shared list.
     */
    public void updateComments(List<Twiddle> newComments) {
        loading = false;
        // The diff is computed before `comments` is cleared, because the callback reads that same
        // list object.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CommentDiffCallback(comments, newComments));
        comments.clear();
        comments.addAll(newComments);
        result.dispatchUpdatesTo(this);
        // Rebinds the footer so the progress indicator hides now that `loading` is false.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Two comments count as the same item only when both id and text are equal. An edited comment
     * is therefore reported as a removal plus an insertion.
     */
    public class CommentDiffCallback extends DiffUtil.Callback {

        private final List<Twiddle> oldList;
        private final List<Twiddle> newList;

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        public CommentDiffCallback(List<Twiddle> oldList, List<Twiddle> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).id.equals(newList.get(newItemPosition).id) &&
                    oldList.get(oldItemPosition).text.equals(newList.get(newItemPosition).text);
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // The base callback's payload is used, which is null, so a changed item is rebound in
            // full.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // DiffUtil asks this only for pairs that `areItemsTheSame` accepted, so it always
            // returns true and matched comments are never rebound.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }
    }

    /**
     * `ButterKnife.bind` fills the view fields from the layout. `rootView` is the row itself and
     * carries the long-click menu.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView comment;

        TextView date;
        View rootView;

        ImageView profile_photo;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
