/*
 * Plain model of an app notification with its type, target, text and time; isSeen starts false.
 */
package com.braritia.twiddle.model;

public class Notification2 {
    public String id;
    public String type;
    public long createdAt;
    public String target;
    public String targetUser;
    public String targetUid;
    public String text;
    public boolean isSeen=false;

    public Notification2() {
    }

    public String getCorrespondingUser() {
        // targetUser is preferred, and targetUid is the fallback when targetUser is null.
        return targetUser == null ? targetUid : targetUser;
    }

    /**
     * Returns this, so the call can be chained.
     */
    public Notification2 setId(String id) {
        this.id = id;
        return this;
    }
}
