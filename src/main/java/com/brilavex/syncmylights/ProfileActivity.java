/*
 * A single button switches between signing in and signing out, depending on whether the
 * Application reports an active Twitter session. After each change showUser reads the session
 * again and updates the name label and the button text. The screen sets this state once on open
 * and then again after each sign-out or successful sign-in.
 */
package com.brilavex.syncmylights;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.roughike.bottombar.BottomBar;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * The profile tab: shows who is signed in with Twitter and signs in and out. The name is what
 * creating and rating movies use.
 */
public class ProfileActivity extends GenericActivity {
    private TextView username;
    private Button signInBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        username = (TextView) findViewById(R.id.username);
        signInBtn = (Button) findViewById(R.id.signInBtn);
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current session decides the action: when signed in, the tap signs out;
                // otherwise it starts the Twitter authorisation flow.
                if (((Application) getApplication()).getUsername() != null) {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    showUser();
                } else {
                    new TwitterAuthClient().authorize(ProfileActivity.this, new Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            // Reads the session again rather than using the result, so the label
                            // shows what getUsername reports.
                            showUser();
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            // On failure the label and the button stay as they were; only a toast
                            // shows the message.
                            showToast(exception.getMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
        // Shows the state the screen opens with.
        showUser();

        createNavigation((BottomBar) findViewById(R.id.bottom_navigation), getResources().getColor(R.color.colorProfile));
    }

    private void showUser() {
        String name = ((Application) getApplication()).getUsername();
        // A user named "name" is shown as "@name".
        username.setText(name == null ? getString(R.string.not_signed_in) : "@" + name);
        signInBtn.setText(name == null ? R.string.btn_sign_in : R.string.btn_sign_out);
    }
}
