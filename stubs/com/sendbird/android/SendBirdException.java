// Stand-in for the SendBird chat SDK's exception type (errors reported to handlers).
package com.sendbird.android;

public class SendBirdException extends Exception {
    SendBirdException(String message) {
        super(message);
    }
}
