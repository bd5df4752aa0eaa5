/*
 * Lets the user pick a sound or a recommended ambient profile and hands the choice back to the
 * calling activity as a result. Two pager tabs host recommendation and favourite fragments, a
 * category list is filled from the database, and a search fragment receives the typed query. A
 * keyboard listener swaps the tabs and category list for the search container while the keyboard
 * is open. returnSound, returnRecommendation and the request-code-1 path each call setResult then
 * finish, with a "type" extra of "sound" or "recommendation" naming the other extra to read. The
 * shared preview player is reset on pause and released on destroy.
 */
package com.braritia.twiddle.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.fragments.FavouriteSoundsFragment;
import com.braritia.twiddle.fragments.RecommendationsFragment;
import com.braritia.twiddle.fragments.SoundsFragment;
import com.braritia.twiddle.model.AmbientProfile;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.SoundCategory;
import com.braritia.twiddle.util.PreviewPlayer;

import java.lang.ref.WeakReference;
import java.util.List;

public class SoundSelection extends LocaleBaseActivity {

    ViewPager mViewPager;

    TabLayout tabLayout;

    FrameLayout searchContainer;

    RecyclerView categories;

    /**
     * Created in onCreate and fed each change of the search text; it is null until then.
     */
    SoundsFragment searchFragment;

    /**
     * Bound to the close button; the caller gets RESULT_CANCELED and no data.
     */
    void cancel(){
        setResult(RESULT_CANCELED);
        finish();
    }
    /**
     * Logs one analytics event each time the search bar gains focus, not once per keystroke, and
     * nothing when focus is lost.
     */
    void onSearchFocus(boolean hasFocus){
        if(hasFocus)
            FirebaseAnalytics.getInstance(this).logEvent("search__click",null);
    }
    /**
     * Passes the whole current search text on every edit; the null check skips edits that arrive
     * before onCreate assigns the fragment.
     */
    void onTextChanges(CharSequence charSequence){
        if(searchFragment!=null)
            searchFragment.accept(charSequence.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 1 is wrapped the same way returnSound does it, with type
        // "sound" and the same "sound" extra, so the caller reads one result shape. Every result
        // still reaches super.
        if(requestCode == 1 && resultCode== RESULT_OK){
            Intent i = new Intent();
            i.putExtra("type","sound");
            i.putExtra("sound", data.getSerializableExtra("sound"));
            setResult(RESULT_OK, i);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the result shape the caller expects: "type" is "sound" and the Sound object sits
     * under the "sound" key.
     */
    public void returnSound(Sound sound){
        Intent intent = new Intent();
        intent.putExtra("type","sound");
        intent.putExtra("sound",sound);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Same pattern as returnSound, but with type "recommendation" and the profile stored under
     * "recommendation".
     */
    public void returnRecommendation(AmbientProfile profile){
        Intent intent = new Intent();
        intent.putExtra("type","recommendation");
        intent.putExtra("recommendation",profile);
        setResult(RESULT_OK,intent);
        finish();
    }

    private SectionsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_selection);
        // Binding must follow setContentView, because it looks views up in the inflated layout.
        // Until it runs, every view field is null.
        ButterKnife.bind(this);

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager.setOffscreenPageLimit(2);
        // There are only two pages and the offscreen limit above is 2, so both tab fragments stay
        // alive while the user swipes.
        mViewPager.setAdapter(pagerAdapter);

        // These two listeners link the pager and the tabs both ways: a swipe selects the matching
        // tab, and a tab tap moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        // The search fragment goes into search_container, and a sound tapped in its results
        // returns straight to the caller through returnSound.
        searchFragment = SoundsFragment.newInstance(false, false);
        getSupportFragmentManager().beginTransaction().replace(R.id.search_container, searchFragment).commit();
        searchFragment.setCallback(new DataCallback<Sound>() {
            @Override
            public void onDataAvailable(Sound data) {
                SoundSelection.this.returnSound(data);
            }
        });

        // While the keyboard is open, the tabs and categories are hidden and the search results
        // shown; when it closes, the reverse happens.
        c.i.a.KeyboardToggleHelper.addListener(this, isOpen -> {
            tabLayout.setVisibility(isOpen?View.GONE:View.VISIBLE);
            categories.setVisibility(isOpen?View.GONE:View.VISIBLE);
            searchContainer.setVisibility(isOpen?View.VISIBLE:View.GONE);
        });
        // runOnUiThread puts the adapter change on the main thread, whichever thread delivers the
        // list. The isFinishing/isDestroyed check skips it if the screen closed while loading.
        DatabaseUtilities.loadSoundCategories(new DataCallback<List<SoundCategory>>() {
            @Override
            public void onDataAvailable(List<SoundCategory> data) {
                runOnUiThread(() -> {
                    if(!isFinishing() && !isDestroyed()) {
                        categories.setAdapter(new CategoriesAdapter(SoundSelection.this, data, new SoundCategorySelectCallback(SoundSelection.this)));
                    }
                });

            }
        });
    }

    /**
     * Shows one row per category and reports a tapped category to the listener. It keeps the given
     * list itself and reads it on each bind and count.
     */
    class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>{

        List<SoundCategory> items;
        /**
         * The context is held weakly, so a pending image load does not keep the activity alive
         * through this adapter.
         */
        WeakReference<Context> contextRef;
        DataCallback<SoundCategory> listener;

        public CategoriesAdapter(Context context, List<SoundCategory> categories, DataCallback<SoundCategory> listener){
            items = categories;
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder{
            ImageView image;

            TextView title;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this,itemView);
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches row views itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sound_category_new,parent, false);
            return new CategoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

            Context context = contextRef.get();
            // If the context has been collected, the row is left unbound.
            if(context == null)
                return;
            SoundCategory category = items.get(position);
            // Glide loads imageUrl with a cross-fade. The image is centre-cropped first and then
            // its corners are rounded with radius 24, so the corners match the cropped image.
            RequestBuilder<Drawable> categoryImage = Glide.with(context).load(category.imageUrl);
            categoryImage.transition(DrawableTransitionOptions.withCrossFade());
            categoryImage.apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(24)))
                    .into(holder.image);
            holder.title.setText(category.name);
            // The listener is set again on every bind, so a recycled row reports the category it
            // shows now.
            holder.itemView.setOnClickListener(v -> {
                if(listener!=null){
                    listener.onDataAvailable(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared preview player when the screen is destroyed.
        PreviewPlayer.releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Resets any running preview whenever the screen leaves the foreground.
        PreviewPlayer.resetPreview();
        super.onPause();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter{

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to recommendations and position 1 to favourites, matching the tab
            // order.
            switch (position){
                case 0:
                    return RecommendationsFragment.newInstance();
                case 1:
                    return FavouriteSoundsFragment.newInstance();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position is the stable id, so each page's fragment is tracked by its index.
            return position;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }
}
