/*
 * Lists the signed-in user's favourite sounds and, inside a SoundSelection activity, hands back
 * the one tapped. Every resume loads the list again through DatabaseUtilities, while anonymous
 * users go straight to the empty layout. That empty layout holds a Lottie animation tied to the
 * visibility hint: it is shown and restarted from frame 0 when the page becomes visible, and
 * hidden when it stops being visible.
 */
package com.braritia.twiddle.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.SoundSelection;
import com.braritia.twiddle.adapters.SoundBrowserAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.views.LoadingView;

import java.util.List;

public class FavouriteSoundsFragment extends Fragment
{
    RecyclerView sounds;
    LoadingView loadingView;
    LottieAnimationView animation;
    View noSoundsLayout;

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public FavouriteSoundsFragment() {}

    public static FavouriteSoundsFragment newInstance()
    {
        return new FavouriteSoundsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.favourite_sounds, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Anonymous users never query the database, and the animation is not started in this
        // branch; only setUserVisibleHint(true) starts it.
        if (TwiddleApp.isAnonymous())
        {
            loadingView.setVisibility(View.GONE);
            noSoundsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // The query runs again on each resume, and a new adapter replaces the old one when the
            // data arrives.
            DatabaseUtilities.loadFavouriteSounds(
                    getContext(),
                    new DataCallback<List<Sound>>()
                    {
                @Override
                public void onDataAvailable(List<Sound> list)
                {
                    // The callback can arrive after the fragment has gone or before the views are
                    // bound, so it returns without touching any view.
                    if (getActivity() == null || isDetached() || loadingView == null) return;

                    loadingView.setVisibility(View.GONE);

                    // A null list is handled the same way as an empty one.
                    if (list == null || list.isEmpty())
                    {
                        noSoundsLayout.setVisibility(View.VISIBLE);
                        // When getUserVisibleHint() is false here, setUserVisibleHint(true) plays
                        // the animation later instead.
                        if (getUserVisibleHint()) animation.playAnimation();
                    }
                    else
                    {
                        SoundBrowserAdapter soundBrowserAdapter =
                                new SoundBrowserAdapter(getActivity(), list, false);

                        sounds.setAdapter(soundBrowserAdapter);

                        soundBrowserAdapter.setListener(new DataCallback<Sound>() {
                            @Override
                            public void onDataAvailable(Sound sound) {
                                // A picked sound is returned only when the activity is a
                                // SoundSelection. Otherwise the tap does nothing here.
                                if (getActivity() instanceof SoundSelection) {
                                    ((SoundSelection) getActivity()).returnSound(sound);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // A non-null noSoundsLayout means binding has run, and binding sets animation in the same
        // step.
        if (isVisibleToUser &&
                noSoundsLayout != null &&
                noSoundsLayout.getVisibility() == View.VISIBLE)
        {
            // Rewinding to frame 0 makes each return to the page replay the animation from its
            // start.
            animation.setFrame(0);
            animation.setVisibility(View.VISIBLE);
            animation.playAnimation();
        } else if (isVisibleToUser == false && animation != null) {
            // The animation is only hidden, not stopped; the next visible hint rewinds and replays
            // it.
            animation.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // This only binds the views; loading waits for onResume, which comes after this.
        ButterKnife.bind(this,
                view);
    }
}
