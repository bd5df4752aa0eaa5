/*
 * Static helpers around the SendBird chat SDK: they list users and group channels, send, load and
 * delete messages, mute and unmute channels, hide a conversation, open a chat and register the
 * push token. Each SDK call is asynchronous, and results come back through the DataCallback that
 * was passed in. Each error from a SendBird call is logged to Crashlytics. Errors reach callers in
 * one of two ways: the list, load and open calls use onDataError, while send, mute, unmute and
 * deleteConversation report false through onDataAvailable. Only openChatWithUser and
 * registerNotificationToken connect to SendBird themselves.
 */
package com.braritia.twiddle.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.ApplicationUserListQuery;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.ChatDetail;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Conversation;
import com.braritia.twiddle.model.Message2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagingUtilities {

    /**
     * Collects the user id of every result item and passes those ids to loadUsersByIds with 0 and 10.
     */
    public static void loadConversations(DataCallback<ArrayList<User>> callback) {
        ApplicationUserListQuery listQuery = SendBird.createApplicationUserListQuery();
        // next is called once, so at most one page of 10 application users is ever fetched.
        listQuery.setLimit(10);
        listQuery.next((list, e) -> {
            if (e != null) {
                Crashlytics.logException(e);
                // The query error message is passed on as the error text, after the exception is
                // logged.
                callback.onDataError(e.getMessage());
                return;
            }
            ArrayList<String> userIds = new ArrayList<>();
            for (com.sendbird.android.User item :
                    list) {
                userIds.add(item.getUserId());
            }

            // The ids keep the order in which the query returned the users.
            DatabaseUtilities.loadUsersByIds(userIds, 0, 10, callback);
        });
    }

    public static void loadChannels(int page, int perPage, DataCallback<List<Conversation>> callback) {
        GroupChannelListQuery query = GroupChannel.createMyGroupChannelListQuery();
        // The limit grows with the page, so every call fetches from the start: page 2 with perPage
        // 10 asks for 30 channels and hands back all of them, not just the third ten.
        query.setLimit((page + 1) * perPage);
        // Empty channels are left out, which matters because building a Conversation reads the
        // channel's last message.
        query.setIncludeEmpty(false);
        query.next((list, e) -> {
            if (e != null) {
                Crashlytics.logException(e);
                callback.onDataError(e.getMessage());
            } else {
                List<Conversation> conversations = new ArrayList<>();
                for (GroupChannel channel : list) {
                    // A channel whose Conversation constructor throws is dropped without a report,
                    // and so is one with no member besides the current user, since its userId
                    // stays null.
                    try {
                        Conversation conv = new Conversation(channel);
                        if (conv.userId != null)
                            conversations.add(conv);
                    } catch (Exception ex) {
                    }
                }
                callback.onDataAvailable(conversations);
            }
        });
    }

    public static void sendMessage(GroupChannel channel, Message2 message, DataCallback<Boolean> callback) {
        // Only message.text is sent; imageUrl, fileUrl and twiddleId on the Message2 are not used
        // here.
        channel.sendUserMessage(message.text, (result, e) -> {
            if (e != null) {
                Crashlytics.logException(e);
                callback.onDataAvailable(false);
            } else
                callback.onDataAvailable(true);
        });
    }

    public static void muteChannel(GroupChannel channel, DataCallback<Boolean> callback) {
        // Passes true to setPushPreference, where unmuteChannel passes false; either outcome
        // arrives as a Boolean and never through onDataError.
        channel.setPushPreference(true, e -> {
            if (e != null) {
                Crashlytics.logException(e);
                callback.onDataAvailable(false);
            } else
                callback.onDataAvailable(true);
        });

    }

    public static void showChatDetail(Activity context, User user) {
        Intent chat = new Intent(context, ChatDetail.class);
        // This putExtra overload compiles only because User is Serializable or Parcelable.
        chat.putExtra("user", user);
        context.startActivity(chat);
    }

    /**
     * Throws ClassCastException when channel is not a GroupChannel; deleteConversation checks this, this
     * method does not.
     */
    public static void muteConversation(Conversation conversation, DataCallback<Boolean> callback) {
        muteChannel((GroupChannel) conversation.channel, callback);
    }

    /**
     * When there is no current chat user, connecting must succeed before the channel call runs;
     * that failure reports an empty error message.
     */
    public static void openChatWithUser(User user, DataCallback<GroupChannel> callback) {
        // The channel creation is wrapped in a Runnable so it can run at once or from the connect
        // callback below.
        Runnable action = () -> {
            // Members are the current auth getUid() value and user.id, passed with flag true.
            GroupChannel.createChannelWithUserIds(Arrays.asList(TwiddleApp.getAuth().getUid(), user.id), true,
                    (channel, e) -> {
                        if (e != null) {
                            Crashlytics.logException(e);
                            callback.onDataError("Failed to load conversation");
                        } else {
                            callback.onDataAvailable(channel);
                        }
                    });
        };
        // A signed-in Firebase user is required here, because getCurrentUser() returns null
        // otherwise and the getUid() call on it would then throw.
        if (SendBird.getCurrentUser() == null)
            SendBird.connect(
                    TwiddleApp.getAuth().getCurrentUser().getUid(),
                    (result, e) -> {
                        if (e != null) {
                            callback.onDataError("");
                            Crashlytics.logException(e);
                        } else
                            action.run();
                    });
        else
            action.run();
    }

    /**
     * Returns without calling callback for a non-GroupChannel channel, and never calls it when the user
     * declines the dialog.
     */
    public static void deleteConversation(Activity context, Conversation conversation, DataCallback<Boolean> callback) {
        if (!(conversation.channel instanceof GroupChannel))
            return;
        UiUtils.showWarningDialog(context, "This will delete the conversation from your side but your messages will still appear on the other user's chat history. Continue?", new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean accepted) {
                if (accepted)
                    ((GroupChannel) conversation.channel).hide(e -> {
                        if (e != null) {
                            Crashlytics.logException(e);
                            callback.onDataAvailable(false);
                        } else
                            callback.onDataAvailable(true);
                    });
            }
        });
    }

    public static void unmuteChannel(GroupChannel channel, DataCallback<Boolean> callback) {
        channel.setPushPreference(false, e -> {
            if (e != null) {
                Crashlytics.logException(e);
                callback.onDataAvailable(false);
            } else
                callback.onDataAvailable(true);
        });
    }

    /**
     * Same cast as muteConversation: a non-GroupChannel channel throws.
     */
    public static void unmuteConversation(Conversation conversation, DataCallback<Boolean> callback) {
        unmuteChannel((GroupChannel) conversation.channel, callback);
    }

    public static void loadMessages(int page, int perPage, GroupChannel channel, DataCallback<List<Message2>> callback) {
        // Each call builds a new query and loads (page + 1) * perPage messages, so page 1 with
        // perPage 20 returns up to 40, the first page included again.
        channel.createPreviousMessageListQuery().load((page + 1) * perPage, true, (list, e) -> {
            if (e != null) {
                callback.onDataError("Error loading messages");
                Crashlytics.logException(e);
                return;
            } else {
                List<Message2> items = new ArrayList<>();
                for (BaseMessage msg :
                        list) {
                    // Each SendBird message is wrapped as a Message2; admin messages come through
                    // with null text and senderId.
                    items.add(new Message2(msg));
                }
                callback.onDataAvailable(items);
            }
        });
    }

    /**
     * Does nothing for anonymous users. If the chat connection is OPEN, the work runs once it is
     * disconnected instead of immediately.
     */
    public static void registerNotificationToken(Context context) {
        final FirebaseAuth auth = TwiddleApp.getAuth();
        Runnable action = () -> {
            if (TwiddleApp.isAnonymous())
                return;
            SendBird.connect(auth.getCurrentUser().getUid(), (result, e) -> {
                if (e != null) {
                    Crashlytics.logException(e);
                } else {
                    // A token stored in preferences is used first; only when it is empty is the
                    // current FirebaseInstanceId token taken.
                    String notificationToken = AppUtils.getPreferenceOrEmpty(context.getApplicationContext(), "notificationToken");
                    if (TextUtils.isEmpty(notificationToken))
                        notificationToken = FirebaseInstanceId.getInstance().getToken();

                    // The refresh is scheduled only for a non-empty token, but the profile sync
                    // below runs either way.
                    if (!TextUtils.isEmpty(notificationToken))
                        DatabaseUtilities.scheduleTokenRefresh(notificationToken);

                    DatabaseUtilities.loadUser(auth.getCurrentUser().getUid(), new DataCallback<User>() {
                        @Override
                        public void onDataAvailable(User user) {
                            // Copies the app profile's username and photo URL to the chat user.
                            // The SendBird-enabled flag on the next step is set without waiting
                            // for this update to finish.
                            SendBird.updateCurrentUserInfo(user.username, user.profilePhotoUrl,
                                    error -> {
                                        if (error != null) {
                                            Crashlytics.logException(error);
                                        }
                                    });
                            DatabaseUtilities.setSendBirdEnabled(auth.getCurrentUser().getUid(), true);
                        }
                    });
                }
            });
        };
        if (SendBird.getConnectionState() == SendBird.ConnectionState.OPEN)
            SendBird.disconnect(action::run);
        else
            action.run();
    }

    public static void deleteMessage(BaseChannel channel, Message2 message) {
        BaseMessage msg = message.baseMessage;
        // Messages without a BaseMessage, such as those made by the no-arg constructor, are
        // ignored. Errors are only logged, and no caller hears the outcome.
        if (msg == null)
            return;
        channel.deleteMessage(msg, (e) -> {
            if (e != null)
                Crashlytics.logException(e);
        });
    }

    public static void copyMessageText(Activity activity, Message2 message) {
        // text is null for file and admin messages, and that null is what reaches shareText.
        AppUtils.shareText(activity, message.text);
    }

}
