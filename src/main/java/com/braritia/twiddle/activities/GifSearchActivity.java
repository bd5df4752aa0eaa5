/*
 * Shows a two-column grid of Giphy GIFs: trending GIFs when the search box is empty and search
 * results otherwise, ten per request with rating g. Edits, the search button and scrolling near
 * the end all call loadGifs with an offset. Offset 0 replaces the adapter and shows the
 * full-screen LoadingView, while larger offsets append and use the adapter's own loading state.
 * Every response goes through handleGifResponse, which waits 1000 ms and then drops it unless its
 * query still equals the query field, so only results for the newest text reach the screen.
 */
package com.braritia.twiddle.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.GPHApiClient;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.adapters.GifAdapter;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.List;

public class GifSearchActivity extends LocaleBaseActivity {
    /**
     * Latest search text. Every loadGifs call overwrites it, and handleGifResponse compares
     * against it after the delay to discard stale responses.
     */
    String query;
    private RecyclerView gifList;
    LoadingView loadingView;
    private GPHApiClient giphyClient = new GPHApiClient("YOUR_GIPHY_API_KEY");

    private AutoCompleteTextView searchBar;
    private View searchButton;
    private View backButton;

    private void setupListeners() {

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit restarts from offset 0, so typing three letters sends three requests;
                // only the one matching the final text is shown.
                loadGifs(0);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGifs(0);
                AppUtils.hideKeyboard(searchButton, GifSearchActivity.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty box, back closes the activity; otherwise clearing the text fires
                // afterTextChanged, which reloads trending GIFs from offset 0.
                if (TextUtils.isEmpty(searchBar.getText()))
                    finish();
                else {
                    searchBar.setText("");
                    searchBar.clearFocus();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_search);
        searchBar = findViewById(R.id.searchBar);
        searchButton = findViewById(R.id.search);
        backButton = findViewById(R.id.back);
        loadingView = findViewById(R.id.loading_layout);
        gifList = findViewById(R.id.giflist);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // the last item spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span count is 2, so returning 2 gives the last item a full row; with 11
                // items, position 10 is the one widened.
                return position == gifList.getAdapter().getItemCount() - 1 ? 2 : 1;
            }
        });

        gifList.setLayoutManager(layoutManager);
        gifList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Each page holds 10 GIFs, so page 3 requests offset 30, which is appended rather
                // than replacing the list.
                loadGifs(page * 10);
            }
        });

        setupListeners();
        loadGifs(0);
    }

    private void loadGifs(final int offset) {
        query = searchBar.getText().toString();
        if (offset == 0) {
            loadingView.showLoading();
        } else {
            ((GifAdapter) gifList.getAdapter()).startLoading();
        }

        // Captured per request so each callback reports the query it was issued for, even after
        // the field has changed.
        final String currentQuery = query;


        if (TextUtils.isEmpty(currentQuery)) {
            giphyClient.trending(com.giphy.sdk.core.models.enums.MediaType.gif, 10, offset, RatingType.g, new com.giphy.sdk.core.network.api.CompletionHandler<com.giphy.sdk.core.network.response.ListMediaResponse>() {
                @Override
                public void onComplete(com.giphy.sdk.core.network.response.ListMediaResponse response, Throwable e) {
                    // A failure is logged, but the callback still continues into
                    // handleGifResponse, which handles a null response.
                    if (e != null)
                        Crashlytics.logException(e);

                    handleGifResponse(response, currentQuery, offset > 0);
                }
            });
        } else {
            giphyClient.search(query, com.giphy.sdk.core.models.enums.MediaType.gif, 10, offset, RatingType.g, null
                    , new com.giphy.sdk.core.network.api.CompletionHandler<com.giphy.sdk.core.network.response.ListMediaResponse>() {
                        @Override
                        public void onComplete(com.giphy.sdk.core.network.response.ListMediaResponse response, Throwable e) {
                            if (e != null)
                                Crashlytics.logException(e);
                            handleGifResponse(response, currentQuery, offset > 0);
                        }
                    });
        }
    }


    private void handleGifResponse(final com.giphy.sdk.core.network.response.ListMediaResponse response, final String query, final boolean loadMore) {

        // The query check runs inside the delayed task, so text changed during the 1000 ms wait
        // still discards this result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // ignore responses for a query that is no longer current
                if (query.equals(GifSearchActivity.this.query)) {
                    // Appends (loadMore) never touch the LoadingView; only a fresh load's loading
                    // state is ended here.
                    if (response == null) {
                        if (!loadMore)
                            loadingView.setLoading(false);

                    } else if (response.getData() == null || response.getData().size() <= 0) {
                        // An empty result shows the no-GIFs text only for a fresh load; an empty
                        // append leaves the list as it is and only logs.
                        if (!loadMore) {
                            loadingView.setErrorText(getString(R.string.no_gifs));
                            loadingView.setLoading(false);
                        }

                        Log.e("giphy error", getString(R.string.no_results));
                    } else {
                        if (!loadMore)
                            loadingView.setLoading(true);

                        displayGifs(response.getData(), loadMore);

                    }
                }
            }
        }, 1000);

    }

    /**
     * Replacing the adapter drops all earlier items; appending relies on the GifAdapter already
     * set by a fresh load.
     */
    private void displayGifs(List<com.giphy.sdk.core.models.Media> gifs, boolean appendMode) {
        if (appendMode) {
            ((GifAdapter) gifList.getAdapter()).appendGifs(gifs);
        } else {

            gifList.setAdapter(new GifAdapter(this, gifs));
        }
    }

}
