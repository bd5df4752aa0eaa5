package com.braritia.twiddle.model;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;

public class Conversation {
    public BaseChannel channel;
    public String userId;
    public int unreadMessages;
    public String lastMessage;
    public long timestamp;
    public String lastMessageFromUser;
    /**
     * userId becomes the first member whose getUserId() differs from the current user's id, and stays null
     * when none does.
     */
    public Conversation(GroupChannel channel) {
        this.channel = channel;
        for (Member member : channel.getMembers()) {
            if (!member.getUserId().equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
                userId = member.getUserId();
                break;
            }
        }
        // channel.getLastMessage() must be non-null, because the Message2 constructor dereferences it.
        this.unreadMessages = channel.getUnreadMessageCount();
        Message2 latestMessage = new Message2(channel.getLastMessage());
        lastMessage = latestMessage.text;
        timestamp = latestMessage.timestamp;
        this.lastMessageFromUser=latestMessage.senderId;
    }

    public void getUser(DataCallback<User> callback) {
        Message2.getUser(userId, callback);
    }

    /**
     * Always false for a channel that is not a GroupChannel.
     */
    public boolean isMute() {
        return channel instanceof GroupChannel && !((GroupChannel) channel).isPushEnabled();
    }

}
