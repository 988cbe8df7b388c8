/*
 * Drives the app screen by screen with Robolectric. It keeps only the current screen and, when a
 * screen was started for a result, the one caller and request that must be answered. Each pass
 * waits for the current screen to start another. A start replaces the current screen; if nothing
 * is started, the screen either hands its result back to its caller or the run ends.
 */
package com.zennovex.sticker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennovex.sticker.activity.StarterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start, not part of the test run: the app from StarterActivity, with the host's part done as
 * Android would. It starts each activity the app asks for, and when a screen started for a result asks for
 * nothing more, presses back and hands its result to the caller. Each screen is printed with its texts.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(StarterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StarterActivity.class)).setup().get();
        Activity caller = null;
        ShadowActivity.IntentForResult forResult = null;
        print(current);
        while (true) {
            // Up to 300 rounds of idling the main looper and sleeping 10 ms, about three seconds,
            // pass before a screen counts as asking for nothing more.
            ShadowActivity.IntentForResult started = waitForNext(current);
            if (started != null) {
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                // A plain startActivity is recorded with request code -1, so only starts with a
                // code of 0 or above set the screen to return to.
                if (started.requestCode >= 0) {
                    caller = current;
                    forResult = started;
                }
                current = Robolectric.buildActivity(type, started.intent).setup().get();
                print(current);
            } else if (caller != null && !current.isFinishing()) {
                current.finish();
                System.out.println("(back)");
                // The result reaches the caller against the intent it started with, carrying the
                // code and data the finished screen set.
                shadowOf(caller).receiveResult(forResult.intent, shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
                current = caller;
                caller = null;
            } else {
                return;
            }
        }
    }

    private static ShadowActivity.IntentForResult waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            // An empty text prints its hint instead, so empty input fields still show as labels.
            texts.append(" | ").append(textView.getText().length() > 0 ? textView.getText() : textView.getHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
