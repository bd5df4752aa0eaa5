/*
 * Lists hashtags as rows, each with the tag in upper case, its formatted video count and a nested
 * list of that tag's videos, followed by one footer row. addHashtags appends only tags not yet
 * present and notifies each insert. Binding a row clears its nested list and requests page 0 of 20
 * videos for the tag. If the holder is still at the same position when the result arrives, the row
 * gets a new TwiddleAdapter and an EndlessScrollListener that adds further pages of 20 to that
 * adapter.
 */
package com.braritia.twiddle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.fragments.TwiddleListFragment;
import com.braritia.twiddle.model.HashtagInfo;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.List;

public class VideoTagsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference: addHashtags appends to it, so the caller's list grows too.
     */
    private final List<HashtagInfo> hashtags;
    /**
     * Passed on to every row's TwiddleAdapter.
     */
    private final TwiddleListFragment.ItemListener listener;
    private Context context;
    /**
     * Read by onBindViewHolder for the footer row's visibility.
     */
    private boolean loading = false;

    public VideoTagsAdapter(Context context, List<HashtagInfo> hashtags, TwiddleListFragment.ItemListener listener) {
        this.context = context;
        this.hashtags = hashtags;
        this.listener = listener;
    }

    // One extra row for the loading footer.
    @Override
    public int getItemCount() {
        return hashtags.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 is a hashtag row and any other type is the progress footer.
        View view = inflater.inflate(viewType == 0 ? R.layout.video_tag : R.layout.recycler_progressbar, parent, false);
        return viewType == 0 ? new ViewHolder(view) : new ProgressViewHolder(view);
    }

    public void addHashtags(List<HashtagInfo> list) {
        // Example: existing [a, b] and incoming [b, c, c] add only c, once, at position 2, because
        // each added tag is checked against later incoming ones. Each insert is notified at
        // hashtags.size() - 1, which is ahead of the footer.
        for (int i = 0; i < list.size(); i++) {
            boolean found = false;
            for (int j = 0; j < hashtags.size(); j++) {
                if (hashtags.get(j).tag.equals(list.get(i).tag)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                hashtags.add(list.get(i));
                notifyItemInserted(hashtags.size() - 1);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final HashtagInfo info = hashtags.get(position);

            final ViewHolder tagHolder = (ViewHolder) holder;

            tagHolder.title.setText(info.tag.toUpperCase());
            tagHolder.description.setText(String.format(context.getString(R.string.number_videos), AppUtils.formatCount(info.videoCount)));
            // Clearing the adapter first keeps a recycled row from showing the previous tag's
            // videos while the new page loads.
            tagHolder.postList.setAdapter(null);

            // First page: index 0, 20 items.
            DatabaseUtilities.loadTwiddlesByTagPage(info.tag, 0, 20, new DataCallback<List<Twiddle2>>() {
                @Override
                public void onDataError(String error) {
                    // The request can finish after this holder has been rebound. The result is
                    // discarded unless tagHolder.getAdapterPosition() still equals the position captured at bind
                    // time.
                    if (position != tagHolder.getAdapterPosition()) {
                        return;
                    }
                    // On error the loading view stops but stays visible, and the nested list stays
                    // empty.
                    tagHolder.loadingView.setLoading(false);
                }

                @Override
                public void onDataAvailable(List<Twiddle2> twiddles) {
                    if (position != tagHolder.getAdapterPosition()) {
                        return;
                    }

                    // Each successful bind builds a new TwiddleAdapter for the row, replacing any
                    // earlier one.
                    final TwiddleAdapter twiddleAdapter = new TwiddleAdapter(context, twiddles, listener, true, false);
                    tagHolder.loadingView.setVisibility(View.GONE);
                    tagHolder.postList.setAdapter(twiddleAdapter);
                    // Later pages start at 1, because the listener increments its page before
                    // calling onLoadMore. The listener of the row's earlier bind goes first.
                    tagHolder.postList.clearOnScrollListeners();
                    // The cast requires the nested list's layout manager to be a
                    // LinearLayoutManager or a subclass.
                    tagHolder.postList.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) tagHolder.postList.getLayoutManager()) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount, final RecyclerView view) {
                            // A later bind can set the row's adapter to null, and this check then
                            // skips loading the page.
                            if (!(tagHolder.postList.getAdapter() instanceof TwiddleAdapter)) {
                                return;
                            }
                            final TwiddleAdapter adapter = (TwiddleAdapter) tagHolder.postList.getAdapter();
                            // showLoading runs before the request, and addItems gets the page when
                            // it arrives.
                            adapter.showLoading();
                            DatabaseUtilities.loadTwiddlesByTagPage(info.tag, page, 20, new DataCallback<List<Twiddle2>>() {
                                @Override
                                public void onDataAvailable(List<Twiddle2> data) {
                                    adapter.addItems(data);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Footer row: visible only while loading is true.
            holder.itemView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position hashtags.size() is the footer, so with 4 tags positions 0 to 3 are rows and
        // position 4 is the footer.
        return position < hashtags.size() ? 0 : 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LoadingView loadingView;
        RecyclerView postList;
        TextView title;
        TextView description;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the four view fields through the generated
            // VideoTagsAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
