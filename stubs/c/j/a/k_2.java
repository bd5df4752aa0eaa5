// Stand-in for the SendBird chat SDK's GroupChannel: group channels of the in-memory chat server, with
// per-member state (push preference, hidden, unread count). Results reach the handlers on the main thread.
package c.j.a;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class k_2 extends c_2 {
    final boolean distinct;
    final long createdAt;
    /** Member user id -> that member's state, in joining order. Guarded by ChatServer.LOCK. */
    final Map<String, MemberState> members = new LinkedHashMap<>();

    static final class MemberState {
        boolean pushEnabled = true;
        boolean hidden;
        int unread;
    }

    k_2(String url, boolean distinct, Set<String> memberIds) {
        super(url);
        this.distinct = distinct;
        this.createdAt = System.currentTimeMillis();
        for (String id : memberIds) members.put(id, new MemberState());
    }

    /** A query over the connected user's channels. */
    public static l t() {
        return new l();
    }

    /**
     * Creates a channel of these users and the connected user. A distinct channel is made once per member set:
     * asking again for the same members gives the existing one.
     */
    public static void a(List<String> userIds, boolean distinct, GroupChannelCreateHandler handler) {
        k_2 channel = null;
        s error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            Set<String> memberIds = new LinkedHashSet<>();
            if (me != null) memberIds.add(me);
            for (String id : userIds) {
                if (TextUtils.isEmpty(id)) {
                    error = new s("Invalid user id");
                    break;
                }
                memberIds.add(id);
            }
            if (me == null) {
                error = ChatServer.notConnected();
            }
            if (error == null && distinct) {
                for (k_2 existing : ChatServer.channels) {
                    if (existing.distinct && existing.members.keySet().equals(memberIds)) {
                        channel = existing;
                        break;
                    }
                }
            }
            if (error == null && channel == null) {
                for (String id : memberIds) ChatServer.user(id);
                channel = new k_2("group_channel_" + (++ChatServer.lastChannelNumber), distinct, memberIds);
                ChatServer.channels.add(channel);
            }
        }
        final k_2 result = error == null ? channel : null;
        final s failure = error;
        ChatServer.post(() -> handler.a(result, failure));
    }

    /** Sets whether the connected user gets push notifications of this channel. */
    public void a(boolean pushEnabled, GroupChannelSetPushPreferenceHandler handler) {
        s error = null;
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            if (state == null) {
                error = ChatServer.connectedUserId == null ? ChatServer.notConnected() : new s("Not a member of this channel");
            } else {
                state.pushEnabled = pushEnabled;
            }
        }
        final s failure = error;
        ChatServer.post(() -> handler.a(failure));
    }

    /** Hides the channel from the connected user's channel list until a new message arrives in it. */
    public void a(GroupChannelHideHandler handler) {
        s error = null;
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            if (state == null) {
                error = ChatServer.connectedUserId == null ? ChatServer.notConnected() : new s("Not a member of this channel");
            } else {
                state.hidden = true;
            }
        }
        final s failure = error;
        ChatServer.post(() -> handler.a(failure));
    }

    /** A query over the messages of this channel, from the newest back. */
    public PreviousMessageListQuery a() {
        return new PreviousMessageListQuery(this);
    }

    /** Marks all messages read for the connected user. */
    public void q() {
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            if (state != null) state.unread = 0;
        }
    }

    /** Whether the connected user gets push notifications of this channel. */
    public boolean o() {
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            return state == null || state.pushEnabled;
        }
    }

    /** Messages the connected user has not read. */
    public int k() {
        synchronized (ChatServer.LOCK) {
            MemberState state = myState();
            return state == null ? 0 : state.unread;
        }
    }

    /** The members. */
    public List<n> h() {
        synchronized (ChatServer.LOCK) {
            List<n> result = new ArrayList<>();
            for (String id : members.keySet()) result.add(new n(id));
            return result;
        }
    }

    /** The newest message, or null. */
    public d_2 g() {
        synchronized (ChatServer.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    @Override
    boolean hasMember(String userId) {
        return members.containsKey(userId);
    }

    @Override
    void messageAdded(d_2 message) {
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
        void a(k_2 channel, s e);
    }

    public interface GroupChannelSetPushPreferenceHandler {
        void a(s e);
    }

    public interface GroupChannelHideHandler {
        void a(s e);
    }
}
