// Stand-in for the SendBird chat SDK's ApplicationUserListQuery: all users of the in-memory chat server in the
// order they were first seen, a page per call; after the last page, empty pages.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class ApplicationUserListQuery {
    private int limit = 20;
    private int offset;

    ApplicationUserListQuery() {
    }

    /** Page size. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** The next page. */
    public void next(UserListQueryResultHandler handler) {
        List<User> page = null;
        SendBirdException error = null;
        synchronized (ChatServer.LOCK) {
            if (ChatServer.connectedUserId == null) {
                error = ChatServer.notConnected();
            } else {
                List<String> ids = new ArrayList<>(ChatServer.users.keySet());
                int from = Math.min(offset, ids.size());
                int to = Math.min(from + Math.max(limit, 0), ids.size());
                page = new ArrayList<>();
                for (String id : ids.subList(from, to)) page.add(new User(id));
                offset = to;
            }
        }
        final List<User> result = page;
        final SendBirdException failure = error;
        ChatServer.post(() -> handler.onResult(result, failure));
    }

    public interface UserListQueryResultHandler {
        void onResult(List<User> users, SendBirdException e);
    }
}
