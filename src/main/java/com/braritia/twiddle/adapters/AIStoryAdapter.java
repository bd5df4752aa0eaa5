/*
 * Shows recent videos as thumbnails that the user taps to add to or remove from a selection. Each
 * bind sets the selection overlay and wires a click that flips membership in the public
 * selectedItems list and rebinds the row. It also starts a thread that loads the MediaStore mini
 * thumbnail and posts it back to the binding thread for Glide. selectedItems keeps items in the
 * order they were tapped.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.model.RecentItem;

import java.util.ArrayList;
import java.util.List;

public class AIStoryAdapter extends RecyclerView.Adapter<AIStoryAdapter.ViewHolder> {
    /**
     * Membership uses contains and remove, so it relies on RecentItem equality.
     */
    public final List<RecentItem> selectedItems = new ArrayList<>();
    private Context context;
    private final List<RecentItem> items;

    /**
     * thumbnail and selected are filled by ButterKnife.bind through
     * AIStoryAdapter$ViewHolder_ViewBinding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View selected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    public AIStoryAdapter(Context context, List<RecentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RecentItem item = items.get(position);
        holder.selected.setVisibility(selectedItems.contains(item) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(view -> {
            // Uses the holder's current position rather than the captured one, since rows may have
            // shifted since binding.
            final RecentItem data = items.get(holder.getAdapterPosition());
            if (selectedItems.contains(data))
                selectedItems.remove(data);
            else
                selectedItems.add(data);
            // Rebinding the row re-runs onBindViewHolder, which updates the overlay.
            notifyItemChanged(holder.getAdapterPosition());
        });
        // Clearing first keeps a recycled row from showing the previous video while the new
        // thumbnail loads.
        holder.thumbnail.setImageDrawable(null);
        final Handler handler = new Handler();
        Thread th = new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, which is a quarter of the
            // pixels.
            options.inSampleSize = 2;
            options.inPurgeable = true;
            // The thumbnail query blocks, so it runs on the new thread. item.id is passed as the
            // video id.
            final Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), item.id, MediaStore.Video.Thumbnails.MINI_KIND, options);
            if (context == null || (context instanceof Activity && ((Activity)context).isDestroyed()))
                return;
            // The handler was created on the thread that bound the row, so the Glide load is
            // posted back to that thread. A holder rebound meanwhile shows another video, so the
            // bitmap is dropped.
            handler.post(() -> {
                if (holder.getAdapterPosition() != position) return;
                RequestBuilder<Drawable> requestBuilder;
                requestBuilder = Glide.with(context)
                        .load(new BitmapDrawable(context.getResources(), thumbnail));
                requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                requestBuilder.into(holder.thumbnail);
            });
        });
        th.start();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_with_thumbnail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list is the one passed in, not a copy, so callers that change it must notify the
        // adapter.
        return items.size();
    }
}
