// Stand-in for the SendBird chat SDK's PreviousMessageListQuery: pages of a channel's messages going back from
// the newest; each load gives the next older page (newest first when reversed), then empty pages.
package c.j.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    private final k_2 channel;
    /** Id of the oldest message given so far; older ones come next. */
    private long before = Long.MAX_VALUE;

    PreviousMessageListQuery(k_2 channel) {
        this.channel = channel;
    }

    /** Loads up to limit messages older than those loaded so far; reverse = newest first. */
    public void a(int limit, boolean reverse, MessageListQueryResult handler) {
        List<d_2> page = null;
        s error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else if (!channel.hasMember(me)) {
                error = new s("Not a member of this channel");
            } else {
                List<d_2> older = new ArrayList<>();
                for (d_2 message : channel.messages) {
                    if (message.messageId < before) older.add(message);
                }
                page = new ArrayList<>(older.subList(Math.max(0, older.size() - Math.max(limit, 0)), older.size()));
                if (!page.isEmpty()) before = page.get(0).messageId;
                if (reverse) Collections.reverse(page);
            }
        }
        final List<d_2> result = page;
        final s failure = error;
        ChatServer.post(() -> handler.a(result, failure));
    }

    public interface MessageListQueryResult {
        void a(List<d_2> messages, s e);
    }
}
