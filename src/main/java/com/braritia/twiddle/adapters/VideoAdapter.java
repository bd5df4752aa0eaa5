/*
 * Lists recorded clips as thumbnails that the user can delete, tap and reorder by dragging.
 * Deleting goes through a warning dialog whose DeleteConfirmCallback calls removeVideo, which
 * updates the list and informs the SoundSelectionListener. Drags arrive through onItemMoved, and
 * VideoHolder dims itself while it is held. Thumbnail taps pass the holder's current position to
 * thumbnailClickCallback.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.navigation.SoundSelectionListener;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> implements ItemMoveListener {

    private SoundSelectionListener listener;
    private DataCallback<Integer> thumbnailClickCallback;
    /**
     * Public; clearVideos, addVideo and onItemMoved change it in place, while setVideos swaps the
     * reference.
     */
    public ArrayList<MediaInfo> videos;
    private Activity activity;

    public VideoAdapter(ArrayList<MediaInfo> videos, Activity activity, SoundSelectionListener listener,
                        DataCallback<Integer> thumbnailClickCallback) {
        this.videos = videos;
        this.activity = activity;
        this.listener = listener;
        this.thumbnailClickCallback = thumbnailClickCallback;
    }

    public void clearVideos() {
        // Clears the list object itself, so anyone else holding that reference also sees it empty.
        videos.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // A position beyond the list leaves the holder as it was.
        if (position > videos.size() - 1) return;
        MediaInfo info = videos.get(position);
        holder.deleteButton.setOnClickListener(view -> {
            if (activity == null) return;
            // The dialog's answer goes to DeleteConfirmCallback, which removes info only on true.
            UiUtils.showWarningDialog(activity, activity.getString(R.string.remove_video), new DeleteConfirmCallback(this, info));

        });
        holder.thumbnail.setOnClickListener(view -> {
            // holder.getAdapterPosition() is read at click time, not taken from the position bound above.
            if (thumbnailClickCallback != null) thumbnailClickCallback.onDataAvailable(holder.getAdapterPosition());
        });

        // Loads from the clip's file path; the memory cache is skipped and the disk cache keeps
        // both source and transformed data, so each bind reads from disk cache or the file.
        Glide.with(activity).load(info.file.getAbsolutePath())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(4, activity.getApplicationContext())))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.thumbnail);

        // Only the first two rows show tooltips, each with its own key passed to showTopTooltip.
        if (position == 0) {
            UiUtils.showTopTooltip(activity.getString(R.string.video_manager_first_tip), "video_manager", holder.rootView, activity, true, null);

        } else if (position == 1) {
            UiUtils.showTopTooltip(activity.getString(R.string.video_manager_tip_2), "video_manager_reoder", holder.rootView, activity, true, null);

        }
    }


    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recording_layout, parent, false);
        return new VideoHolder(view);
    }

    void removeVideo(MediaInfo video) {
        // The index is looked up by equals before removal so the notify call has a position.
        int index = videos.indexOf(video);
        notifyItemRemoved(index);
        videos.remove(video);
        if (listener != null) {
            // The last clip removed reports onAllRecordingsRemoved; otherwise the removed clip is
            // passed to onRecordingRemoved.
            if (videos.size() == 0) {
                listener.onAllRecordingsRemoved();
            } else {
                listener.onRecordingRemoved(video);
            }
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void addVideo(MediaInfo video) {
        videos.add(video);
        // The new clip is always last, at index size minus one.
        notifyItemInserted(videos.size() - 1);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two entries: moving from 0 to 1 in [a, b, c] gives
        // [b, a, c], the same as a one-step move.
        Collections.swap(videos, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    public void setVideos(ArrayList<MediaInfo> videos) {
        // Replaces the list reference without copying it, then redraws every row.
        this.videos = videos;
        notifyDataSetChanged();
    }


    /**
     * reset restores full opacity; onSelected dims the row to half.
     */
    class VideoHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final View rootView;
        public final ImageView thumbnail;
        public final View deleteButton;

        public VideoHolder(View view) {
            super(view);
            rootView = view;
            thumbnail = view.findViewById(R.id.image);
            deleteButton = view.findViewById(R.id.delete);

        }

        @Override
        public void reset() {
            rootView.setAlpha(1);
        }

        @Override
        public void onSelected() {
            rootView.setAlpha(0.5f);

        }
    }
}
