package com.brilavex.syncmylights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavex.data.SMLSharedPreferences;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app's tests share: a fresh start for the app's singletons, and reading screens.
 * Robolectric creates each test's Application before @Before runs, so singletons are cleared
 * after each test, for the next test's Application to start from none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    @Before
    public void startFresh() {
        System.clearProperty("hue.bridge.ip");
        System.clearProperty("twitter.user");
        // AsyncTask work runs at execute(); its result still reaches the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] { SMLSharedPreferences.class, PHHueSDK.class, TwitterCore.class, SMLAlertDialog.class }) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity an intent names, as Android would. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the next activity the given one started. */
    static Activity next(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /**
     * Connects the stand-in bridge as a user does on the Bridges view: taps the bridge, starts the
     * push-link screen that opens, and waits for the link button's press.
     */
    static PHBridge connectBridge() throws ClassNotFoundException {
        Activity finder = Robolectric.buildActivity(FindBridgeActivity.class).setup().get();
        idle();
        click((ListView) finder.findViewById(R.id.list), 0);
        next(finder);
        waitForLinkButton();
        return PHHueSDK.getInstance().getSelectedBridge();
    }

    /** The stand-in bridge's link button is pressed three seconds after push-link starts. */
    static void waitForLinkButton() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Every shown text below the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
