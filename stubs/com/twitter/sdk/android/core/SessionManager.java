/*
 * Stand-in for Twitter Kit, a sign-in service that cannot be had here: only the members this app
 * calls. Signing in gives a session for the account named by the system property "twitter.user"
 * ("moviefan" when unset); no server is asked.
 */
package com.twitter.sdk.android.core;

/** Keeps the signed-in session, if any. */
public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        this.activeSession = session;
    }

    public void clearActiveSession() {
        this.activeSession = null;
    }
}
