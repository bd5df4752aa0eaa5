package com.braritia.twiddle.model;

import c.j.a.c_2;
import c.j.a.k_2;
import c.j.a.n;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;

public class Conversation {
    public c_2 channel;
    public String userId;
    public int unreadMessages;
    public String lastMessage;
    public long timestamp;
    public String lastMessageFromUser;
    /**
     * userId becomes the first member whose e() differs from the current user's id, and stays null
     * when none does.
     */
    public Conversation(k_2 channel) {
        this.channel = channel;
        for (n member : channel.h()) {
            if (!member.e().equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
                userId = member.e();
                break;
            }
        }
        // channel.g() must be non-null, because the Message2 constructor dereferences it.
        this.unreadMessages = channel.k();
        Message2 latestMessage = new Message2(channel.g());
        lastMessage = latestMessage.text;
        timestamp = latestMessage.timestamp;
        this.lastMessageFromUser=latestMessage.senderId;
    }

    public void getUser(DataCallback<User> callback) {
        Message2.getUser(userId, callback);
    }

    /**
     * Always false for a channel that is not a k_2.
     */
    public boolean isMute() {
        return channel instanceof k_2 && !((k_2) channel).o();
    }

}
