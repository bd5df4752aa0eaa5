/*
 * Pager adapter that shows one page per ModelConfig, each page showing that mask's label at full
 * page width. The activity is held weakly, and each page's own view is the key that
 * isViewFromObject matches and destroyItem removes.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.braritia.twiddle.R;
import com.braritia.twiddle.model.ModelConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class SoundMaskPagerAdapter extends PagerAdapter {

    List<ModelConfig> masks;
    WeakReference<Activity> activityRef;

    public SoundMaskPagerAdapter(Activity activity, List<ModelConfig> masks) {
        this.masks = masks;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getCount() {
        return masks.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Activity activity = activityRef.get();
        // If the activity has been collected, a plain Object is returned and nothing is added to
        // the container, so no view ever matches it.
        if(activity == null)
            return new Object();
        View itemView = activity.getLayoutInflater().inflate(R.layout.layout_sound_mask, container, false);

        container.addView(itemView);
        ((TextView) itemView.findViewById(R.id.label)).setText(masks.get(position).label);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }
}
