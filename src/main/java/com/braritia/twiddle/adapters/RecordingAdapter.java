/*
 * Shows a list of MediaInfo recordings as thumbnails loaded from their files. The selected row is
 * drawn fully opaque and every other row at half opacity. A tap reports the row's item through the
 * DataCallback and moves the selection, re-binding the old and new rows so their opacity swaps.
 * The holder implements ItemTouchViewHolder, so TouchHelperCallback can dim a row while it is
 * dragged.
 */
package com.braritia.twiddle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.AppUtils;

import java.util.List;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {

    public final List<MediaInfo> recordings;
    /**
     * Adapter position of the highlighted row; the constructor's value is shown until the first
     * tap.
     */
    int selectedPosition = 0;
    private Context context;
    private DataCallback<MediaInfo> listener;

    public RecordingAdapter(List<MediaInfo> recordings, Context context, int selectedPosition, DataCallback<MediaInfo> listener ) {
        this.recordings = recordings;
        this.context = context;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(final RecordingViewHolder holder, int position) {
        // Positions past the end of recordings are left unbound rather than read.
        if (position > recordings.size() - 1)
            return;
        holder.deleteButton.setVisibility(View.GONE);
        final MediaInfo item = recordings.get(position);
        // Selection is compared against the holder's current adapter position; a match gives
        // opacity 1, anything else 0.5.
        holder.image.setAlpha((holder.getAdapterPosition() == selectedPosition ? 1f: 0.5f));

        // Example: with row 2 selected, tapping row 5 sends item 5 to the listener and sets
        // selectedPosition to 5. It then notifies rows 2 and 5, which re-bind at 0.5 and 1.
        holder.itemView.setOnClickListener(view -> {
            listener.onDataAvailable(item);
            // -1 means nothing was selected before, so only the new row gets notifyItemChanged().
            int prevSelectedPosition = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            if (prevSelectedPosition != -1)
                notifyItemChanged(prevSelectedPosition);

            notifyItemChanged(selectedPosition);

        });
        // The thumbnail is read from the file's absolute path, center-cropped and then given 4dp
        // rounded corners. The memory cache is skipped, while the disk cache keeps both the source
        // and the transformed image.
        Glide.with(context).load(item.file.getAbsolutePath()).apply(new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(4f, context))}).skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.image);

    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    /**
     * Drag feedback for TouchHelperCallback: onSelected() dims the whole row to 0.5 while it is
     * held, and reset() brings it back to 1.
     */
    class RecordingViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final View rootView;
        public final ImageView image;
        public final View deleteButton;

        public RecordingViewHolder(View view) {
            super(view);
            this.rootView = view;
            image = (ImageView) view.findViewById(R.id.image);
            deleteButton = view.findViewById(R.id.delete);
        }

        @Override
        public void reset() {
            rootView.setAlpha(1f);
        }

        @Override
        public void onSelected() {
            rootView.setAlpha(0.5f);
        }
    }
}
