// Stand-in for the SendBird chat SDK's Member: a user as member of a group channel.
package com.sendbird.android;

public class Member extends User {
    Member(String userId) {
        super(userId);
    }
}
