/*
 * Shows SoundCategory items as a name with a rounded image, using the small or regular item layout
 * chosen once in the constructor. A row tap goes to the owning fragment's onCategoryClicked only
 * when that fragment is a SoundsFragment; otherwise it does nothing.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.fragments.SoundsFragment;
import com.braritia.twiddle.model.SoundCategory;
import com.braritia.twiddle.util.AppUtils;

import java.util.List;

public class TwiddleListAdapter extends RecyclerView.Adapter<TwiddleListAdapter.TwiddleViewHolder> {


    private final List<SoundCategory> items;
    /**
     * Selects twiddle_item_small instead of twiddle_item for every row; the adapter has a single
     * view type.
     */
    private boolean showSmallItems = false;
    private Activity activity;
    private Fragment fragment;


    public TwiddleListAdapter(List<SoundCategory> items, Fragment fragment, Activity activity, boolean showSmallItems) {
        this.items = items;
        this.activity = activity;
        this.showSmallItems = showSmallItems;
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(final TwiddleViewHolder holder, int position) {
        final SoundCategory category = items.get(position);

        holder.nameView.setText(category.name);
        // Glide is tied to the application context, so the load does not follow the activity's
        // lifecycle. The image is center-cropped and rounded by 15dp, shows the grey placeholder
        // while loading or on failure, and cross-fades in over 800 ms.
        RequestBuilder<Drawable> request = Glide.with(activity.getApplicationContext())
                .load(category.imageUrl)
                .apply(new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(15.0f, activity.getApplicationContext()))}).placeholder(R.drawable.rectangle_placeholder_grey)
                .error(R.drawable.rectangle_placeholder_grey));
        request.transition(new DrawableTransitionOptions().crossFade(800));
        request.into(holder.imageView);
        holder.rootView.setOnClickListener(view -> {
            // Taps are ignored when no activity was supplied.
            if (activity == null)
                return;

            if (fragment instanceof SoundsFragment) {
                ((SoundsFragment) fragment).onCategoryClicked(category);
            }
        });
    }

    @Override
    public TwiddleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwiddleViewHolder(LayoutInflater.from(parent.getContext()).inflate(showSmallItems ? R.layout.twiddle_item_small : R.layout.twiddle_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the label and image views, looked up by R.id.label and R.id.image in whichever item
     * layout was inflated.
     */
    class TwiddleViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public ImageView imageView;

        public TwiddleViewHolder(View view) {
            super(view);
            this.rootView = view;
            nameView = (TextView) view.findViewById(R.id.label);
            imageView = (ImageView) view.findViewById(R.id.image);
        }

    }
}
