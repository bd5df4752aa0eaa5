// Stand-in for the SendBird chat SDK's GroupChannel: group channels of the in-memory chat server, with
// per-member state (push preference, hidden, unread count). Results reach the handlers on the main thread.
package com.sendbird.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupChannel extends BaseChannel {
    final boolean distinct;
    final long createdAt;
    /** Member user id -> that member's state, in joining order. Guarded by ChatServer.LOCK. */
    final Map<String, MemberState> members = new LinkedHashMap<>();

    static final class MemberState {
        boolean pushEnabled = true;
        boolean hidden;
        int unread;
    }

    GroupChannel(String url, boolean distinct, Set<String> memberIds) {
        super(url);
        this.distinct = distinct;
        this.createdAt = System.currentTimeMillis();
        for (String id : memberIds) members.put(id, new MemberState());
    }

    /** A query over the connected user's channels. */
    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    /**
     * Creates a channel of these users and the connected user. A distinct channel is made once per member set:
     * asking again for the same members gives the existing one.
     */
    public static void createChannelWithUserIds(List<String> userIds, boolean distinct, GroupChannelCreateHandler handler) {
        GroupChannel channel = null;
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            Set<String> memberIds = new LinkedHashSet<>();
            if (me != null) memberIds.add(me);
            for (String id : userIds) {
                if (TextUtils.isEmpty(id)) {
                    error = new SendBirdException("Invalid user id");
                    break;
                }
                memberIds.add(id);
            }
            if (me == null) {
                error = ChatServer.notConnected();
            }
            if (error == null && distinct) {
                for (GroupChannel existing : ChatServer.channels) {
                    if (existing.distinct && existing.members.keySet().equals(memberIds)) {
                        channel = existing;
                        break;
                    }
                }
            }
            if (error == null && channel == null) {
                for (String id : memberIds) ChatServer.user(id);
                channel = new GroupChannel("group_channel_" + (++ChatServer.lastChannelNumber), distinct, memberIds);
                ChatServer.channels.add(channel);
            }
        }
        final GroupChannel result = error == null ? channel : null;
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(result, failure));
    }

    /** Sets whether the connected user gets push notifications of this channel. */
    public void setPushPreference(boolean pushEnabled, GroupChannelSetPushPreferenceHandler handler) {
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            if (state == null) {
                error = ChatServer.connectedUserId == null ? ChatServer.notConnected() : new SendBirdException("Not a member of this channel");
            } else {
                state.pushEnabled = pushEnabled;
            }
        }
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(failure));
    }

    /** Hides the channel from the connected user's channel list until a new message arrives in it. */
    public void hide(GroupChannelHideHandler handler) {
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            if (state == null) {
                error = ChatServer.connectedUserId == null ? ChatServer.notConnected() : new SendBirdException("Not a member of this channel");
            } else {
                state.hidden = true;
            }
        }
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(failure));
    }

    /** A query over the messages of this channel, from the newest back. */
    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }

    /** Marks all messages read for the connected user. */
    public void markAsRead() {
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            if (state != null) state.unread = 0;
        }
    }

    /** Whether the connected user gets push notifications of this channel. */
    public boolean isPushEnabled() {
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            return state == null || state.pushEnabled;
        }
    }

    /** Messages the connected user has not read. */
    public int getUnreadMessageCount() {
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            return state == null ? 0 : state.unread;
        }
    }

    /** The members. */
    public List<Member> getMembers() {
        synchronized (ChatServer.LOCK) {
            List<Member> result = new ArrayList<>();
            for (String id : members.keySet()) result.add(new Member(id));
            return result;
        }
    }

    /** The newest message, or null. */
    public BaseMessage getLastMessage() {
        synchronized (ChatServer.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    @Override
    boolean hasMember(String userId) {
        return members.containsKey(userId);
    }

    @Override
    void messageAdded(BaseMessage message) {
        for (Map.Entry<String, MemberState> member : members.entrySet()) {
            member.getValue().hidden = false;
            if (!member.getKey().equals(message.senderId)) member.getValue().unread++;
        }
        String me = ChatServer.connectedUserId;
        if (me != null && hasMember(me) && !me.equals(message.senderId)) {
            ChatServer.deliver(this, message);
        }
    }

    /** The connected user's state in this channel, or null. Call with LOCK held. */
    private MemberState myState() {
        String me = ChatServer.connectedUserId;
        return me == null ? null : members.get(me);
    }

    /** Time the channel's list order goes by: its newest message, else its creation. Call with LOCK held. */
    long activityTime() {
        return messages.isEmpty() ? createdAt : messages.get(messages.size() - 1).createdAt;
    }

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public interface GroupChannelSetPushPreferenceHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelHideHandler {
        void onResult(SendBirdException e);
    }
}
