/*
 * Tests the app's start sequence against the stub server: the intro request, a server failure, a
 * forced update, the one-time notice page and automatic login from stored values. StarterActivity
 * is built directly when a test must watch it finish or hand off; otherwise start opens the wanted
 * screen. Settings put on the stub beforehand decide which branch the starter takes.
 */
package com.zennovex.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zennovex.sticker.activity.LoginActivity;
import com.zennovex.sticker.activity.MainActivity;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.sticker.activity.StickerListActivity;
import com.zennovex.sticker.activity.WebViewActivity;
import com.zennovex.stub.StickerApiStub;
import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.SharedPreferenceUtil.Key;

import java.net.InetSocketAddress;
import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void startAsksIntroThenShowsLogin() throws Exception {
        LoginActivity login = start(new Intent(), LoginActivity.class);
        // The first request is intro, carrying the os, the app version 1.0 and the token no_token,
        // and the stub stores that token for the new device.
        assertEquals("intro os=android version=1.0 device_token=no_token", stub.requests.get(0));
        assertEquals("no_token", stub.devices.get(0).get("device_token"));
        assertTrue(login.findViewById(R.id.editText_nickname).isShown());
    }

    @Test
    public void serverErrorStatusShowsTheNetworkError() throws Exception {
        // The stub is stopped so that a bare server can take its host and port and answer every
        // request with status 500 and no body.
        stub.stop();
        URI address = URI.create(stub.getBaseUrl());
        HttpServer failing = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // A 500 reply is reported with the network-error toast.
            assertEquals("Please check the network connection.",
                    toast(() -> Robolectric.buildActivity(StarterActivity.class).setup()));
        } finally {
            // The failing server is stopped and a new stub is loaded from the same settings file,
            // so stub is a running server again once this test ends.
            failing.stop(0);
            stub = new StickerApiStub(StickerApiStub.loadSettings("stubs/stub.properties"));
        }
    }

    @Test
    public void newerVersionWithUpdateOpensTheMarketAndEnds() throws Exception {
        // A server version above 1.0 with update set to 1 forces the update: the starter opens the
        // market page for the package and finishes.
        stub.setSetting("version", "2.0");
        stub.setSetting("update", "1");
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        waitUntil(starter::isFinishing);
        Intent market = shadowOf(starter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zennovex.sticker", market.getDataString());

        // With update 0 the same newer version no longer blocks, and the app reaches the login
        // screen.
        stub.setSetting("update", "0");
        start(new Intent(), LoginActivity.class);
    }

    @Test
    public void noticeShowsOnceThenGoesOn() throws Exception {
        // A notice URL makes the starter open WebViewActivity first, loading that URL.
        stub.setSetting("notice_url", "https://example.com/notice");
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        WebViewActivity notice = next(starter, WebViewActivity.class);
        assertEquals("https://example.com/notice", shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl());
        notice.onClickBack(null);
        // The notice's result is passed back to the starter by hand; only after that does the
        // starter go on to login.
        shadowOf(starter).receiveResult(notice.getIntent(), shadowOf(notice).getResultCode(), null);
        next(starter, LoginActivity.class);
        // Leaving the notice through back still sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());

        // A second start reaches login although the notice URL is still set.
        start(new Intent(), LoginActivity.class);
    }

    @Test
    public void storedLoginLogsInAndHandsOnTheChart() throws Exception {
        String memberIdx = addMember("kim", "pw");
        call("chart_insert", "member_idx", memberIdx, "title", "Reading", "gole_count", "10", "image_url", "");
        String chartIdx = stub.charts.get(0).get("idx");
        // These four values are what a successful login stores, so the app logs in without showing
        // the form.
        SharedPreferenceUtil.put(RuntimeEnvironment.getApplication(), Key.AutoLogin, true);
        SharedPreferenceUtil.put(RuntimeEnvironment.getApplication(), Key.Nickname, "kim");
        SharedPreferenceUtil.put(RuntimeEnvironment.getApplication(), Key.Password, "pw");
        SharedPreferenceUtil.put(RuntimeEnvironment.getApplication(), Key.MemberIdx, memberIdx);

        // Starting with a chart_idx extra logs kim in and then opens that chart directly.
        MainActivity main = start(new Intent().putExtra("chart_idx", chartIdx), MainActivity.class);
        assertEquals("kim", YTAppConfig.getInstance().getMemberInfo().getNickName());
        StickerListActivity chart = next(main, StickerListActivity.class);
        assertEquals("Reading", text(chart, R.id.textView_title));
    }
}
