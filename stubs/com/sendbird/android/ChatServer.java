// Part of the stand-in for the SendBird chat SDK: the chat server's state, kept in static memory
// (one process = one server). Users, group channels and messages live here; the client side (r) talks to it.
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatServer {
    /** Guards every field below and the state of channels and messages. */
    static final Object LOCK = new Object();

    static boolean initialized;
    /** The user the (single) client is connected as, or null. */
    static String connectedUserId;
    static final Map<String, UserRecord> users = new LinkedHashMap<>();
    static final List<GroupChannel> channels = new ArrayList<>();
    /** Push tokens registered while not connected; they go to the next user who connects. */
    static final Set<String> pendingPushTokens = new HashSet<>();
    /** The client's channel handlers by id. */
    static final Map<String, SendBird.ChannelHandler> channelHandlers = new LinkedHashMap<>();
    static long lastMessageId;
    static int lastChannelNumber;

    private ChatServer() {
    }

    static final class UserRecord {
        final String id;
        String nickname = "";
        String profileUrl = "";
        long lastSeenAt;
        boolean autoAcceptInvitation = true;
        final Set<String> pushTokens = new HashSet<>();

        UserRecord(String id) {
            this.id = id;
        }
    }

    /** The record of a user, created on first sight. Call with LOCK held. */
    static UserRecord user(String id) {
        UserRecord record = users.get(id);
        if (record == null) {
            record = new UserRecord(id);
            users.put(id, record);
        }
        return record;
    }

    static SendBirdException notConnected() {
        return new SendBirdException("Connection must be made before this request");
    }

    /** Tells the client's channel handlers of a message the connected user received. Call with LOCK held. */
    static void deliver(BaseChannel channel, BaseMessage message) {
        final List<SendBird.ChannelHandler> handlers = new ArrayList<>(channelHandlers.values());
        post(() -> {
            for (SendBird.ChannelHandler handler : handlers) handler.onMessageReceived(channel, message);
        });
    }

    /** Runs the callback on the main thread, as the real SDK delivers its results. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
