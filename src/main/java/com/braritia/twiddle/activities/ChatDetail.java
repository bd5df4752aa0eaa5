/*
 * Screen for a one-to-one chat with the user passed in the intent's "user" extra, backed by a
 * SendBird group channel. onResume opens the channel. Once it arrives, it registers a handler that
 * adds incoming messages, loads a page of 20 and finds the other member. Meanwhile a timer
 * refreshes that member's online status every three seconds. onPause removes the handler and
 * cancels the timer, so the two methods must stay paired. Scrolling loads further pages into the
 * adapter, and after each new message the list scrolls to position 0. Sending, muting and the
 * per-message copy, share and delete actions go through MessagingUtilities.
 */
package com.braritia.twiddle.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.android.SendBird;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.adapters.ChatMessageAdapter;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.messaging.MessagingUtilities;
import com.braritia.twiddle.model.Message2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.MessageListener;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.views.GifEditText;
import com.braritia.twiddle.views.LoadingView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatDetail extends LocaleBaseActivity implements MessageListener {

    /**
     * Chat partner read from the intent. Its id is matched against the channel members to find
     * otherMember.
     */
    User user;

    /**
     * Null until the channel opens and a member with the partner's id is found. The status timer
     * skips its work while it is null.
     */
    Member otherMember;
    /**
     * Null until openChatWithUser delivers it; openContextMenu returns early while it is null.
     */
    GroupChannel channel;

    @BindView(R.id.status)
    TextView status;

    @BindView(R.id.more_options_layout)
    View more_options_layout;

    @BindView(R.id.messages_loading)
    LoadingView messages_loading;

    @BindView(R.id.username)
    TextView username;

    @BindView(R.id.photo)
    ImageView photo;

    @BindView(R.id.messages)
    RecyclerView messages;

    @BindView(R.id.send)
    ImageView send;

    @BindView(R.id.text)
    GifEditText text;

    /**
     * Created in onResume and cancelled and cleared in onPause. A cancelled Timer cannot be
     * reused, so each resume builds a new one.
     */
    Timer refreshTimer;
    /**
     * Page index passed to MessagingUtilities.loadMessages. It starts at 0 and is replaced by the
     * scroll listener's page number before each further load.
     */
    private int page = 0;

    /**
     * With no user, the loading view is switched off and nothing else is shown. Otherwise the
     * small profile photo loads over a placeholder with an 800 ms cross-fade.
     */
    private void showProfile() {
        if (user == null) {
            messages_loading.setLoading(false);
            return;
        }

        username.setText(user.username);

        RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                .load(user.getProfilePhotoSmall())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_profile_small));

        requestBuilder.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(800));
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                photo.setImageDrawable(resource);
                // Returning true tells Glide that the listener has handled the image, so the
                // drawable is set on the view here rather than by the target.
                return true;
            }
        });
        requestBuilder.into(photo);
    }

    /**
     * The adapter is set by the first loadMessages result, so this returns null until then.
     */
    private ChatMessageAdapter getMessageAdapter() {
        return (ChatMessageAdapter) messages.getAdapter();
    }

    public void closeOptions() {
        UiUtils.slideOutLeftAndHide(more_options_layout, this);
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        ButterKnife.bind(this);

        user = (User) getIntent().getSerializableExtra("user");
        showProfile();

        // EndlessScrollListener hands onLoadMore a page number. It is stored in page so that
        // loadMessages requests that page, and the adapter shows a loading row in the meantime.
        messages.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) messages.getLayoutManager()) {
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount, RecyclerView view) {
                page = pageNumber;

                getMessageAdapter().showLoading();
                loadMessages();
            }
        });
    }

    @Override
    protected void onPause() {
        // The key must match the one used in onResume, so that the handler stops delivering to a
        // paused screen.
        SendBird.removeChannelHandler("sendbird_channel");
        refreshTimer.cancel();
        refreshTimer = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshTimer = new Timer();
        // A delay of 0 and a period of 3000 ms refresh the status at once and then every three
        // seconds. TimerTask runs on the timer's own thread, so the TextView update is posted to
        // the UI thread.
        refreshTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (otherMember == null) return;

                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateStatus();
                                    }
                                }
                        );
                    }
                },
                0,
                3000
        );

        // The channel arrives asynchronously, so the handler, the first load, mark-as-read and the
        // member lookup all wait for it.
        MessagingUtilities.openChatWithUser(user, new DataCallback<GroupChannel>() {
            @Override
            public void onDataAvailable(GroupChannel data) {
                channel = data;

                SendBird.addChannelHandler("sendbird_channel", new SendBird.ChannelHandler() {
                    @Override
                    public void onMessageReceived(com.sendbird.android.BaseChannel baseChannel, BaseMessage baseMessage) {
                        // A message is added only if it belongs to this chat and the adapter
                        // already exists. Each one is marked read because the chat is on screen.
                        if (baseChannel.equals(channel) && getMessageAdapter() != null) {
                            getMessageAdapter().addMessage(new Message2(baseMessage));
                            messages.scrollToPosition(0);
                            channel.markAsRead();
                        }
                    }
                });

                loadMessages();
                channel.markAsRead();
                // Checks every member and keeps the one whose id equals the partner's. If none
                // matches, otherMember keeps its earlier value.
                for (Member member : channel.getMembers()) {
                    if (member.getUserId().equals(user.id)) {
                        otherMember = member;
                    }
                }
            }
        });
    }

    @OnClick(R.id.context_menu)
    public void openContextMenu() {
        if (channel == null) return;

        PopupMenu popup = new PopupMenu(this, findViewById(R.id.context_menu));
        Menu menu = popup.getMenu();
        getMenuInflater().inflate(R.menu.chat_conversation_context_menu, menu);

        // Only one of mute and unmute stays in the menu, chosen by whether push is currently
        // enabled; delete is always removed.
        if (!channel.isPushEnabled()) {
            menu.removeItem(R.id.mute);

        } else {
            menu.removeItem(R.id.unmute);
        }

        menu.removeItem(R.id.delete);

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mute:
                        MessagingUtilities.unmuteChannel(channel, new DataCallback<Boolean>() {
                            @Override
                            public void onDataAvailable(Boolean data) {

                            }
                        });
                        break;

                    case R.id.unmute:
                        MessagingUtilities.muteChannel(channel, new DataCallback<Boolean>() {
                            @Override
                            public void onDataAvailable(Boolean data) {

                            }
                        });
                        break;
                }
                return true;
            }
        });
    }

    @OnClick(R.id.options)
    public void openOptions() {
        UiUtils.slideInFromRight(more_options_layout, this);
    }

    public boolean imeText(TextView textView, int actionId, KeyEvent keyEvent) {
        return true;
    }

    /**
     * Builds the message from the signed-in user's id and the typed text. The message is added to
     * the list only after sendMessage reports true, but the input field is cleared at once.
     */
    @OnClick(R.id.send)
    public void sendTextMessage() {
        final Message2 message = new Message2();
        message.senderId = TwiddleApp.getAuth().getCurrentUser().getUid();
        message.text = text.getText().toString();

        MessagingUtilities.sendMessage(channel, message, new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean data) {
                if (data) {
                    getMessageAdapter().addMessage(message);
                    messages.scrollToPosition(0);

                } else {
                    Toast.makeText(ChatDetail.this, "There was an error sending this message. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        text.setText("");
    }

    /**
     * Slides the send button in when text appears and out when the field empties. The visibility
     * checks stop the animation from replaying on every keystroke.
     */
    @OnTextChanged(value = R.id.text, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void userTyped(CharSequence text) {
        if (TextUtils.isEmpty(this.text.getText()) && send.getVisibility() == View.VISIBLE) {
            send.clearAnimation();
            UiUtils.slideOutRightQuicklyAndHide(send, this);

        } else if (!TextUtils.isEmpty(this.text.getText()) && send.getVisibility() == View.GONE) {
            send.clearAnimation();
            UiUtils.slideInFromLeftSlow(send, this);
        }
    }

    @OnClick(R.id.profile)
    public void viewProfile() {
        AppUtils.openUserProfile(this, user.id);
    }

    /**
     * Requests 20 messages for the current page. The result is dropped if the activity is
     * finishing or destroyed, since the callback can arrive after the screen is gone. The first
     * result creates the adapter; later results go through setMessages.
     */
    public void loadMessages() {
        MessagingUtilities.loadMessages(page, 20, channel, new DataCallback<List<Message2>>() {
            @Override
            public void onDataAvailable(List<Message2> data) {
                if (isFinishing() || isDestroyed()) return;
                messages_loading.setLoading(true);

                if (messages.getAdapter() == null) {
                    messages.setAdapter(new ChatMessageAdapter(data, ChatDetail.this));

                } else {
                    getMessageAdapter()
                            .setMessages(data);
                }
            }
        });
    }

    /**
     * Shows the active label while the partner is online; otherwise shows how long ago they were
     * last seen. Requires otherMember to be set.
     */
    public void updateStatus() {
        status.setText(otherMember.getConnectionStatus() == com.sendbird.android.User.ConnectionStatus.ONLINE ?
                getString(R.string.chat_active) :
                AppUtils.formatTimeAgo(otherMember.getLastSeenAt(), false));
    }

    /**
     * A throwaway PopupMenu only supplies a Menu to inflate into. Own messages keep the my_message
     * group and others keep other_message, and the result is shown as a bottom sheet.
     */
    @Override
    public void onMessageSelected(final Message2 message) {
        Menu menu = new PopupMenu(this, null).getMenu();
        getMenuInflater().inflate(R.menu.chat_message_context_menu, menu);

        if (message.isMe()) {
            menu.removeGroup(R.id.other_message);

        } else {
            menu.removeGroup(R.id.my_message);
        }

        com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder bottomSheet = new com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder(this);
        bottomSheet.setMode(0);
        bottomSheet.setMenu(menu);
        bottomSheet.setItemClickListener(new com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:
                        AppUtils.copyToClipboard(ChatDetail.this, message.text);
                        break;

                    case R.id.share:
                        MessagingUtilities.copyMessageText(ChatDetail.this, message);
                        break;

                    case R.id.delete:
                        // The delete is sent to the channel and the row is removed from the
                        // adapter straight away, without waiting for a result.
                        MessagingUtilities.deleteMessage(channel, message);
                        getMessageAdapter()
                                .removeMessage(message);
                        break;
                }
            }
        });

        bottomSheet.createDialog().show();
    }
}
