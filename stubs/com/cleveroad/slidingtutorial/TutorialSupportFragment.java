// Stand-in for the sliding tutorial's TutorialSupportFragment,
// for AndroidX fragments: a ViewPager over the page layouts from the options' page provider, the page
// colours blending into each other while sliding, page items drifting as their TransformItems say, a
// row of indicator dots, an optional skip button, page change listeners, endless paging and removal of
// the fragment when the user slides past the last page, if asked.
package com.cleveroad.slidingtutorial;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TutorialSupportFragment extends Fragment {

    /** Position reported for the empty page past the last one. */
    private static final int EMPTY_FRAGMENT_POSITION = -1;
    /** Pages on each side of the start when paging endlessly. */
    private static final int ENDLESS_ROUNDS = 1000;

    private TutorialOptions options;
    private final List<OnTutorialPageChangeListener> listeners = new ArrayList<>();
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private FrameLayout root;
    private ViewPager pager;
    private Indicator indicator;

    /** A builder for the options of a tutorial. */
    public static TutorialOptions.Builder<Fragment> newTutorialOptionsBuilder(Context context) {
        return new TutorialOptions.Builder<>(context);
    }

    public static TutorialSupportFragment newInstance(TutorialOptions options) {
        TutorialSupportFragment fragment = new TutorialSupportFragment();
        fragment.options = options;
        return fragment;
    }

    /** Adds a page change listener; false if it was already there. */
    public boolean addOnTutorialPageChangeListener(OnTutorialPageChangeListener listener) {
        if (listener == null || listeners.contains(listener))
            return false;
        return listeners.add(listener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        root = new FrameLayout(context);
        if (options == null)
            return root; // recreated by the system without its options: shows nothing
        float density = context.getResources().getDisplayMetrics().density;

        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages(inflater));
        pager.setPageTransformer(false, this::transform);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                scrolled(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                selected(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new Indicator(context);
        indicator.count = options.pagesCount;
        indicator.size = options.indicatorOptions.elementSize;
        indicator.spacing = options.indicatorOptions.elementSpacing;
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = Math.round(24 * density);
        root.addView(indicator, indicatorParams);

        if (options.skipButton) {
            TextView skip = new TextView(context);
            skip.setText("Skip");
            skip.setTextColor(Color.WHITE);
            skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int pad = Math.round(16 * density);
            skip.setPadding(pad, pad, pad, pad);
            skip.setOnClickListener(view -> {
                if (options.skipListener != null)
                    options.skipListener.onClick(view);
            });
            root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }

        int first = options.infiniteScroll ? options.pagesCount * ENDLESS_ROUNDS : 0;
        pager.setCurrentItem(first, false);
        scrolled(first, 0f);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
        pager = null;
        indicator = null;
    }

    /** The page index shown at an adapter position (-1 for the empty page). */
    private int pageAt(int position) {
        if (options.infiniteScroll)
            return position % options.pagesCount;
        return position < options.pagesCount ? position : EMPTY_FRAGMENT_POSITION;
    }

    private int colourAt(int position) {
        int page = pageAt(position);
        return page == EMPTY_FRAGMENT_POSITION ? Color.TRANSPARENT : options.colorAt(page);
    }

    private void scrolled(int position, float offset) {
        if (root == null)
            return;
        int colour = (Integer) argb.evaluate(offset, colourAt(position), colourAt(position + 1));
        root.setBackgroundColor(colour);
        int page = pageAt(position);
        if (page == EMPTY_FRAGMENT_POSITION) {
            indicator.setAlpha(0f);
        } else {
            boolean intoEmpty = pageAt(position + 1) == EMPTY_FRAGMENT_POSITION;
            indicator.setAlpha(intoEmpty ? 1f - offset : 1f);
            indicator.show(page, intoEmpty ? 0f : offset);
        }
    }

    private void selected(int position) {
        int page = pageAt(position);
        for (OnTutorialPageChangeListener listener : new ArrayList<>(listeners))
            listener.onPageChanged(page);
        if (page == EMPTY_FRAGMENT_POSITION && options.autoRemove && isAdded())
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /** Drifts the page's transform items by their shift times the slide distance. */
    private void transform(View page, float position) {
        Object tag = page.getTag();
        if (!(tag instanceof PageOptions))
            return;
        float distance = position * page.getWidth();
        for (TransformItem item : ((PageOptions) tag).items) {
            View view = page.findViewById(item.viewId);
            if (view == null)
                continue;
            float sign = item.direction == Direction.LEFT_TO_RIGHT ? 1f : -1f;
            view.setTranslationX(sign * distance * item.shift);
        }
    }

    /** The page layouts, plus an empty page at the end when the tutorial removes itself. */
    private class Pages extends PagerAdapter {
        private final LayoutInflater inflater;

        Pages(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            if (options.infiniteScroll)
                return options.pagesCount * ENDLESS_ROUNDS * 2;
            return options.pagesCount + (options.autoRemove ? 1 : 0);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int page = pageAt(position);
            View view;
            if (page == EMPTY_FRAGMENT_POSITION) {
                view = new View(container.getContext());
            } else {
                PageOptions pageOptions = options.pageProvider.provide(page);
                view = inflater.inflate(pageOptions.layoutResId, container, false);
                view.setTag(pageOptions);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /** A row of dots, the current page's one opaque and the next growing opaque as it slides in. */
    public static class Indicator extends View {
        int count;
        float size;
        float spacing;
        private int selected;
        private float offset;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Indicator(Context context) {
            this(context, null);
        }

        public Indicator(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.WHITE);
        }

        void show(int selected, float offset) {
            this.selected = selected;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = Math.round(count * size + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
            int height = Math.round(size) + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = size / 2;
            float cy = getPaddingTop() + radius;
            int next = count > 0 ? (selected + 1) % count : 0;
            for (int i = 0; i < count; i++) {
                float weight = i == selected ? 1f - offset : i == next ? offset : 0f;
                paint.setAlpha(Math.round(255 * (0.4f + 0.6f * weight)));
                float cx = getPaddingLeft() + radius + i * (size + spacing);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
