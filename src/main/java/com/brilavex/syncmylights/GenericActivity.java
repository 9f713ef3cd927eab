/*
 * Base activity for the app's screens, supplying bottom navigation and a toast helper.
 * createNavigation highlights the tab that matches the calling subclass by its simple class name,
 * and it wires each tab id to a start method. Each start method does nothing when the current
 * activity is already the target. Otherwise it launches the target, clearing the task on Honeycomb
 * and later.
 */
package com.brilavex.syncmylights;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class GenericActivity extends FragmentActivity {


    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shared log tag that subclasses such as FindBridgeActivity use.
     */
    public static final String TAG = "SyncMyLights";

    /**
     * The switch on the simple class name maps MovieSelectionActivity to tab 0 up to
     * ProfileActivity at tab 4, and any other subclass leaves the selection unchanged. Renaming
     * one of these classes silently drops its highlight.
     */
    public void createNavigation(BottomBar bottomNav, int color)
    {
        bottomNav.setActiveTabColor(color);

        switch(this.getClass().getSimpleName())
        {
            case "MovieSelectionActivity":
                bottomNav.selectTabAtPosition(0);
                break;
            case "LocalActivity":
                bottomNav.selectTabAtPosition(1);
                break;
            case "FindBridgeActivity":
                bottomNav.selectTabAtPosition(2);
                break;
            case "FAQActivity":
                bottomNav.selectTabAtPosition(3);
                break;
            case "ProfileActivity":
                bottomNav.selectTabAtPosition(4);
                break;
        }

        // Each tab id leads to one start method, and an unknown id does nothing.
        bottomNav.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.action_global_library:
                        startGlobalActivity();
                        break;
                    case R.id.action_user_library:
                        startUserActivity();
                        break;
                    case R.id.action_settings:
                        startSettingsActivity();
                        break;
                    case R.id.action_faq:
                        startFAQActivity();
                        break;
                    case R.id.action_profile:
                        startProfileActivity();
                        break;
                }
            }
        });
    }

    public void startGlobalActivity(){
        // getClass is compared for exact equality, so a subclass of the target class would still
        // launch the target.
        if(!this.getClass().equals(MovieSelectionActivity.class)) {
            Intent i = new Intent(getApplicationContext(), MovieSelectionActivity.class);

            // FLAG_ACTIVITY_CLEAR_TASK exists from Honeycomb on and takes effect only with
            // FLAG_ACTIVITY_NEW_TASK; older versions get a plain launch without clearing the task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            startActivity(i);
        }
    }

    public void startUserActivity(){
        if(!this.getClass().equals(LocalActivity.class)) {
            Intent i = new Intent(getApplicationContext(), LocalActivity.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(i);
        }
    }

    public void startSettingsActivity(){
        // The settings tab opens FindBridgeActivity asking for the light view with redirect false.
        // That activity shows lights only if a bridge is already selected, and falls back to the
        // bridge list otherwise.
        if(!this.getClass().equals(FindBridgeActivity.class)) {
            Intent lightsIntent = new Intent(getApplicationContext(), FindBridgeActivity.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                lightsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            Bundle extras = new Bundle();
            extras.putInt("view", FindBridgeActivity.LIGHT_VIEW);
            extras.putBoolean("redirect", false);
            lightsIntent.putExtras(extras);
            startActivity(lightsIntent);
        }
    }

    public void startFAQActivity(){
        if(!this.getClass().equals(FAQActivity.class)) {
            Intent i = new Intent(getApplicationContext(), FAQActivity.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(i);
        }
    }

    public void startProfileActivity(){
        if(!this.getClass().equals(ProfileActivity.class)) {
            Intent i = new Intent(getApplicationContext(), ProfileActivity.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(i);
        }
    }

    public void showToast(CharSequence text, int duration){
        // The duration is passed straight to Toast.makeText, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
        toast.show();
    }
}
