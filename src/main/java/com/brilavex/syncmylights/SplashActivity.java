/*
 * Launch screen that reads a stored preference and at once opens either the welcome screen or
 * movie selection, finishing itself so that Back never returns here.
 */
package com.brilavex.syncmylights;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavex.data.SMLSharedPreferences;

public class SplashActivity extends Activity {
    private SMLSharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.prefs = SMLSharedPreferences.getInstance(this.getApplicationContext());
		if (this.prefs.getShowLaunch()) {
			startActivity(new Intent(this, WelcomeActivity.class));
        	finish();
		} else {
			startActivity(new Intent(this, MovieSelectionActivity.class));
        	finish();
		}
	}
}
