/*
 * Shows Giphy media as animated previews followed by one loading footer row, and opens a tapped
 * item in the video editor after downloading its MP4. Callers add pages with appendGifs, which
 * diffs the old and new lists by id and then hides the footer through stopLoading. startLoading
 * only sets the flag, so the footer shows the next time it is bound. Each preview is loaded
 * through Glide, and its Target is kept so onViewRecycled can clear the request. A tap shows a
 * progress dialog, runs DownloadTask on the chosen MP4 URL and starts VideoEditMain with the saved
 * file path.
 */
package com.braritia.twiddle.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by onBindViewHolder for the footer row: true shows the progress row and false hides it.
     */
    boolean loading = false;
    /**
     * Held by reference, not copied: appendGifs adds to this same list, so the caller's list grows
     * too.
     */
    private List<com.giphy.sdk.core.models.Media> gifs;
    /**
     * Used for Glide, animations, strings and starting the editor; onBindViewHolder returns
     * without binding while it is null.
     */
    private Activity activity;

    public GifAdapter(Activity activity, List<com.giphy.sdk.core.models.Media> gifs) {
        this.gifs = gifs;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a GIF cell and any other type inflates the progress footer,
        // matching getItemViewType.
        return viewType == 0 ? new GifViewHolder(LayoutInflater.from(parent
                .getContext())
                .inflate(R.layout.gif_item, parent, false)) : new ProgressViewHolder(LayoutInflater.from(parent
                .getContext())
                .inflate(R.layout.recycler_progressbar, parent, false));
    }

    // Cancels the holder's pending Glide request.
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            // Clearing the request stops a load that would otherwise land in a reused ImageView;
            // any exception here, such as no target stored yet, is printed and ignored so
            // recycling still completes.
            if (holder instanceof GifViewHolder)
                ((GifViewHolder) holder).getGifTarget().getRequest().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    public void stopLoading() {
        loading = false;

        // The footer is always the last position, so rebinding it applies the new flag to its
        // visibility.
        notifyItemChanged(getItemCount() - 1);
    }

    public void startLoading() {
        // Sends no notify call, so the footer's visibility changes only when that row is next
        // bound.
        loading = true;
    }

    // One extra row for the loading footer.
    @Override
    public int getItemCount() {
        return gifs.size() + 1;
    }


    public void appendGifs(List<com.giphy.sdk.core.models.Media> gifs) {
        // Snapshot taken before mutating, because this.gifs is changed in place and the diff needs
        // both versions.
        List<com.giphy.sdk.core.models.Media> oldList = new ArrayList<>(this.gifs);
        this.gifs.addAll(gifs);

        DiffUtil.Callback diffCallback = new GifDiffCallback(oldList, this.gifs);
        // Diff sizes leave out the footer; new items come after the old ones, so they are inserted
        // ahead of the footer. Example: 20 old items plus 5 new ones with distinct ids dispatch
        // inserts at 20 to 24 and push the footer from 20 to 25.
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(GifAdapter.this);
        // After the dispatch, getItemCount() - 1 is the footer's new position.
        stopLoading();
    }

    @Override
    public int getItemViewType(int position) {
        // Position gifs.size() is the footer, so with 3 gifs positions 0 to 2 return 0 and
        // position 3 returns 1.
        return position < gifs.size() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (activity == null) return;
        if (holder instanceof GifViewHolder) {
            final GifViewHolder gifHolder = (GifViewHolder) holder;
            // The holder keeps the bound media so getDownsizedUrl and getMp4Url read the item it
            // currently shows.
            gifHolder.gif = gifs.get(position);

            // The listener is replaced on every bind, so a recycled cell opens the item it now
            // shows.
            gifHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifHolder.openInEditor(activity);
                }
            });
            // The fade-in restarts on every bind, including rebinds of the same item.
            gifHolder.content.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in));
            try {
                RequestBuilder<GifDrawable> builder = Glide
                        .with(activity)
                        .asGif();

                // The preview uses the downsized rendition. The editor download uses getMp4Url
                // instead.
                builder = builder.load(gifHolder.getDownsizedUrl());

                // Caches in memory and on disk with DiskCacheStrategy.ALL; the hint color shows
                // until the GIF is ready, and centerInside keeps the whole frame visible.
                builder = builder.apply(new RequestOptions()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.appColorHint)
                        .centerInside());

                builder.transition(new DrawableTransitionOptions().crossFade(800));

                // into() returns the Target, which is stored so onViewRecycled can clear this
                // request later.
                gifHolder.setGifTarget(builder.into(gifHolder.gifImage));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed bind leaves the cell without an image instead of crashing, and the
                // exception is sent to Crashlytics.
                Crashlytics.logException(e);
            }

        } else {
            holder.itemView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * getNewListSize() returns the new size and getOldListSize() the old size. Items with equal ids also count as equal in
     * content, so an unchanged id is never rebound by the diff.
     */
    public class GifDiffCallback extends DiffUtil.Callback {

        /**
         * The snapshot copy made by appendGifs.
         */
        private final List<com.giphy.sdk.core.models.Media> oldList;
        /**
         * The adapter's live list after addAll.
         */
        private final List<com.giphy.sdk.core.models.Media> newList;

        public GifDiffCallback(List<com.giphy.sdk.core.models.Media> oldList, List<com.giphy.sdk.core.models.Media> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }


        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity is the media id, so the same GIF at another position is treated as a move.
            return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
        }
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind and null until the first bind.
         */
        public com.giphy.sdk.core.models.Media gif;

        public final ImageView gifImage;
        public final View content;

        /**
         * The Glide target from the latest load, read back by onViewRecycled.
         */
        private Target<GifDrawable> gifTarget;

        public GifViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            gifImage = (ImageView) itemView.findViewById(R.id.gif);
        }

        public String getDownsizedUrl() {
            return gif.getImages().getDownsized().getGifUrl();
        }

        public Target<GifDrawable> getGifTarget() {
            return gifTarget;
        }

        // Short GIFs use the looping rendition when one is available.
        public String getMp4Url() {
            // Logs the original's frame count, which the choice below depends on.
            Log.i("GIFframes", String.valueOf(gif.getImages().getOriginal().getFrames()));
            // Example: 30 frames with a looping rendition picks the looping MP4; 30 frames without
            // one, or 60 frames, picks the original MP4.
            return (gif.getImages().getOriginal().getFrames() < 45 && gif.getImages().getLooping() != null
                    ? gif.getImages().getLooping() : gif.getImages().getOriginal()).getMp4Url();
        }

        public void openInEditor(final Activity activity) {
            // The dialog is captured by the task's onPostExecute and dismissed there on both
            // success and failure.
            final Dialog dialog = UiUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), "Downloading file");

            DownloadTask downloadTask = new DownloadTask(activity) {

                @Override
                protected void onPostExecute(String result) {
                    try {
                        // Any exception from dismissing is logged so the result is still handled.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    // A null or empty path means DownloadTask gave up, so a 3-second snackbar is
                    // shown instead of opening the editor.
                    if (TextUtils.isEmpty(result)) {
                        UiUtils.showSnackbar(activity.getString(R.string.download_failed), Gravity.BOTTOM, activity, 3000);
                        return;
                    }
                    Intent intent = new Intent(activity, VideoEditMain.class);
                    // The downloaded file path goes under the soundUrl key, with externalVideo set
                    // to true.
                    intent.putExtra("soundUrl", result);
                    intent.putExtra("externalVideo", true);
                    activity.startActivity(intent);
                }

            };
            // The URL is picked by getMp4Url at the moment of the tap.
            downloadTask.execute(getMp4Url());
        }

        public void setGifTarget(Target<GifDrawable> gifTarget) {
            this.gifTarget = gifTarget;
        }
    }

    abstract static class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Weak so the task does not keep the activity alive; if the activity is gone, the
         * resulting exception reaches the outer catch and the task returns null.
         */
        WeakReference<Activity> activityRef;

        DownloadTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String fileName = null;
            try {
                fileName = AppUtils.getFilesDirPath(activityRef.get(), "output_append.mp4");
                int count;
                boolean inputStreamClosed = false;
                int retryCount = 0;
                // At most four attempts: the check runs before each one, so after four failures
                // retryCount is 4 and null is returned.
                while (!inputStreamClosed) {
                    if (retryCount >= 4) {
                        return null;
                    }
                    retryCount++;
                    try {
                        // Each attempt resolves the URL through the app cache's proxy and opens a
                        // fresh connection.
                        URL url = new URL(TwiddleApp.getCache(activityRef.get().getApplicationContext()).getProxyUrl(urls[0]));
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        // Output stream
                        OutputStream output = new FileOutputStream(fileName);

                        // Copies in 1 KB chunks from an 8 KB buffered stream; FileOutputStream
                        // truncates the file, so a retry overwrites what an earlier attempt left.
                        byte data[] = new byte[1024];

                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // writing data to file
                            output.write(data, 0, count);
                        }

                        Log.d("FileDownload", total + " bytes transfered");

                        // flushing output
                        output.flush();
                        // closing streams
                        output.close();
                        input.close();
                        // Reached only after the whole copy finished, and it ends the retry loop.
                        inputStreamClosed = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed attempt is logged and the loop tries again.
                        Crashlytics.logException(e);
                    }
                }

                return fileName;
            } catch (Exception e) {

                e.printStackTrace();
                Crashlytics.logException(e);
                // Null is returned when the outer setup throws or every attempt failed. onPostExecute
                // treats it as a failed download.
                return null;
            }
        }
    }
}
