/*
 * Registers a new member from the nickname, password, password confirmation and email fields.
 * onClickSignUp checks the fields in a fixed order and stops at the first problem with a toast and
 * focus on that field. When all checks pass, it sends the registration with the device index from
 * YTAppConfig. On success the screen closes and returns to whatever started it; it does not sign
 * the user in.
 */
package com.zennovex.sticker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    private EditText mEditTextNickname;
    private EditText mEditTextPassword;
    private EditText mEditTextPasswordConfirm;
    private EditText mEditTextEmail;

    private YTAppConfig mYTAppConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        // Only the device info is read from this shared object.
        mYTAppConfig = YTAppConfig.getInstance();

        mEditTextNickname = findViewById(R.id.editText_nickname);
        mEditTextPassword = findViewById(R.id.editText_password);
        mEditTextPasswordConfirm = findViewById(R.id.editText_password_confirm);
        mEditTextEmail = findViewById(R.id.editText_email);

    }


    public void onClickBack(View view) {
        finish();
    }

    public void onClickSignUp(View view) {
        String nickname = mEditTextNickname.getText().toString();
        String password = mEditTextPassword.getText().toString();
        String passwordConfirm = mEditTextPasswordConfirm.getText().toString();
        String email = mEditTextEmail.getText().toString();

        // Order: nickname, password, confirmation, match, then email. For example, password "abc"
        // with confirmation "abd" shows the not-matched toast and focuses the confirmation field;
        // email is not checked on that click.
        if (nickname.length() == 0) {
            Toast.makeText(SignUpActivity.this, R.string.yt_input_nickname, Toast.LENGTH_SHORT).show();
            mEditTextNickname.requestFocus();
        } else if (password.length() == 0) {
            Toast.makeText(SignUpActivity.this, R.string.yt_input_password, Toast.LENGTH_SHORT).show();
            mEditTextPassword.requestFocus();
        } else if (passwordConfirm.length() == 0) {
            Toast.makeText(SignUpActivity.this, R.string.yt_input_password_confirm, Toast.LENGTH_SHORT).show();
            mEditTextPasswordConfirm.requestFocus();
        } else if (!password.equals(passwordConfirm)) {
            Toast.makeText(SignUpActivity.this, R.string.yt_input_password_not_matched, Toast.LENGTH_SHORT).show();
            mEditTextPasswordConfirm.requestFocus();
        } else if (email.length() == 0) {
            Toast.makeText(SignUpActivity.this, R.string.yt_input_email, Toast.LENGTH_SHORT).show();
            mEditTextEmail.requestFocus();
        } else {
            // The device index is the string "0" when YTAppConfig has no DeviceInfo.
            String deviceIdx = mYTAppConfig.getDeviceInfo() != null ? mYTAppConfig.getDeviceInfo().getIdx() : "0";

            RequestNetwork.getInstance().memberInsert(new OnNetworkResultListener() {
                @Override
                public void onNetworkingSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Result result = JsonParser.parserResult(jsonObject.getJSONObject("result"));

                        if (result.getCode() == 0) {
                            Toast.makeText(SignUpActivity.this, R.string.yt_sign_up_complete, Toast.LENGTH_SHORT).show();
                            // Closes only on success. On a server error the fields keep their text
                            // so the user can correct them.
                            finish();
                        } else {
                            Toast.makeText(SignUpActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SignUpActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkingError(String response) {
                    // Any network failure shows the same generic error and sends no retry.
                    Toast.makeText(SignUpActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }, deviceIdx, nickname, password, email);
        }
    }
}
