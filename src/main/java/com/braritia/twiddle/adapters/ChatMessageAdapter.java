/*
 * Shows chat messages in a RecyclerView with one extra trailing row for a progress indicator. View
 * type 0 (the current user's messages) and type 1 (others) use different layouts, and type 2 is
 * the progress row at index messages.size(). addMessage inserts at index 0 and removeMessage
 * removes by lookup. setMessages replaces the whole list through DiffUtil keyed on message id.
 * Each bind sets the text, attachment, time and link handlers, then fetches the sender
 * asynchronously to decide whether to show a rounded avatar.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.hendraanggrian.widget.SocialTextView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.PostsViewFragment;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Message2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.MessageListener;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Controls whether the progress row shows. showLoading sets it and setMessages clears it.
     */
    private boolean loading = false;
    private List<Message2> messages;
    private Activity activity;
    private ViewHolder lastHolder;
    /**
     * Keeps the passed list itself. addMessage and removeMessage change it in place, and
     * setMessages swaps it.
     */
    public ChatMessageAdapter(List<Message2> messages, Activity activity) {
        this.messages = messages;
        this.activity = activity;
    }

    /**
     * Sets the loading flag, then passes notifyItemChanged the index messages.size(), which is the position of the
     * trailing progress row.
     */
    public void showLoading() {
        loading = true;
        notifyItemChanged(messages.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is the trailing progress row from getItemViewType.
        if (viewType == 2)
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_progressbar, parent, false));
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.chat_my_message : R.layout.chat_other_message, parent, false);
        lastHolder = new ViewHolder(view);
        // Set once per created holder. The root click toggles the time view with a fade, and
        // onBindViewHolder adds a separate listener on the message text.
        lastHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the time view up under the clicked root each time, so it matches whichever
                // message the holder currently shows.
                View v = view.findViewById(R.id.time);
                if (v.getVisibility() == View.VISIBLE)
                    UiUtils.fadeOutAndMakeInvisible(v);
                else
                    UiUtils.fadeInView(v);
            }
        });
        return lastHolder;
    }

    @Override
    public int getItemCount() {
        // The +1 is the progress row. It is counted even when loading is false, and then binds
        // with the progress hidden.
        return messages.size() + 1;
    }

    public void setMessages(List<Message2> messages) {
        // The diff is computed against the old list before the new one is swapped in. Dispatching
        // after the swap means the adapter reads the new list. Loading is then cleared and the
        // progress row index is passed to notifyItemChanged.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageDiffCallback(this.messages, messages));
        this.messages = messages;
        diffResult.dispatchUpdatesTo(this);
        this.loading = false;
        notifyItemChanged(this.messages.size());
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 messages, positions 0 to 2 give 0 or 1 by isMe(), and position 3
        // gives 2.
        return position < messages.size() ? (messages.get(position).isMe() ? 0 : 1) : 2;
    }

    public void addMessage(Message2 message) {
        // Row 1 is the former first message. It is rebound because its avatar check compares
        // against the sender at row 0, which has just changed.
        messages.add(0, message);
        notifyItemInserted(0);
        notifyItemChanged(1);
    }

    /**
     * getNewListSize() and getOldListSize() return the new and old list sizes. areItemsTheSame(int, int) matches items by id, and areContentsTheSame(int,
     * int) treats contents as equal when timestamp and text match.
     */
    class MessageDiffCallback extends DiffUtil.Callback {
        private final List<Message2> oldMessages;
        private final List<Message2> newMessages;

        public MessageDiffCallback(List<Message2> oldMessages, List<Message2> newMessages) {
            this.oldMessages = oldMessages;
            this.newMessages = newMessages;
        }

        @Override
        public int getNewListSize() {
            return newMessages.size();
        }

        @Override
        public int getOldListSize() {
            return oldMessages.size();
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // The default payload is null, so changed rows are rebound in full.
            return super.getChangePayload(oldItemPosition, newItemPosition);

        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldMessages.get(oldItemPosition).timestamp == newMessages.get(newItemPosition).timestamp && oldMessages.get(oldItemPosition).text.equals(newMessages.get(newItemPosition).text);

        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldMessages.get(oldItemPosition).id == newMessages.get(newItemPosition).id;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a ViewHolder is the progress row.
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final Message2 message = messages.get(position);
            // Tapping the text toggles the time view as the root click does, but hides it with
            // fadeOutAndHide.
            viewHolder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View v = viewHolder.time;
                    if (v.getVisibility() == View.VISIBLE)
                        UiUtils.fadeOutAndHide(v);
                    else
                        UiUtils.fadeInView(v);
                }
            });
            viewHolder.message.setText(message.text);
            // Reports the message at the holder's current position to an activity that implements
            // MessageListener. Returning true consumes the press either way.
            viewHolder.message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (activity instanceof MessageListener) {
                        ((MessageListener) activity).onMessageSelected(messages.get(viewHolder.getAdapterPosition()));
                    }
                    return true;
                }
            });
            // The GONE branch matters because a recycled holder may still show an earlier
            // message's attachment.
            if (!TextUtils.isEmpty(message.imageUrl)) {
                viewHolder.attachement_photo.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> requestBuilder;
                // Uses the application context, so the load is not bound to the activity's
                // lifecycle.
                requestBuilder = Glide.with(activity.getApplicationContext()).load(message.imageUrl);
                requestBuilder.transition(new DrawableTransitionOptions().crossFade(800));
                requestBuilder.into(viewHolder.attachement_photo);
            } else
                viewHolder.attachement_photo.setVisibility(View.GONE);
            // Computed at bind time from the timestamp, so the text changes only when the row
            // rebinds.
            viewHolder.time.setText(AppUtils.formatTimeAgo(message.timestamp, true));
            // The sender arrives through a callback. A null user, a missing or destroyed
            // activity, or a holder rebound meanwhile ends the step without touching the views.
            message.getUser(new DataCallback<User>() {
                @Override
                public void onDataAvailable(User user) {
                    if (user == null || activity == null || activity.isDestroyed() || position != viewHolder.getAdapterPosition())
                        return;
                    // The avatar is made invisible, keeping its space, for the current user's
                    // messages. It is also hidden when the message at index getAdapterPosition() - 1 has the same
                    // sender, so consecutive messages from one sender show a single avatar.
                    if (user.id.equals(TwiddleApp.getAuth().getCurrentUser().getUid()) || (viewHolder.getAdapterPosition() > 0 && viewHolder.getAdapterPosition() < getItemCount() && messages.get(viewHolder.getAdapterPosition() - 1).senderId.equals(message.senderId))) {
                        // For example, with rows 0 and 1 both from sender A, row 1 finds
                        // messages[0] is from A and hides its avatar. Row 0 has no row before it,
                        // so it shows one.
                        viewHolder.image.setVisibility(View.INVISIBLE);
                        return;
                    }
                    viewHolder.image.setVisibility(View.VISIBLE);
                    RequestBuilder<Drawable> requestBuilder;
                    requestBuilder = Glide.with(activity.getApplicationContext())
                            .load(user.getProfilePhotoSmall());
                    // default_profile_small is passed to both placeholder and error. The RoundedCorners transformation gets
                    // 10 dp converted to pixels for the screen density.
                    requestBuilder.apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.default_profile_small)
                            .error(R.drawable.default_profile_small).centerCrop()
                            .transform(new com.bumptech.glide.load.Transformation[]{new CenterCrop(),
                                    new RoundedCorners((int) AppUtils.dpToPx(10.0F, activity.getApplicationContext()))}));
                    requestBuilder.transition(new DrawableTransitionOptions().crossFade(800));
                    // onResourceReady sets the drawable itself and returns true, so Glide skips
                    // its own target update, including the cross-fade. onLoadFailed returns false,
                    // so Glide still applies the error drawable.
                    requestBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            viewHolder.image.setImageDrawable(resource);
                            return true;
                        }
                    });
                    requestBuilder.into(viewHolder.image);
                }
            });
            viewHolder.message.setOnHyperlinkClickListener((view, text) -> {
                AppUtils.openUrl(activity, text.toString());
                return null;
            });
            viewHolder.message.setOnHashtagClickListener((view, text) -> {
                // substring(1) drops the leading #. For example, "#cats" gives "cats", which is
                // passed as the tag and again with "#" as the last argument.
                String tag = text.toString().substring(1);
                PostsViewFragment.openPosts(activity, tag, 1, "#" + tag);
                return null;
            });
            viewHolder.message.setMentionEnabled(false);
        } else
            ((ProgressViewHolder)holder).setProgressVisible(loading);
    }

    public void removeMessage(Message2 message) {
        // indexOf uses equals, so the first matching message is removed; a message not in the list
        // changes nothing.
        int i = messages.indexOf(message);
        if (i != -1 && i < messages.size()) {
            messages.remove(i);
            notifyItemRemoved(i);
        }
    }

    /**
     * root keeps the item view for the click listener set in onCreateViewHolder. The other fields
     * are filled by ButterKnife.bind through ChatMessageAdapter$ViewHolder_ViewBinding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView attachement_photo;
        public TextView time;
        public SocialTextView message;
        public View root;
        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
