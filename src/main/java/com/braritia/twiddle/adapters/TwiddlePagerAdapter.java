/*
 * Pages through a list of Twiddle2 feeds, creating a TwiddleFragment for each entry and a
 * GoogleNativeAdFragment for entries marked isAd. It remembers the current primary fragment. After
 * setFeeds or removeFeed, getItemPosition keeps each TwiddleFragment whose feed id is still
 * listed, moving it to the id's new index, and has the others recreated.
 */
package com.braritia.twiddle.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braritia.twiddle.advertising.GoogleNativeAdFragment;
import com.braritia.twiddle.feedline.TwiddleFragment;
import com.braritia.twiddle.model.Twiddle2;

import java.util.List;

public class TwiddlePagerAdapter extends FragmentStatePagerAdapter {

    List<Twiddle2> feeds;
    boolean showTitles;
    private Fragment currentFragment;

    public TwiddlePagerAdapter(FragmentManager fm, List<Twiddle2> feeds, boolean showTitles)
    {
        // BEHAVIOR_SET_USER_VISIBLE_HINT makes the pager call setUserVisibleHint on its fragments
        // when the current page changes.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);

        this.feeds = feeds;
        this.showTitles = showTitles;
    }

    public void setFeeds(List<Twiddle2> feeds) {
        this.feeds = feeds;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // currentFragment stays null until the pager first calls setPrimaryItem.
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position)
    {
        return !feeds.get(position).isAd ? TwiddleFragment.newInstance(feeds.get(position), position, showTitles) : GoogleNativeAdFragment.newInstance(position);
    }

    public void removeFeed(int position) {
        if(position >= feeds.size())
            return;
        feeds.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Exceptions from removing a page's fragment are printed and swallowed.
        try {
            super.destroyItem(container, position, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: after removeFeed(1), a fragment showing the feed that was at index 3 finds its
        // id at 2 and moves there. Ad fragments and fragments for feeds no longer listed return
        // POSITION_NONE, so the pager removes them and builds a fresh page through getItem where a
        // slot remains.
        if (object instanceof TwiddleFragment)
        {
            for(int i = 0; i < feeds.size(); i++)
            {
                Twiddle2 feed = feeds.get(i);
                if(feed.id.equals(((TwiddleFragment)object).video.id))
                {
                    return i;
                }
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }
}
