/*
 * Shows a post's comments in a bottom sheet, ten per page, with an input for adding one.
 * setupDialog inflates the layout and binds views. bindViews starts the first page load and
 * attaches an endless scroll listener that requests later pages through loadComments. loadComments
 * drops responses for any page other than the one last requested. The send button shows only while
 * the input has text; it either asks an anonymous user to sign in or submits the comment.
 * twiddleId is read in onCreate and must be set before bindViews runs, or nothing loads.
 */
package com.braritia.twiddle.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.ActivityMarker;
import com.braritia.twiddle.adapters.CommentAdapter;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Twiddle;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.Collections;
import java.util.List;

public class CommentDialogFragment extends BottomSheetDialogFragment {
    /**
     * Last page requested; a response whose page differs from it is stale and ignored.
     */
    int page = 0;
    LoadingView loadingView;
    RecyclerView commentList;
    EditText commentText;
    View sendButton;
    /**
     * Post whose comments are listed and to which new comments are added; null skips loading
     * entirely.
     */
    String twiddleId;

    /**
     * The argument key must match the one onCreate reads.
     */
    public static CommentDialogFragment newInstance(String postId) {
        final CommentDialogFragment f = new CommentDialogFragment();
        final Bundle args = new Bundle();
        args.putString("twiddle_id", postId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View view = getActivity().getLayoutInflater().inflate(R.layout.comment_dialog, null, false);
        dialog.setContentView(view);
        final FrameLayout frameLayout = (FrameLayout) dialog.getWindow().findViewById(R.id.design_bottom_sheet);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        bindViews(view);
    }

    public void loadComments(final int pageNumber) {
        page = pageNumber;
        // From the second page on, the adapter's progress row is shown while the request runs.
        if (pageNumber != 0 && commentList.getAdapter() != null)
            ((CommentAdapter) commentList.getAdapter()).showProgress();
        DatabaseUtilities.observeComments(this, twiddleId, 10, page, new DataCallback<List<Twiddle>>() {
            @Override
            public void onDataError(String error) {
                // Errors are shown only while the fragment is still attached to an activity.
                if (getActivity() == null)
                    return;
                loadingView.setErrorText(CommentDialogFragment.this.getString(R.string.comments_failed));
                loadingView.setLoading(false);
            }

            @Override
            public void onDataAvailable(List<Twiddle> data) {
                // Drops the result when a later page was requested in the meantime or the fragment
                // has left its activity; both cases would touch stale views.
                if (page != pageNumber || getActivity() == null)
                    return;
                // Comes reversed from the source order, so a response [a, b, c] is handed on as
                // [c, b, a].
                Collections.reverse(data);
                try {
                    // The first response creates the adapter; later pages go through
                    // updateComments.
                    if (commentList.getAdapter() == null) {
                        commentList.setAdapter(new CommentAdapter(getActivity(), data, twiddleId));
                    } else {
                        ((CommentAdapter) commentList.getAdapter()).updateComments(data);
                    }
                    if (data.size() == 0) {
                        loadingView.setErrorImage(R.drawable.empty_ghost);
                        loadingView.setErrorText(CommentDialogFragment.this.getString(R.string.no_comments));
                        loadingView.setLoading(false);
                    } else {
                        loadingView.setLoading(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setupDialog, so twiddleId is in place when bindViews decides whether to
        // load.
        if (getArguments() != null)
            twiddleId = getArguments().getString("twiddle_id");
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ActivityMarker) {
            ActivityMarker activityMarker = (ActivityMarker) context;
        }
    }

    private void bindViews(final View view) {
        commentList = (RecyclerView) view.findViewById(R.id.comment_list);
        sendButton = view.findViewById(R.id.comment_send);
        commentText = (EditText) view.findViewById(R.id.comment_text);
        loadingView = (LoadingView) view.findViewById(R.id.progress);
        // Hidden until the text watcher sees the first typed character.
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener((v) -> {
            // Anonymous users get a sign-in prompt instead of posting.
            if (TwiddleApp.isAnonymous()) {
                AppUtils.showSignInPrompt(getActivity(), false);
            } else {
                if (commentText.getText() == null || commentText.getText().length() == 0) {
                    Toast.makeText(getActivity(), R.string.cannot_post_empty_comment, Toast.LENGTH_SHORT).show();
                } else {
                    // The input is cleared right after addComment is called, without waiting for a
                    // result; the text watcher then sees an empty field.
                    DatabaseUtilities.addComment(commentText.getText().toString(),
                            twiddleId);
                    commentText.setText("");
                    commentText.clearFocus();
                    AppUtils.hideKeyboard(commentText, getContext());
                }
            }


        });
        commentText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The visibility checks keep the slide-in and fade-out from replaying on every
                // keystroke; they fire only when the field changes between empty and non-empty.
                if (!TextUtils.isEmpty(commentText.getText()) && sendButton.getVisibility() == View.GONE) {
                    UiUtils.slideInFromLeftSlow(sendButton, getContext());
                } else if (TextUtils.isEmpty(commentText.getText()) && sendButton.getVisibility() == View.VISIBLE) {
                    UiUtils.fadeOutAndHide(sendButton);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Loads page 0 at once; later pages come from the scroll listener, which supplies its own
        // page number.
        if (twiddleId != null) {
            loadComments(0);
            commentList.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) commentList.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    loadComments(page);
                }
            });
        }
    }
}
