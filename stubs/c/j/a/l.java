// Stand-in for the SendBird chat SDK's GroupChannelListQuery: the connected user's (not hidden) group channels,
// most recently active first, a page per call; after the last page, empty pages.
package c.j.a;

import java.util.ArrayList;
import java.util.List;

public class l {
    private int limit = 20;
    private boolean includeEmpty = true;
    private int offset;

    l() {
    }

    /** Page size. */
    public void a(int limit) {
        this.limit = limit;
    }

    /** Whether channels without messages are listed. */
    public void a(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    /** The next page. */
    public void a(GroupChannelListQueryResultHandler handler) {
        List<k_2> page = null;
        s error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else {
                List<k_2> mine = new ArrayList<>();
                for (k_2 channel : ChatServer.channels) {
                    k_2.MemberState state = channel.members.get(me);
                    if (state == null || state.hidden) continue;
                    if (!includeEmpty && channel.messages.isEmpty()) continue;
                    mine.add(channel);
                }
                mine.sort((x, y) -> Long.compare(y.activityTime(), x.activityTime()));
                int from = Math.min(offset, mine.size());
                int to = Math.min(from + Math.max(limit, 0), mine.size());
                page = new ArrayList<>(mine.subList(from, to));
                offset = to;
            }
        }
        final List<k_2> result = page;
        final s failure = error;
        ChatServer.post(() -> handler.a(result, failure));
    }

    public interface GroupChannelListQueryResultHandler {
        void a(List<k_2> channels, s e);
    }
}
