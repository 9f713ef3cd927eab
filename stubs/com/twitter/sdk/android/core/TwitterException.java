/*
 * Stand-in for Twitter Kit, a sign-in service that cannot be had here: only the members this app
 * calls. Signing in gives a session for the account named by the system property "twitter.user"
 * ("moviefan" when unset); no server is asked.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
