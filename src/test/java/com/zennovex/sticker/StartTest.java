package com.zennovex.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zennovex.sticker.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startAsksIntroThenShowsLogin() throws Exception {
        LoginActivity login = start(new Intent(), LoginActivity.class);
        assertEquals("intro os=android version=1.0 device_token=no_token", stub.requests.get(0));
        assertTrue(login.findViewById(R.id.editText_nickname).isShown());
    }
}
