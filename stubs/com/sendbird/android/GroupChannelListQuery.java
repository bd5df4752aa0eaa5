// Stand-in for the SendBird chat SDK's GroupChannelListQuery: the connected user's (not hidden) group channels,
// most recently active first, a page per call; after the last page, empty pages.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelListQuery {
    private int limit = 20;
    private boolean includeEmpty = true;
    private int offset;

    GroupChannelListQuery() {
    }

    /** Page size. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Whether channels without messages are listed. */
    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    /** The next page. */
    public void next(GroupChannelListQueryResultHandler handler) {
        List<GroupChannel> page = null;
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            String me = ChatServer.connectedUserId;
            if (me == null) {
                error = ChatServer.notConnected();
            } else {
                List<GroupChannel> mine = new ArrayList<>();
                for (GroupChannel channel : ChatServer.channels) {
                    GroupChannel.MemberState state = channel.members.get(me);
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
        final List<GroupChannel> result = page;
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(result, failure));
    }

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> channels, SendBirdException e);
    }
}
