/*
 * Signs a member in with nickname and password. On success it stores the member in YTAppConfig,
 * saves the credentials and member index to shared preferences, and opens MainActivity. If an
 * earlier success turned on auto-login, onCreate fills the fields from preferences and starts the
 * login at once. A progress dialog shows while the request runs, and each outcome path dismisses
 * it.
 */
package com.zennovex.sticker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.model.MemberInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private ProgressDialog mProgressBar;

    private EditText mEditTextNickname;
    private EditText mEditTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mProgressBar = new ProgressDialog(this, 0);
        mProgressBar.setMessage("Loading");

        mEditTextNickname = findViewById(R.id.editText_nickname);
        mEditTextPassword = findViewById(R.id.editText_password);

        // AutoLogin defaults to false, so the fields start empty until a login has succeeded once.
        boolean autoLogin = SharedPreferenceUtil.get(this, SharedPreferenceUtil.Key.AutoLogin, false);
        if (autoLogin) {
            mEditTextNickname.setText(SharedPreferenceUtil.get(this, SharedPreferenceUtil.Key.Nickname, ""));
            mEditTextPassword.setText(SharedPreferenceUtil.get(this, SharedPreferenceUtil.Key.Password, ""));
            // onClickLogin never reads its View argument, so passing null works here. If a stored
            // value is empty, the usual validation toast appears and no request is sent.
            onClickLogin(null);
        }
    }


    public void onClickSignUp(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    public void onClickLogin(View view) {
        String nickname = mEditTextNickname.getText().toString();
        String password = mEditTextPassword.getText().toString();

        // Checks run in order, one toast per click: nickname first, then password. A request goes
        // out only when both are non-empty.
        if (nickname.length() == 0) {
            Toast.makeText(LoginActivity.this, R.string.yt_input_nickname, Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(LoginActivity.this, R.string.yt_input_password, Toast.LENGTH_SHORT).show();
        } else {
            mProgressBar.show();

            // 필드가 모두 입력 되었다

            String deviceIdx = YTAppConfig.getInstance().getDeviceInfo() != null ? YTAppConfig.getInstance().getDeviceInfo().getIdx() : "0";

            // When YTAppConfig has no DeviceInfo yet, the device index sent with the nickname and
            // password is the string "0".
            RequestNetwork.getInstance().login(new OnNetworkResultListener() {
                @Override
                public void onNetworkingSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Result result = JsonParser.parserResult(jsonObject.getJSONObject("result"));
                        if (result.getCode() == 0) {
                            // 로그인 성공
                            MemberInfo info = JsonParser.parserMemberInfo(jsonObject.getJSONArray("item_list"));

                            // Must be set before startMainActivity. That method reads the member
                            // index from YTAppConfig, and MainActivity.onResume sends the user to
                            // StarterActivity while no member is set.
                            YTAppConfig.getInstance().setMemberInfo(info);

                            startMainActivity();
                        } else {
                            Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

                            // On failure the dialog closes and the user stays on this screen to
                            // retry. The isShowing check avoids dismissing a dialog that is
                            // already gone.
                            if (mProgressBar.isShowing()) {
                                mProgressBar.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();

                        if (mProgressBar.isShowing()) {
                            mProgressBar.dismiss();
                        }
                    }
                }

                @Override
                public void onNetworkingError(String response) {
                    if (mProgressBar.isShowing()) {
                        mProgressBar.dismiss();
                    }

                    Toast.makeText(LoginActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }, deviceIdx, nickname, password);
        }

    }

    /**
     * Saves the auto-login flag and the current field text so the next launch signs in by itself.
     * It then replaces this screen with MainActivity.
     */
    private void startMainActivity() {
        if (mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }

        SharedPreferenceUtil.put(LoginActivity.this, SharedPreferenceUtil.Key.AutoLogin, true);
        SharedPreferenceUtil.put(LoginActivity.this, SharedPreferenceUtil.Key.Nickname, mEditTextNickname.getText().toString());
        SharedPreferenceUtil.put(LoginActivity.this, SharedPreferenceUtil.Key.Password, mEditTextPassword.getText().toString());
        // Must run after setMemberInfo; with no member in YTAppConfig this line would throw.
        SharedPreferenceUtil.put(LoginActivity.this, SharedPreferenceUtil.Key.MemberIdx, YTAppConfig.getInstance().getMemberInfo().getIdx());

        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Forwards chart_idx from the intent that opened login, which may be null. When present,
        // MainActivity opens that chart straight away.
        intent.putExtra("chart_idx", getIntent().getStringExtra("chart_idx"));
        startActivity(intent);
        // Finishing removes login from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

}
