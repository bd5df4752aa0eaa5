/*
 * Lets the user pick videos from the device and hands copies of them to VideoStoryBuilder to build
 * a story. Once the read permission is granted, onViewCreated queries the device videos. The
 * result is cached in videos, shown through an AIStoryAdapter, and shown again on each later
 * resume. The bound next button calls next(), which checks the adapter's selection, copies each
 * chosen file on a worker thread, and posts progress text and the build step back through a
 * Handler made on the calling thread. Attaching fails unless the parent fragment implements
 * OnFragmentInteractionListener.
 */
package com.braritia.twiddle.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.AIStoryAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;
import com.braritia.twiddle.model.RecentItem;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.media.VideoStoryBuilder;
import com.braritia.twiddle.views.LoadingView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class AIStoryGalleryFragment extends Fragment
{
    /**
     * Holds the last list from queryVideos, kept even when the fragment is detached so onResume
     * can rebuild the adapter; it is null until the first result.
     */
    private List<RecentItem> videos;
    RecyclerView videoList;
    View next;
    LoadingView loadingView;

    /**
     * The arguments bundle is left empty and nothing reads from it.
     */
    public static AIStoryGalleryFragment newInstance()
    {
        AIStoryGalleryFragment fragment = new AIStoryGalleryFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Shows the loading view in its non-loading state, with text as the message.
     */
    void showLoading(String text)
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setLoading(false);
        loadingView.setErrorText(text);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // On the first resume the query has usually not answered yet; in that case the data
        // callback shows the list itself.
        if (videos != null) showVideos(videos);
    }

    void next()
    {
        // Before binding, or before any list has arrived, there is no adapter, so a tap does
        // nothing.
        if (videoList == null || videoList.getAdapter() == null) return;

        List<RecentItem> selectedItems =
                ((AIStoryAdapter) videoList.getAdapter()).selectedItems;

        // The selection must hold 1 to 5 items; an empty or larger selection only shows a toast
        // and returns before any work starts.
        if (selectedItems.isEmpty()) {
            Toast.makeText(getContext(),
                    R.string.please_select_2_videos, Toast.LENGTH_SHORT).show();
            return;
        } else if (selectedItems.size() > 5) {
            Toast.makeText(getContext(),
                    R.string.please_select_5_videos, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("video_count", selectedItems.size());

        FirebaseAnalytics.getInstance(getContext())
                .logEvent("ai_story_create", bundle);

        TwiddleProgressDialog progressDialog =
                UiUtils.showProgressDialog(getContext(),
                        getString(R.string.please_wait),
                        getString(R.string.creating_story),
                        R.raw.recommendation_loading);

        // The worker fills this in selection order, so sources[i] is the copy of the i-th selected
        // item.
        File[] sources = new File[selectedItems.size()];

        Runnable failedCallback = () -> {
            progressDialog.dismiss();

            Toast.makeText(getContext(),
                    R.string.reading_videos_failed, Toast.LENGTH_SHORT).show();
        };

        // The Handler is made on the calling thread, so every post below runs back on that
        // thread's looper, where the dialog and toasts may be touched.
        Handler handler = new Handler();

        new Thread(() -> {
            for (int i = 0; i < selectedItems.size(); i++) {
                // Each item gets its own indexed name, so three selections give
                // ai_story_source0.mp4, ai_story_source1.mp4 and ai_story_source2.mp4.
                File dest = new File(AppUtils.getFilesDirPath(getContext(),
                        String.format("ai_story_source%d.mp4", i)));

                try {
                    InputStream videoInput = getContext().getContentResolver()
                            .openInputStream(Uri.fromFile(
                                    new File(selectedItems.get(i).url)));

                    // A failed copy or any exception posts the failure callback and ends the
                    // thread, so the build step is never reached with a partly filled sources
                    // array.
                    if (AppUtils.copyStreamToFile(videoInput, dest) == false) {
                        handler.post(failedCallback);
                        return;
                    } else sources[i] = dest;

                    videoInput.close();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    handler.post(failedCallback);
                    return;
                }
            }

            // Both posts go to the same handler in order, so the description changes before the
            // build begins.
            handler.post(() ->
                    progressDialog.setDescription(
                            getString(R.string.selecting_best_moments)));

            handler.post(() -> {
                VideoStoryBuilder.buildStory(
                        getContext(),
                        2,
                        new FinishingUpCallback(
                                this,
                                progressDialog),
                        new AppendVideoCallback(
                            this,
                            progressDialog),
                        sources);
            });
        }).start();
    }

    void loadVideos()
    {
        // Nothing is queried unless the permission is granted, and the loading view is then left
        // as it is.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) return;

        VideoStoryBuilder.queryVideos(getContext(),
                new DataCallback<List<RecentItem>>()
                {
                    @Override
                    public void onDataError(String errorText)
                    {
                        // loadingView is null while the view is unbound. A fixed message is shown,
                        // not the errorText passed in.
                        if (loadingView != null) {
                            loadingView.setErrorText(AIStoryGalleryFragment.this.getString(R.string.no_video_found_on_device));
                            loadingView.setLoading(false);
                        }
                    }

                    @Override
                    public void onDataAvailable(List<RecentItem> list)
                    {
                        // Cached before the isDetached() check so onResume() can still show the
                        // list later.
                        videos = list;

                        if (isDetached() || list == null) return;

                        showVideos(list);
                    }
                });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_aistory_gallery,
                container, false);
    }

    @Override public void onViewCreated(
            View view,
            Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        UiUtils.setLightStatusBar(view, getActivity());
        // Runs on every view creation, so coming back to this fragment queries the device again.
        loadVideos();
    }

    private void showVideos(List<RecentItem> videos)
    {
        // The adapter is replaced on every call, not updated in place.
        loadingView.setLoading(true);
        videoList.setAdapter(new AIStoryAdapter(getContext(), videos));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching throws unless the parent fragment implements OnFragmentInteractionListener.
        if (getParentFragment() instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The interface declares no methods; onAttach only checks that the parent implements it.
     */
    public interface OnFragmentInteractionListener {
    }
}
