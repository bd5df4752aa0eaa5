/*
 * Feeds a ViewPager with recording mode pages, each showing a label and an icon taken from a
 * Region. getCount reports Integer.MAX_VALUE and instantiateItem wraps the position over the
 * modes, so swiping never reaches an end. Each page view is added to the container and returned as
 * its own key, which isViewFromObject and destroyItem rely on.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.common.collect.Lists;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Region;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecordingModeAdapter extends PagerAdapter {


    private final DataCallback<Integer> clickListener;
    /**
     * A weak reference, so the adapter does not keep the activity alive; once it is cleared,
     * instantiateItem returns a bare object.
     */
    WeakReference<Activity> activityRef;
    List<Region> modes;

    public RecordingModeAdapter(Activity activity, Region[] modes, DataCallback<Integer> clickListener) {

        activityRef = new WeakReference<>(activity);
        this.modes = Lists.newArrayList(modes);
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return new Object();
        }
        // the pager is endless, so positions wrap around the modes
        int index = position % modes.size();
        Region region = modes.get(index);

        View layout = activity.getLayoutInflater().inflate(R.layout.recording_mode_layout, container, false);
        container.addView(layout);
        ((TextView) layout.findViewById(R.id.label)).setText(region.labelRes);
        ((ImageView) layout.findViewById(R.id.image)).setImageResource(region.iconRes);
        if (clickListener != null) {
            layout.setOnClickListener(v -> {
                // Reports the raw pager position, not the wrapped index: with 3 modes, a tap on
                // position 7 sends 7.
                clickListener.onDataAvailable(position);
            });
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }
}
