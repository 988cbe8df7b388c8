/*
 * Base for the app's Robolectric tests. Before each test it resets the stub's tables and settings,
 * YTAppConfig's device, member and sticker list, and Firebase. It also offers helpers that drive
 * screens, wait on the main looper and read what is shown. Activities built by next or
 * restoreAfterProcessDeath are kept with their controllers, so returnTo and a later restore can
 * drive their lifecycle. The launcher built by start and activities a test builds itself are not
 * kept.
 */
package com.zennovex.sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zennovex.sticker.activity.LoginActivity;
import com.zennovex.sticker.activity.MainActivity;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.stub.StickerApiStub;
import com.zennovex.util.SharedPreferenceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its host would: the API stub on this machine, Firebase's init provider installed, and the
 * main looper idled while replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created once per JVM and shared by every test. Only its contents are reset, so its base URL,
     * published as the sticker.server property, stays the same throughout the run.
     */
    protected static StickerApiStub stub;
    /**
     * Maps each activity built here to the controller that can pause, resume or destroy it;
     * cleared before each test.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void setUpHost() throws Exception {
        // The stub starts only once; later tests reuse it, and the sticker.server property keeps
        // pointing at its base URL.
        if (stub == null) {
            stub = new StickerApiStub(StickerApiStub.loadSettings("stubs/stub.properties"));
            System.setProperty("sticker.server", stub.getBaseUrl());
        }
        // Emptying every table and then reapplying each setting named in the properties file
        // undoes what the previous test changed through the API or through setSetting.
        for (List<?> table : Arrays.asList(stub.devices, stub.members, stub.charts, stub.histories, stub.shares, stub.requests)) {
            table.clear();
        }
        StickerApiStub.loadSettings("stubs/stub.properties").forEach((key, value) -> stub.setSetting((String) key, (String) value));
        controllers.clear();
        // Clearing the shared config here keeps a member, device or sticker list from one test out
        // of the next.
        YTAppConfig.getInstance().setDeviceInfo(null);
        YTAppConfig.getInstance().setMemberInfo(null);
        YTAppConfig.getInstance().setStickerList(null);
        // Clearing Firebase's apps and running its init provider again gives each test a freshly
        // initialised default app, as at process start.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zennovex.sticker.firebaseinitprovider");
    }

    /** Calls the stub directly, as another device would, and returns its reply. */
    protected static JSONObject call(String name, String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        // Fields come as name, value pairs, and an odd count throws on the missing value.
        // LinkedHashMap keeps the form in the order given.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return new JSONObject(stub.answer(name, form));
    }

    /** Adds a member through the stub and returns its idx. */
    protected static String addMember(String nickname, String password) throws Exception {
        // Registers with device_idx 0 and an address built from the nickname, then logs in,
        // because the idx is read from the first item of the login reply.
        call("member_insert", "device_idx", "0", "nickname", nickname, "password", password, "email", nickname + "@example.com");
        return call("login", "device_idx", "0", "nickname", nickname, "password", password)
                .getJSONArray("item_list").getJSONObject(0).getString("idx");
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Polls for up to 15 seconds, idling the main looper between checks so that callbacks
        // posted to it run. A last idle after success flushes whatever the final change queued.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found, since a lambda can't assign
        // to a plain local.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // fully on screen.
        ActivityController<T> controller = Robolectric.buildActivity(expected, started[0]).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Hands the result of a screen the activity started back to it, as Android does on return. */
    protected static void returnTo(Activity caller, Activity finished) {
        // The caller must come from next or restoreAfterProcessDeath; otherwise there is no
        // controller and the next line throws a NullPointerException.
        ActivityController<?> controller = controllers.get(caller);
        // The caller is paused before the result arrives and resumed after it, as on a device. The
        // result intent passed is always null, so only the result code reaches the caller.
        controller.pause();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Recreates the activity from its saved state as Android does after it killed the process: the given
     * classes' static fields start empty again.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T restoreAfterProcessDeath(T activity, Class<?>... classes) throws Exception {
        Bundle state = new Bundle();
        // Saves the state Android would keep, then stops and destroys the activity so nothing of
        // the old instance carries over.
        controllers.get(activity).pause().saveInstanceState(state).stop().destroy();
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                // Reference fields start null in a fresh process, so every static, non-final
                // reference field of the given classes is set to null. Final and primitive fields
                // keep their values.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The new instance is built from the old intent and set up with the saved bundle, so its
        // onCreate receives that state.
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state);
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Builds and binds the row the list shows at the position. */
    protected static View row(RecyclerView list, int position) {
        // View type 0 is used for every row, so this builds rows correctly only for adapters with
        // a single row layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Pulls to refresh, as a swipe would. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is read from the private mListener field and called directly, so
        // the app's refresh code runs without a gesture. Nothing is awaited here; callers wait for
        // the result themselves.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Starts the app from its launcher activity and returns the screen it goes on to. */
    protected static <T extends Activity> T start(Intent intent, Class<T> expected) throws Exception {
        // setClass points the given intent at StarterActivity while keeping any extras the caller
        // put on it.
        intent.setClass(RuntimeEnvironment.getApplication(), StarterActivity.class);
        return next(Robolectric.buildActivity(StarterActivity.class, intent).setup().get(), expected);
    }

    /** Starts the app signed out and logs in through the login screen. */
    protected static MainActivity login(String nickname, String password) throws Exception {
        // AutoLogin is stored as false before starting, and the launcher is then expected to go to
        // LoginActivity, not the main screen.
        SharedPreferenceUtil.put(RuntimeEnvironment.getApplication(), SharedPreferenceUtil.Key.AutoLogin, false);
        LoginActivity login = start(new Intent(), LoginActivity.class);
        setText(login, R.id.editText_nickname, nickname);
        setText(login, R.id.editText_password, password);
        // The click handler is called directly with a null view, and next then waits for
        // MainActivity to be started.
        login.onClickLogin(null);
        return next(login, MainActivity.class);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Waits until a fragment of the type is attached. If there are several, the first in the
        // manager's list is returned.
        waitUntil(() -> manager.getFragments().stream().anyMatch(type::isInstance));
        return (T) manager.getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** Presses the positive button of the newest alert dialog. */
    protected static void confirmAlert() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Runs the action and returns the text of the toast it leads to. */
    protected static String toast(Runnable action) {
        // Counting the toasts before the action means an older toast, even one with the same text,
        // can't end the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        // The view with that id must be a TextView; its text is returned as a plain String.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String value) {
        setText(activity.getWindow().getDecorView(), id, value);
    }

    protected static void setText(View view, int id, String value) {
        ((TextView) view.findViewById(id)).setText(value);
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Idling after the click runs work the click posted to the main looper; work on other
        // threads still needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
