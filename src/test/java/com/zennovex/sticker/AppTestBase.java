package com.zennovex.sticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.stub.StickerApiStub;

import java.util.Arrays;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its host would: the API stub on this machine, Firebase's init provider installed, and the
 * main looper idled while replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StickerApiStub stub;

    @Before
    public void setUpHost() throws Exception {
        if (stub == null) {
            stub = new StickerApiStub(StickerApiStub.loadSettings("stubs/stub.properties"));
            System.setProperty("sticker.server", stub.getBaseUrl());
        }
        for (List<?> table : Arrays.asList(stub.devices, stub.members, stub.charts, stub.histories, stub.shares, stub.requests)) {
            table.clear();
        }
        stub.setSetting("version", "1.0");
        stub.setSetting("update", "0");
        stub.setSetting("notice_url", "");
        YTAppConfig.getInstance().setDeviceInfo(null);
        YTAppConfig.getInstance().setMemberInfo(null);
        YTAppConfig.getInstance().setStickerList(null);
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zennovex.sticker.firebaseinitprovider");
    }

    /** Calls the stub directly, as another device would, and returns its reply. */
    protected static JSONObject call(String name, String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return new JSONObject(stub.answer(name, form));
    }

    /** Adds a member through the stub and returns its idx. */
    protected static String addMember(String nickname, String password) throws Exception {
        call("member_insert", "device_idx", "0", "nickname", nickname, "password", password, "email", nickname + "@example.com");
        return call("login", "device_idx", "0", "nickname", nickname, "password", password)
                .getJSONArray("item_list").getJSONObject(0).getString("idx");
    }

    protected static void waitUntil(BooleanSupplier condition) {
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
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Starts the app from its launcher activity and returns the screen it goes on to. */
    protected static <T extends Activity> T start(Intent intent, Class<T> expected) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), StarterActivity.class);
        return next(Robolectric.buildActivity(StarterActivity.class, intent).setup().get(), expected);
    }

    protected static String lastToast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
