/*
 * Drives the member screens against the stub server held by the base class: login, sign-up, the
 * More tab with its settings, and the nickname, password and withdrawal dialogs. Each test seeds
 * members through addMember or call, then acts on the real activities and fragments. It then
 * checks three places: the toast or next started screen, the stub's recorded requests and tables,
 * and the values kept in SharedPreferenceUtil. Request counts on the stub prove that failed field
 * checks send nothing, and asynchronous replies are awaited with waitUntil before anything is
 * asserted.
 */
package com.zennovex.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.zennovex.sticker.activity.LoginActivity;
import com.zennovex.sticker.activity.MainActivity;
import com.zennovex.sticker.activity.SignUpActivity;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.sticker.activity.WebViewActivity;
import com.zennovex.sticker.dialogfragment.MemberModifyNicknameDialogFragment;
import com.zennovex.sticker.dialogfragment.MemberModifyPasswordDialogFragment;
import com.zennovex.sticker.dialogfragment.MemberWithdrawalDialogFragment;
import com.zennovex.sticker.fragment.MoreFragment;
import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.SharedPreferenceUtil.Key;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MemberTest extends AppTestBase {
    /**
     * Application context used to read and write the stored login values that the screens keep in
     * SharedPreferenceUtil.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginChecksFieldsAndStoresTheLogin() throws Exception {
        // Keeps the index the stub assigned, so the stored MemberIdx can be compared with it after
        // a successful login.
        String memberIdx = addMember("kim", "pw");
        LoginActivity login = start(new Intent(), LoginActivity.class);
        // Snapshot of the request count: the two empty-field messages below must be raised without
        // contacting the server, so the count has to be the same after them.
        int sent = stub.requests.size();
        // Nickname is checked first, so with both fields empty only its message appears.
        assertEquals("Enter your nickname.", toast(() -> login.onClickLogin(null)));
        setText(login, R.id.editText_nickname, "kim");
        assertEquals("Enter your password.", toast(() -> login.onClickLogin(null)));
        assertEquals(sent, stub.requests.size());

        // With both fields filled the login goes ahead, and kim is known only with the password
        // pw, so this attempt is refused.
        setText(login, R.id.editText_password, "wrong");
        assertEquals("Wrong nickname or password.", toast(() -> login.onClickLogin(null)));

        setText(login, R.id.editText_password, "pw");
        login.onClickLogin(null);
        // A successful login opens MainActivity and stores auto-login, nickname, password and
        // member index, the same four values the stored-login start test puts in place by hand.
        next(login, MainActivity.class);
        assertTrue(SharedPreferenceUtil.get(context, Key.AutoLogin, false));
        assertEquals("kim", SharedPreferenceUtil.get(context, Key.Nickname, null));
        assertEquals("pw", SharedPreferenceUtil.get(context, Key.Password, null));
        assertEquals(memberIdx, SharedPreferenceUtil.get(context, Key.MemberIdx, null));

        // The sign-up link on the same login screen opens SignUpActivity.
        login.onClickSignUp(null);
        next(login, SignUpActivity.class);
    }

    @Test
    public void signUpChecksEachFieldThenAddsTheMember() throws Exception {
        // lee exists only so the taken-nickname case below has a clash; kim is still free.
        addMember("lee", "pw");
        start(new Intent(), LoginActivity.class);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Fields are checked in form order: nickname, password, confirmation, match, then e-mail,
        // each with its own toast.
        assertEquals("Enter your nickname.", toast(() -> signUp.onClickSignUp(null)));
        setText(signUp, R.id.editText_nickname, "kim");
        assertEquals("Enter your password.", toast(() -> signUp.onClickSignUp(null)));
        setText(signUp, R.id.editText_password, "pw");
        assertEquals("Enter the password again.", toast(() -> signUp.onClickSignUp(null)));
        setText(signUp, R.id.editText_password_confirm, "pw2");
        assertEquals("The passwords do not match.", toast(() -> signUp.onClickSignUp(null)));
        setText(signUp, R.id.editText_password_confirm, "pw");
        assertEquals("Enter your e-mail.", toast(() -> signUp.onClickSignUp(null)));
        // Only addMember's own insert is on record, so none of the five failed checks above sent a
        // member_insert.
        assertEquals(1, stub.requests.stream().filter(r -> r.startsWith("member_insert")).count());

        setText(signUp, R.id.editText_email, "kim@example.com");
        // Switching to lee, which the stub already holds, makes the insert fail with the
        // taken-nickname message.
        setText(signUp, R.id.editText_nickname, "lee");
        assertEquals("That nickname is taken.", toast(() -> signUp.onClickSignUp(null)));
        setText(signUp, R.id.editText_nickname, "kim");
        // On success the screen finishes itself.
        assertEquals("Sign-up is complete.", toast(() -> signUp.onClickSignUp(null)));
        assertTrue(signUp.isFinishing());
        // Index 1, because lee was inserted first and sits at index 0.
        assertEquals("kim@example.com", stub.members.get(1).get("email"));
        // The new account must also work for a real login with the same password.
        login("kim", "pw");

        // A fresh sign-up screen closes on its back handler.
        SignUpActivity back = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        back.onClickBack(null);
        assertTrue(back.isFinishing());
    }

    /**
     * Finds the MoreFragment among the main screen's fragments; it only exists after a login has
     * opened MainActivity.
     */
    private MoreFragment more(MainActivity main) {
        return fragment(main.getSupportFragmentManager(), MoreFragment.class);
    }

    @Test
    public void moreTabShowsTheAppAndKeepsSettings() throws Exception {
        addMember("kim", "pw");
        // Share mode 1 is seeded straight into the stub row, so the share checkbox must start
        // checked.
        stub.members.get(0).put("share_mode", "1");
        // A stored notice URL is what lets the notice button act; the next test shows it hidden
        // without one.
        SharedPreferenceUtil.put(context, Key.NoticeUrl, "https://example.com/notice");
        MainActivity main = login("kim", "pw");
        View view = more(main).requireView();
        assertEquals("Reward Sticker v1.0", text(view, R.id.textView_version));
        assertEquals("kim", text(view, R.id.textView_nickname));

        // Notice opens WebViewActivity with the stored URL in the extra named URL.
        click(view, R.id.button_notice);
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("https://example.com/notice", notice.getStringExtra("URL"));
        // Share sends an ACTION_SEND text ending in the app's package id, and market opens an
        // ACTION_VIEW.
        click(view, R.id.button_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.zennovex.sticker"));
        click(view, R.id.button_market);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // Push starts checked in a fresh test, and one click stores false under GcmReceive.
        CheckBox push = view.findViewById(R.id.checkBox_push);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(SharedPreferenceUtil.get(context, Key.GcmReceive, true));
        CheckBox shareMode = view.findViewById(R.id.checkBox_share);
        assertTrue(shareMode.isChecked());
        // Unchecking share mode updates the member on the stub asynchronously, so the test waits
        // for the row to read 0 and then checks that exactly one member_update_by_nickname was
        // sent.
        shareMode.performClick();
        waitUntil(() -> "0".equals(stub.members.get(0).get("share_mode")));
        assertEquals(1, stub.requests.stream().filter(r -> r.startsWith("member_update_by_nickname")).count());

        // Logout asks for confirmation; once it is confirmed the app returns to login, turns
        // auto-login off and sets the stored password to an empty string.
        click(view, R.id.button_logout);
        confirmAlert();
        next(main, LoginActivity.class);
        assertFalse(SharedPreferenceUtil.get(context, Key.AutoLogin, true));
        assertEquals("", SharedPreferenceUtil.get(context, Key.Password, null));
    }

    @Test
    public void noticeButtonOnlyWithAStoredNotice() throws Exception {
        addMember("kim", "pw");
        MainActivity main = login("kim", "pw");
        // With no NoticeUrl put in this test, the button is GONE rather than merely invisible.
        assertEquals(View.GONE, more(main).requireView().findViewById(R.id.button_notice).getVisibility());
    }

    @Test
    public void nicknameChangeLogsInUnderTheNewName() throws Exception {
        addMember("kim", "pw");
        // lee is added only so that renaming to lee is refused.
        addMember("lee", "pw");
        MainActivity main = login("kim", "pw");
        MoreFragment more = more(main);
        click(more.requireView(), R.id.button_change_nickname);
        DialogFragment dialog = fragment(more.getChildFragmentManager(), MemberModifyNicknameDialogFragment.class);
        // The dialog opens prefilled with the current nickname.
        assertEquals("kim", text(dialog.requireView(), R.id.editText_nickname));
        setText(dialog.requireView(), R.id.editText_nickname, "lee");
        assertEquals("That nickname is taken.", toast(() -> click(dialog.requireView(), R.id.button_confirm)));
        setText(dialog.requireView(), R.id.editText_nickname, "park");
        click(dialog.requireView(), R.id.button_confirm);
        // The rename finishes asynchronously; the More tab's label is the signal. After it, the
        // stored Nickname is park and a fresh login under park returns result code 0.
        waitUntil(() -> "park".equals(text(more.requireView(), R.id.textView_nickname)));
        assertEquals("park", SharedPreferenceUtil.get(context, Key.Nickname, null));
        assertEquals(0, call("login", "device_idx", "0", "nickname", "park", "password", "pw").getJSONObject("result").getInt("code"));

        // The dialog is reopened and then process death is simulated. The restored main screen
        // starts StarterActivity instead of carrying on with the dialog.
        click(more.requireView(), R.id.button_change_nickname);
        fragment(more.getChildFragmentManager(), MemberModifyNicknameDialogFragment.class);
        MainActivity restored = restoreAfterProcessDeath(main, MemberModifyNicknameDialogFragment.class, YTAppConfig.class);
        assertEquals(StarterActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeChecksFourThings() throws Exception {
        addMember("kim", "pw");
        MoreFragment more = more(login("kim", "pw"));
        click(more.requireView(), R.id.button_change_password);
        View view = fragment(more.getChildFragmentManager(), MemberModifyPasswordDialogFragment.class).requireView();
        // The checks run in a fixed order: current password, new password, confirmation, match.
        // Only after all four pass is the wrong current password refused.
        assertEquals("Enter your password.", toast(() -> click(view, R.id.button_confirm)));
        setText(view, R.id.editText_password, "wrong");
        assertEquals("Enter a new password.", toast(() -> click(view, R.id.button_confirm)));
        setText(view, R.id.editText_newPassword, "new");
        assertEquals("Enter the password again.", toast(() -> click(view, R.id.button_confirm)));
        setText(view, R.id.editText_passwordConfirm, "other");
        assertEquals("The passwords do not match.", toast(() -> click(view, R.id.button_confirm)));
        setText(view, R.id.editText_passwordConfirm, "new");
        assertEquals("Wrong nickname or password.", toast(() -> click(view, R.id.button_confirm)));
        setText(view, R.id.editText_password, "pw");
        click(view, R.id.button_confirm);
        // The stored Password follows the change. Afterwards, login with new gives code 0 and
        // login with pw gives code 1, so the old password no longer works.
        waitUntil(() -> "new".equals(SharedPreferenceUtil.get(context, Key.Password, null)));
        assertEquals(0, call("login", "device_idx", "0", "nickname", "kim", "password", "new").getJSONObject("result").getInt("code"));
        assertEquals(1, call("login", "device_idx", "0", "nickname", "kim", "password", "pw").getJSONObject("result").getInt("code"));
    }

    @Test
    public void withdrawalNeedsThePasswordThenSignsOut() throws Exception {
        String memberIdx = addMember("kim", "pw");
        // A chart for kim lets the test prove that withdrawal removes the member's charts as well.
        call("chart_insert", "member_idx", memberIdx, "title", "Reading", "gole_count", "10", "image_url", "");
        MainActivity main = login("kim", "pw");
        MoreFragment more = more(main);
        click(more.requireView(), R.id.button_withdrawal);
        View view = fragment(more.getChildFragmentManager(), MemberWithdrawalDialogFragment.class).requireView();
        assertEquals("Enter your password.", toast(() -> click(view, R.id.button_confirm)));
        setText(view, R.id.editText_password, "wrong");
        // A wrong password raises an alert, and the Wrong password toast appears only when that
        // alert is confirmed.
        click(view, R.id.button_confirm);
        assertEquals("Wrong password.", toast(MemberTest::confirmAlert));
        setText(view, R.id.editText_password, "pw");
        // The right password still needs a confirming alert before the account is removed.
        click(view, R.id.button_confirm);
        confirmAlert();
        next(main, LoginActivity.class);
        // Both the member row and the chart are gone from the stub, and MemberIdx is reset to an
        // empty string.
        assertTrue(stub.members.isEmpty());
        assertTrue(stub.charts.isEmpty());
        assertEquals("", SharedPreferenceUtil.get(context, Key.MemberIdx, null));
    }
}
