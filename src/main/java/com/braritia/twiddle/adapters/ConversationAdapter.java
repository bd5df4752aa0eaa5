/*
 * Lists chat conversations, with one progress row after them. Each row shows the last message, its
 * time, the unread highlight and the mute icon at once. The partner's name and rounded photo
 * arrive later through `Conversation.getUser`, and are applied only if the holder is still at the
 * same position. Taps and long presses are passed to the hosting activity when it implements
 * `ChannelListener`. `updateConversations` and `removeConversation` change the list, and
 * `indexOfConversation` finds rows by equality or by user id.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.messaging.ChannelListener;
import com.braritia.twiddle.model.Conversation;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;

import java.util.List;

/**
 * The footer's visibility comes from the `loading` flag, which `showProgress` sets and
 * `updateConversations` clears.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean loading = false;

    /**
     * `updateConversations` replaces this reference, while `removeConversation` removes from
     * whichever list is current.
     */
    private List<Conversation> conversations;
    private Activity activity;

    public ConversationAdapter(List<Conversation> conversations, Activity activity) {
        this.conversations = conversations;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last conversation is the footer. With 4 conversations
        // that is position 4.
        return position == conversations.size() ? 1 : 0;
    }

    /**
     * Rebinds the matching row. A conversation that cannot be found is ignored.
     */
    public void refreshConversation(Conversation conversation) {
        final int position = indexOfConversation(conversation);
        if (position == -1) return;
        notifyItemChanged(position);
    }

    public void showProgress() {
        loading = true;
        notifyItemChanged(conversations.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.recycler_progressbar : R.layout.chat_item, parent, false);
        return viewType == 1 ? new ProgressViewHolder(view) : new ViewHolder(view);
    }

    public void updateConversations(List<Conversation> newConversations) {
        // The diff is computed before the field is reassigned, so it compares the displayed list
        // with the new one.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ConversationDiffCallback(conversations, newConversations));
        // The caller's list object is adopted directly. Later removals therefore change that same
        // list.
        conversations = newConversations;
        result.dispatchUpdatesTo(this);
        loading = false;
        // After the dispatch, `conversations.size()` is the new footer position, which is rebound
        // to hide the progress indicator.
        notifyItemChanged(conversations.size());
    }

    @Override
    public int getItemCount() {
        return conversations.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final Conversation conversation = this.conversations.get(position);

            // A long press is consumed even when the activity does not implement
            // `ChannelListener`.
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (activity instanceof ChannelListener) ((ChannelListener) activity).onChannelRemoved(conversation);
                    return true;
                }
            });

            // Any unread message gives the row a grey background. Otherwise the background is
            // reset to white, which clears the colour left on a recycled holder.
            if (conversation.unreadMessages > 0) {
                holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.grey_bubble));
            } else {
                holder.rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
            // Messages the current user sent are wrapped in the `chat_you` format string. Others
            // are shown as they are.
            if (conversation.lastMessageFromUser.equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
                holder.lastMessage.setText(String.format(activity.getString(R.string.chat_you), conversation.lastMessage));
            } else {
                holder.lastMessage.setText(conversation.lastMessage);
            }
            holder.time.setText(AppUtils.formatTimeAgo(conversation.timestamp, true));
            if (conversation.isMute()) {
                holder.mute.setVisibility(View.VISIBLE);
            } else {
                holder.mute.setVisibility(View.GONE);
            }
            // Cleared first, so a recycled holder does not keep another conversation's name.
            holder.name.setText(null);
            conversation.getUser(new DataCallback<User>() {
                @Override
                public void onDataAvailable(User user) {
                    // The callback can arrive after the activity is destroyed or the holder is
                    // rebound, and then nothing is bound. Glide is given the application context,
                    // so the request does not follow the activity's lifecycle.
                    if (user != null && activity != null && !activity.isDestroyed() && position == holder.getAdapterPosition()) {
                        holder.name.setText(user.firstname);
                        RequestBuilder<Drawable> request = Glide.with(activity.getApplicationContext())
                                .load(user.getProfilePhotoSmall())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.rectangle_background_placeholder)
                                        .error(R.drawable.default_profile_circle)
                                        .centerCrop()
                                        .transform(new Transformation[]{new CenterCrop(),
                                                new RoundedCorners((int) AppUtils.dpToPx(10.0F, activity.getApplicationContext()))
                                        }));
                        // The photo fades in over 800 ms.
                        request.transition(new DrawableTransitionOptions().crossFade(800));
                        request.into(holder.image);
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the conversation through the activity's `onChannelAdded`.
                    if (activity != null && activity instanceof ChannelListener) ((ChannelListener) activity).onChannelAdded(conversation);
                }
            });
        } else {
            ((ProgressViewHolder) viewHolder).setProgressVisible(loading);
        }
    }

    /**
     * Removes the matching conversation and animates its row out. The footer position moves up by
     * one.
     */
    public void removeConversation(final Conversation conversation) {
        final int position = indexOfConversation(conversation);
        if (position == -1) return;
        conversations.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * First tries `List.indexOf`, which uses `Conversation.equals`, then falls back to the first
     * entry with the same non-null `userId`. It returns -1 when neither matches, so an argument
     * with a null `userId` that is not equal to any entry is never found.
     */
    int indexOfConversation(final Conversation conversation) {
        int index = conversations.indexOf(conversation);
        if (index != -1) return index;
        for (int i = 0 ; i < conversations.size() ; i++) {
            if (conversations.get(i).userId != null && conversations.get(i).userId.equals(conversation.userId)) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;

        public ImageView image;

        public TextView lastMessage;

        public TextView time;

        public ImageView mute;

        public View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Matches conversations by partner user id. A null id on either side never matches, so that
     * row is removed and inserted again.
     */
    class ConversationDiffCallback extends DiffUtil.Callback {

        private final List<Conversation> oldList;
        private final List<Conversation> newList;

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        public ConversationDiffCallback(List<Conversation> oldList, List<Conversation> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Returning false makes every matched conversation rebind, so a new last message or
            // time is always shown.
            return false;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).userId != null && newList.get(newItemPosition).userId != null &&
                    oldList.get(oldItemPosition).userId.equals(newList.get(newItemPosition).userId);
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // The base callback's payload is used, which is null, so a changed row is rebound in
            // full.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }
    }
}
