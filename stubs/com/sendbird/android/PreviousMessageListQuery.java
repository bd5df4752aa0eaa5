// Stand-in for the SendBird chat SDK's PreviousMessageListQuery: pages of a channel's messages going back from
// the newest; each load gives the next older page (newest first when reversed), then empty pages.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    private final GroupChannel channel;
    /** Id of the oldest message given so far; older ones come next. */
    private long before = Long.MAX_VALUE;

    PreviousMessageListQuery(GroupChannel channel) {
        this.channel = channel;
    }

    /** Loads up to limit messages older than those loaded so far; reverse = newest first. */
    public void load(int limit, boolean reverse, MessageListQueryResult handler) {
        List<BaseMessage> page = null;
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else if (!channel.hasMember(me)) {
                error = new SendBirdException("Not a member of this channel");
            } else {
                List<BaseMessage> older = new ArrayList<>();
                for (BaseMessage message : channel.messages) {
                    if (message.messageId < before) older.add(message);
                }
                page = new ArrayList<>(older.subList(Math.max(0, older.size() - Math.max(limit, 0)), older.size()));
                if (!page.isEmpty()) before = page.get(0).messageId;
                if (reverse) Collections.reverse(page);
            }
        }
        final List<BaseMessage> result = page;
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(result, failure));
    }

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }
}
