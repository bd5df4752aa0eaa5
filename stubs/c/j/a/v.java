// Stand-in for the SendBird chat SDK's ApplicationUserListQuery: all users of the in-memory chat server in the
// order they were first seen, a page per call; after the last page, empty pages.
package c.j.a;

import java.util.ArrayList;
import java.util.List;

public class v {
    private int limit = 20;
    private int offset;

    v() {
    }

    /** Page size. */
    public void a(int limit) {
        this.limit = limit;
    }

    /** The next page. */
    public void a(UserListQueryResultHandler handler) {
        List<t> page = null;
        s error = null;
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                List<String> ids = new ArrayList<>(ChatServer.users.keySet());
                int from = Math.min(offset, ids.size());
                int to = Math.min(from + Math.max(limit, 0), ids.size());
                page = new ArrayList<>();
                for (String id : ids.subList(from, to)) page.add(new t(id));
                offset = to;
            }
        }
        final List<t> result = page;
        final s failure = error;
        ChatServer.post(() -> handler.a(result, failure));
    }

    public interface UserListQueryResultHandler {
        void a(List<t> users, s e);
    }
}
