/*
 * Shows users as image tiles with a username label, in one of three sizes that itemSize picks when
 * views are created. Each bind loads the small profile photo through Glide with cropped, rounded
 * corners and a crossfade. A tap hands the bound user to the SelectionListener.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.braritia.twiddle.R;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;

import java.util.List;

public class TwiddleItemAdapter extends RecyclerView.Adapter<TwiddleItemAdapter.ItemHolder> {

    private SelectionListener callback;
    private final List<User> items;
    private Activity activity;
    /**
     * Layout size code, read in onCreateViewHolder.
     */
    private int itemSize = 0;

    public TwiddleItemAdapter(SelectionListener callback, List<User> items, Activity activity, int itemSize) {

        this.callback = callback;
        this.items = items;
        this.activity = activity;
        this.itemSize = itemSize;
    }


    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // With no activity there is no context for Glide, so the row is left unbound.
        if (activity == null) return;
        User item = items.get(position);
        holder.label.setText(item.username);

        RequestBuilder<Drawable> requestBuilder =
                Glide.with(activity.getApplicationContext())
                        .load(item.getProfilePhotoSmall())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.rectangle_background_placeholder)
                                .error(R.drawable.default_profile_circle)
                                .centerCrop()
                                .transform(new CenterCrop(), new RoundedCorners((int) AppUtils.dpToPx(10, activity.getApplicationContext())))
                        );

        // Crossfades from the placeholder over 800 ms.
        requestBuilder.transition(new DrawableTransitionOptions().crossFade(800));

        requestBuilder.into(holder.image);
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity == null) return;
                // item is captured at bind, so a tap reports the user this row was bound to.
                callback.onSelected(item);

            }
        });

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 2 selects the smaller layout, 1 the small one, and any other value, including the
        // default 0, the full-size tile.
        layout = itemSize == 2 ? R.layout.twiddle_item_smaller : itemSize == 1 ? R.layout.twiddle_item_small : R.layout.twiddle_item;
        View view = inflater.inflate(layout, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        // This adapter has no footer row, so the count equals the list size.
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView label;
        public final ImageView image;

        public ItemHolder(View view) {
            super(view);
            rootView = view;
            label = view.findViewById(R.id.label);
            image = view.findViewById(R.id.image);
        }


    }
}
