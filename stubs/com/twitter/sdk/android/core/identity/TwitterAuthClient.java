/*
 * Stand-in for Twitter Kit, a sign-in service that cannot be had here: only the members this app
 * calls. Signing in gives a session for the account named by the system property "twitter.user"
 * ("moviefan" when unset); no server is asked.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** Signs in the account of the "twitter.user" setting and makes its session the active one. */
public class TwitterAuthClient {
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String user = System.getProperty("twitter.user", "moviefan").trim();
        if (user.isEmpty()) {
            callback.failure(new TwitterException("No account to sign in."));
            return;
        }
        TwitterSession session = new TwitterSession(user);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
