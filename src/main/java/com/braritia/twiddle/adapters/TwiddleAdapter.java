/*
 * Drives a RecyclerView of Twiddle2 items with one optional trailing progress row. getItemCount,
 * getItemViewType and onCreateViewHolder agree on the layout. Positions below items.size() are
 * items, type 0, shown by TwiddleViewHolder. The single position past them, present only while
 * loading is true, is the progress row, type 1. showLoading and addItems add and remove that row
 * with matching notify calls. Item rows load a rounded thumbnail through Glide and, when showUser
 * is set, fetch the author through ProfileLoadCallback, which applies results only while the
 * holder still sits at the position it was bound for.
 */
package com.braritia.twiddle.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.fragments.TwiddleListFragment.ItemListener;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.List;

public class TwiddleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Twiddle2> items;
    Context context;
    /**
     * True while the progress row exists; it adds exactly one to getItemCount.
     */
    boolean loading = false;
    private final ItemListener listener;
    private boolean showUser;
    private final boolean staggered;

    public TwiddleAdapter(Context context, List<Twiddle2> items, ItemListener listener, boolean showUser) {
        this(context, items, listener, showUser, true);
    }

    public TwiddleAdapter(Context context, List<Twiddle2> items, ItemListener listener, boolean showUser, boolean staggered) {
        this.context = context;
        // The list is kept by reference, so addItems also grows the caller's list.
        this.items = items;
        this.listener = listener;
        this.showUser = showUser;
        this.staggered = staggered;
    }

    /**
     * Appends each incoming item whose id matches no item already in the list. The check runs
     * against the list as it grows, so an id repeated inside moreItems is added once. Each append
     * is announced as an insert at the new last index, and the whole check costs items times
     * moreItems comparisons.
     */
    public void addItems(List<Twiddle2> moreItems) {
        for (int i = 0; i < moreItems.size(); i++) {
            boolean exists = false;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).id.equals(moreItems.get(i).id)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                items.add(moreItems.get(i));
                notifyItemInserted(items.size() - 1);
            }
        }

        // The progress row is then dropped and reported at items.size(), the index just past the
        // last item; with 7 items after appending, position 7 is removed.
        if (loading) {
            loading = false;
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only items.size() itself falls here, since getItemCount adds one row only while loading.
        if (position < items.size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the item layout; type 1 picks one of two progress layouts by staggered.
        View rootView = LayoutInflater.from(context).inflate((viewType == 0 ? R.layout.fragment_twiddle : (staggered ? R.layout.recycler_progressbar : R.layout.recycler_progressbar_vertical)), parent, false);
        // Outside the staggered grid, item rows get a fixed size of UiUtils.dpToPx(100) by
        // UiUtils.dpToPx(140) as LinearLayout params, replacing the inflated ones.
        if (!staggered && viewType == 0) {
            rootView.setLayoutParams(new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 100), UiUtils.dpToPx(context, 140)));
        }
        return viewType == 0 ? new TwiddleViewHolder(rootView) : new ProgressViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TwiddleViewHolder) {
            TwiddleViewHolder twiddleViewHolder = (TwiddleViewHolder) holder;
            final Twiddle2 twiddle = items.get(position);
            // The click listener reads the item from the holder rather than from the captured
            // variable, so it reports whatever item the holder was last bound to.
            twiddleViewHolder.twiddle = twiddle;
            twiddleViewHolder.content.setOnClickListener(v -> {
                if (listener != null)
                    listener.onItemClick(twiddleViewHolder.twiddle, twiddleViewHolder.thumbnail);
            });
            Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            twiddleViewHolder.content.startAnimation(fadeInAnimation);
            // Loading into the same ImageView makes Glide clear that view's earlier request, so a
            // recycled row does not later receive an old thumbnail.
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(twiddle.thumbnailUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.rectangle_background_placeholder)
                            .transform(new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(10, context))));
            request.transition(new DrawableTransitionOptions().crossFade(800));
            request.into(twiddleViewHolder.thumbnail);
            // The views_count format string takes one argument, the count text from
            // AppUtils.formatCount.
            twiddleViewHolder.viewsCount.setText(String.format(context.getString(R.string.views_count), AppUtils.formatCount(twiddle.viewsCount)));

            if (showUser) {
                // The author is fetched on every bind, and the callback carries this position so a
                // late answer for a moved row is dropped.
                twiddle.getUser(new ProfileLoadCallback(this, position, twiddleViewHolder));
            } else {
                twiddleViewHolder.profilePhoto.setVisibility(View.GONE);
            }
        } else {
            // The progress row spans the whole width of the staggered grid
            if (staggered) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
            }
            ((ProgressViewHolder) holder).setProgressVisible(loading);
        }
    }

    @Override
    public int getItemCount() {
        // Example: with 0 items and loading, the count is 1 and position 0 is the progress row.
        return items.size() + (loading ? 1 : 0);
    }

    public void showLoading() {
        // Repeated calls are ignored, so there is never more than one progress row.
        if (loading) return;
        loading = true;
        // The row goes at items.size(); with 3 items it is inserted at position 3.
        notifyItemInserted(items.size());
    }

    public class TwiddleViewHolder extends RecyclerView.ViewHolder {
        public Twiddle2 twiddle;
        public final ImageView thumbnail;
        public final ImageView profilePhoto;
        public final TextView viewsCount;
        public final TextView username;
        public final View content;

        public TwiddleViewHolder(View view) {
            super(view);

            content = view.findViewById(R.id.content);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            profilePhoto = (ImageView) view.findViewById(R.id.profile_photo);
            username = (TextView) view.findViewById(R.id.username);
            viewsCount = (TextView) view.findViewById(R.id.views_count);
        }
    }

    /**
     * Static, so it holds the adapter, holder and bind position explicitly; the adapter is used
     * only for its context.
     */
    static class ProfileLoadCallback extends DataCallback<User> {
        final int position;
        final TwiddleViewHolder holder;
        final TwiddleAdapter adapter;

        ProfileLoadCallback(final TwiddleAdapter adapter, final int position, final TwiddleViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onDataAvailable(User data) {
            if (data != null) {
                // The user is applied only while holder.getAdapterPosition() still equals the position captured at
                // bind time. Otherwise the result is dropped.
                if (position == holder.getAdapterPosition()) {
                    holder.username.setText(data.username);
                    // Loads the small profile photo circle-cropped, with the default circle
                    // drawable as both placeholder and error image.
                    RequestBuilder<Drawable> profileRequest = Glide.with(adapter.context)
                            .load(data.getProfilePhotoSmall())
                            .apply(new RequestOptions().placeholder(R.drawable.default_profile_circle).error(R.drawable.default_profile_circle)
                                    .transform(new CircleCrop()));
                    // The listener checks the position again when the image arrives, since the row
                    // can move while the image loads.
                    profileRequest.listener(new ProfileImageListener(this));
                    profileRequest.into(holder.profilePhoto);
                }
            }
        }

        static class ProfileImageListener implements RequestListener<Drawable> {
            final ProfileLoadCallback callback;

            ProfileImageListener(final ProfileLoadCallback callback) {
                this.callback = callback;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning true tells Glide the resource is handled, so Glide does not set it on
                // the view itself; it is set here only if the position still matches.
                if (callback.position == callback.holder.getAdapterPosition()) {
                    callback.holder.profilePhoto.setImageDrawable(resource);
                }
                return true;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's target, which shows the error
                // drawable.
                return false;
            }
        }
    }
}
