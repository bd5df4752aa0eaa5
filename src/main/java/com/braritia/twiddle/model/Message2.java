/*
 * Wraps a SendBird message for the chat screens, or stands as an empty message through the no-arg
 * constructor. The constructor copies the id, creation time and sender, then fills text, imageUrl,
 * twiddleId or fileUrl by message type. baseMessage keeps the source message so deleteMessage can
 * act on it. A static map shared by every instance caches sender profiles, and
 * Conversation.getUser goes through the same map.
 */
package com.braritia.twiddle.model;

import com.sendbird.android.BaseMessage;
import com.sendbird.android.FileMessage;
import com.sendbird.android.UserMessage;

import com.google.firebase.firestore.Exclude;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.DataCallback;

import java.util.HashMap;
import java.util.Map;

public class Message2 {
    /**
     * Keyed by sender id; values come from DatabaseUtilities.loadUser and stay for as long as the
     * class is loaded.
     */
    @Exclude
    static Map<String, User> cached_ids = new HashMap<>();
    public String text;
    public String imageUrl;
    public String senderId;
    public long timestamp;
    public BaseMessage baseMessage;
    public long id;
    public String twiddleId;
    public String fileUrl;
    public Message2() {
    }

    /**
     * The BaseMessage subtype decides which fields are filled. AdminMessage and unknown types leave text and
     * senderId null.
     */
    public Message2(BaseMessage baseMessage) {
        this.baseMessage = baseMessage;
        this.id = baseMessage.getMessageId();
        this.timestamp = baseMessage.getCreatedAt();
        if (baseMessage instanceof UserMessage) {
            UserMessage message = (UserMessage) baseMessage;
            senderId = message.getSender().getUserId();
            this.text = message.getMessage();
        } else if (baseMessage instanceof FileMessage) {
            FileMessage message = (FileMessage) baseMessage;
            senderId = message.getSender().getUserId();
            // A null getType() throws NullPointerException; any type other than image or twiddle is
            // stored as fileUrl.
            switch (message.getType()) {
                case "image":
                    imageUrl = message.getUrl();
                    break;
                case "twiddle":
                    twiddleId = message.getUrl();
                    break;
                default:
                    fileUrl = message.getUrl();
                    break;
            }
        }
    }

    @Exclude
    public void getUser(DataCallback<User> callback) {
        getUser(this.senderId, callback);
    }

    @Exclude
    public boolean isMe() {
        // Throws NullPointerException when senderId is null, as for AdminMessage messages or no-arg
        // instances.
        return senderId.equals(TwiddleApp.getAuth().getCurrentUser().getUid());
    }

    @Exclude
    public static void getUser(String senderId, DataCallback<User> callback) {
        // The field is not final, so a map that has been set to null is replaced before use.
        if (cached_ids == null)
            cached_ids = new HashMap<>();

        // A null entry counts as missing and triggers a fresh load.
        if (cached_ids.containsKey(senderId) && cached_ids.get(senderId) != null) {
            callback.onDataAvailable(cached_ids.get(senderId));
            return;
        }
        DatabaseUtilities.loadUser(senderId, new DataCallback<User>() {
            @Override
            public void onDataAvailable(User user) {
                // An id is written only once, so a cached null stays in place and that id is
                // loaded again on every call.
                if (!cached_ids.containsKey(senderId))
                    cached_ids.put(senderId, user);
                callback.onDataAvailable(user);
            }
        });
    }
}
