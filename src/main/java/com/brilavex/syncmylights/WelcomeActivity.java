/*
 * Welcome screen that waits for the Continue tap, then calls setShowLaunch on the app's shared
 * preferences and opens movie selection.
 */
package com.brilavex.syncmylights;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilavex.data.SMLSharedPreferences;

public class WelcomeActivity extends Activity {

    private Button continueBtn;
    private SMLSharedPreferences prefs;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        continueBtn = (Button) findViewById(R.id.continueBtn);

        prefs = SMLSharedPreferences.getInstance(this.getApplicationContext());

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prefs.setShowLaunch();
                Intent intent = new Intent(WelcomeActivity.this, MovieSelectionActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from movie selection
                // does not return here.
                WelcomeActivity.this.finish();
            }
        });
    }
}
