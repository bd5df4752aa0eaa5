/*
 * Shows each SoundCue as a row with the sound's name and owner, and passes the cue to the
 * DataCallback's onDataAvailable when the row's info view is tapped. The list is read by
 * reference, and a null list shows no rows.
 */
package com.braritia.twiddle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.SoundCue;

import java.util.List;

public class RecommendationSoundAdapter extends RecyclerView.Adapter<RecommendationSoundAdapter.ViewHolder> {
    List<SoundCue> sounds;
    DataCallback<SoundCue> listener;

    public RecommendationSoundAdapter(List<SoundCue> sounds, DataCallback<SoundCue> listener) {
        this.sounds = sounds;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SoundCue item = sounds.get(position);
        holder.name.setText(item.sound.name);
        holder.artist.setText(item.sound.owner);
        // The lambda captures this bind's item, and the null check lets the adapter work without a
        // listener.
        holder.info.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onDataAvailable(item);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendation_sound, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return sounds == null ? 0 : sounds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView artist;
        View info;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills name, artist and info through the generated
            // RecommendationSoundAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
