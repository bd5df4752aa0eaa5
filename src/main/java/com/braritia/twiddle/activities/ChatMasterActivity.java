/*
 * Shows the user's messaging conversations and a row of suggested people, with a search box that
 * brings up a people list. onResume connects to SendBird when no user is connected and then calls
 * initMessaging. initMessaging loads both lists, registers a message handler that onPause removes,
 * and registers the device push token. Conversations load 20 per page, and the scroll listener
 * stores each page number in the shared page field before loadConversations reads it. Callbacks
 * from the adapters either open a chat or open a conversation's bottom-sheet menu.
 */
package com.braritia.twiddle.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.adapters.ConversationAdapter;
import com.braritia.twiddle.adapters.EndlessScrollListener;
import com.braritia.twiddle.adapters.SelectionListener;
import com.braritia.twiddle.adapters.TwiddleItemAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.fragments.PeopleFragment;
import com.braritia.twiddle.messaging.ChannelListener;
import com.braritia.twiddle.messaging.MessagingUtilities;
import com.braritia.twiddle.model.Conversation;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class ChatMasterActivity extends LocaleBaseActivity implements SelectionListener, ChannelListener {

    View more_options,back;
    RecyclerView suggested;
    RecyclerView conversations;
    AutoCompleteTextView search;
    LoadingView suggested_loading, conversations_loading;
    /**
     * Page index passed to MessagingUtilities.loadChannels. It starts at 0, and only the endless
     * scroll listener changes it.
     */
    int page = 0;

    /**
     * Only the first loadConversations result sets an adapter, so until that result arrives this
     * returns null.
     */
    private ConversationAdapter getConversationAdapter() {
        return (ConversationAdapter) conversations.getAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_master);

        // Fills the view fields and click handlers through ChatMasterActivity_ViewBinding, so it
        // must run after setContentView and before any field below is used.
        ButterKnife.bind(this);

        conversations_loading.setErrorImage(R.drawable.empty_ghost);

        FrameLayout container = findViewById(R.id.fragment_container);

        PeopleFragment frag = PeopleFragment.newInstance(true);

        // The same frag instance is captured by the search watcher, so queries reach the fragment
        // placed in the container here.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, frag);
        transaction.commit();

        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The people list shows only while the search box has focus. onBackPressed clears
                // that focus, which hides the list again.
                container.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs after every edit, so each keystroke, and the setText("") in onBackPressed,
            // sends the current query to the fragment.
            private void applyQuery()
            {
                String input  = search.getText().toString();
                //apply search
                frag.accept(input);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                applyQuery();
            }
        });

        // The cast requires conversations to use a LinearLayoutManager.
        conversations.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) conversations.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                getConversationAdapter().showProgress();
                // Stores the scroll listener's page in the field that loadConversations reads,
                // because loadConversations takes no arguments.
                ChatMasterActivity.this.page = page;
                loadConversations();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects from SendBird when the activity is destroyed; the completion callback does
        // no work.
        SendBird.disconnect(new SendBird.DisconnectHandler() {
            @Override
            public void onDisconnected() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume calls initMessaging every time and that call adds the handler again, so
        // removing it here stops messages being handled while the activity is paused.
        SendBird.removeChannelHandler("general_chat_receiver");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connects only when SendBird has no current user, using the app's auth uid. On failure
        // both loaders stop, the conversations loader shows the error string, and initMessaging is
        // not called.
        if (SendBird.getCurrentUser() == null) {
            SendBird.connect(TwiddleApp.getAuth().getCurrentUser().getUid(), new SendBird.ConnectHandler() {
                @Override
                public void onConnected(com.sendbird.android.User user, SendBirdException exception) {
                    if (exception != null) {
                        conversations_loading.setErrorText(getString(R.string.error_connecting_messaging_service));
                        suggested_loading.setLoading(false);
                        conversations_loading.setLoading(false);
                        return;
                    }
                    initMessaging();
                }
            });
        } else {
            initMessaging();
        }
    }

    void newMessage()
    {
        // Requesting focus brings up the people list through the focus listener set in onCreate.
        search.requestFocus();
    }
    public void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While searching, the first back press clears the text and the focus; only a press made
        // without focus reaches the default back behaviour.
        if (search.hasFocus()) {
            search.setText("");
            search.clearFocus();
        }
        else
            super.onBackPressed();

    }

    void loadConversations() {
        // Requests the current page with a page size of 20. The first result creates the adapter,
        // passing this activity, and later results go to updateConversations on that adapter.
        MessagingUtilities.loadChannels(page, 20, new DataCallback<List<Conversation>>() {
            @Override
            public void onDataError(String error) {
                // Stops the loading view before handing the error to the base callback's handling.
                conversations_loading.setLoading(false);
                super.onDataError(error);
            }

            @Override
            public void onDataAvailable(List<Conversation> conv) {
                //Update the conversations
               conversations_loading.setLoading(true);
                if (getConversationAdapter() == null) {
                    conversations.setAdapter(new ConversationAdapter(conv, ChatMasterActivity.this));
                }
                else {
                    getConversationAdapter().updateConversations(conv);
                }
            }
        });
    }

    public void initMessaging() {
        // Sets the channel invitation preference to true. A failure is only logged and does not
        // stop the loads below.
        SendBird.setChannelInvitationPreference(true, new SendBird.SetChannelInvitationPreferenceHandler() {
            @Override
            public void onResult(SendBirdException exception) {
                if (exception != null) {
                    com.crashlytics.android.Crashlytics.logException(exception);
                }
            }
        });

        // Runs on every resume, so both lists are fetched again each time the screen returns.
        loadSuggested();
        loadConversations();
        // Registered under the same "general_chat_receiver" key that onPause passes on. Every
        // incoming message reloads the list, after a vibrate call when its channel is a GroupChannel whose
        // isPushEnabled() is true.
        SendBird.addChannelHandler("general_chat_receiver", new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel channel, BaseMessage message) {
                if (channel instanceof GroupChannel) {
                    if (((GroupChannel)channel).isPushEnabled())
                        AppUtils.vibrate(ChatMasterActivity.this, 200);
                }
                loadConversations();
            }
        });

        //update my update token
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                // The success listener is tied to this activity, so it is dropped if the activity
                // stops before the token arrives. The token is then registered for the current
                // SendBird user, and failures are only logged.
                SendBird.registerPushTokenForCurrentUser(instanceIdResult.getToken(), new SendBird.RegisterPushTokenWithStatusHandler() {
                    @Override
                    public void onRegistered(SendBird.PushTokenRegistrationStatus status, SendBirdException exception) {

                        if (exception != null)
                            com.crashlytics.android.Crashlytics.logException(exception);
                    }
                });
            }
        });
    }

    void loadSuggested() {
        // Each result replaces the suggestions adapter rather than updating it. Only
        // onDataAvailable is overridden, so errors fall to DataCallback's default handling.
        MessagingUtilities.loadConversations(new DataCallback<ArrayList<User>>() {
            @Override
            public void onDataAvailable(ArrayList<User> users) {
                suggested_loading.setLoading(true);
                //Update the suggestions
                suggested.setAdapter(new TwiddleItemAdapter(ChatMasterActivity.this, users, ChatMasterActivity.this, 2));
            }
        });
    }

    private void showConversationMenu(final Conversation conversation)
    {
        // A PopupMenu with no anchor is built only for its Menu object, which the bottom sheet
        // then displays.
        Menu popupMenu = new PopupMenu(this, null).getMenu();
        getMenuInflater().inflate(R.menu.chat_conversation_context_menu, popupMenu);
        // Exactly one of the mute and unmute items remains, chosen by the conversation's current
        // isMute().
        if (conversation.isMute())
            popupMenu.removeItem(R.id.mute);
        else
            popupMenu.removeItem(R.id.unmute);

        com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder popup = new com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder(ChatMasterActivity.this);
        popup.setMode(0);
        popup.setMenu(popupMenu);
        popup.setItemClickListener(new BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mute:
                        MessagingUtilities.unmuteConversation(conversation, new DataCallback<Boolean>() {
                            @Override
                            public void onDataAvailable(Boolean success) {
                                if (success)
                                    getConversationAdapter().refreshConversation(conversation);
                            }
                        });
                        break;
                    case R.id.unmute:
                        MessagingUtilities.muteConversation(conversation, new DataCallback<Boolean>() {
                            @Override
                            public void onDataAvailable(Boolean success) {
                                if (success)
                                    getConversationAdapter().refreshConversation(conversation);
                            }
                        });
                        break;
                    // Delete removes the row from the adapter only on success; otherwise a toast
                    // is shown and the list stays unchanged.
                    case R.id.delete:
                        MessagingUtilities.deleteConversation(ChatMasterActivity.this, conversation, new DataCallback<Boolean>() {
                            @Override
                            public void onDataAvailable(Boolean success) {
                                if (success)
                                    getConversationAdapter().removeConversation(conversation);
                                else {
                                    Toast.makeText(ChatMasterActivity.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                }
            }
        });

        popup.createDialog().show();
    }

    /**
     * This ChannelListener callback removes nothing itself; it opens the bottom-sheet menu for the
     * conversation, where delete is one of the choices.
     */
    @Override
    public void onChannelRemoved(Conversation conversation) {
        showConversationMenu(conversation);
    }


    @Override
    public void onSelected(User user) {
        MessagingUtilities.showChatDetail(this, user);
    }

    /**
     * The conversation carries only a userId, so the User is loaded first and the chat opens when
     * it arrives. Nothing here opens the chat if that load fails.
     */
    @Override
    public void onChannelAdded(Conversation conversation) {
        DatabaseUtilities.loadUser(conversation.userId, new DataCallback<User>() {
            @Override
            public void onDataAvailable(User data) {
                MessagingUtilities.showChatDetail(ChatMasterActivity.this, data);
            }
        });
    }
}
