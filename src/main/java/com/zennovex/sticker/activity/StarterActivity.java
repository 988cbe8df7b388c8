/*
 * Runs the app's startup sequence: it fetches the Firebase instance-ID token, then calls the intro
 * endpoint with the app version and that token, caches the returned device info, and decides
 * whether to send the user to the store, show a notice page or go on to login. Login is automatic
 * when the auto-login flag is set and a nickname and password are saved in shared preferences;
 * otherwise the work is handed to LoginActivity. A successful login stores the member info in the
 * YTAppConfig singleton and opens MainActivity. The launching intent's optional chart_idx extra is
 * forwarded to whichever of those two activities is started, and this activity then finishes.
 */
package com.zennovex.sticker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.model.DeviceInfo;
import com.zennovex.sticker.model.MemberInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.AndroUtils;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StarterActivity extends AppCompatActivity {

    /**
     * Held so the network callbacks can show toasts; set to this activity in onCreate.
     */
    private Context context;
    /**
     * Token sent with the intro request; it stays null when the token lookup fails.
     */
    private String fcmTokenId;
    /**
     * 최초 실행
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starter);
        context = this;

        // requestIntro is called only from this completion callback, so the intro request goes out
        // after the token lookup has finished, whether or not it succeeded.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {

                        if (task.isSuccessful()) {
                            // 토큰 가져오기 성공.
                            fcmTokenId = task.getResult().getToken();
                        }

                        // Also reached on failure, so startup continues without a token instead of
                        // stalling.
                        requestIntro();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The notice page opened in requestIntro is the activity started for a result here; on
        // RESULT_OK startup resumes with the login check, and any other result leaves the user on
        // this screen.
        if(resultCode == RESULT_OK) {
            autoLoginCheck();
        }
    }

    /**
     * 최신 버전 및 동일한 기기 여부 체크
     */
    private void requestIntro() {
        RequestNetwork.getInstance().intro(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String result) {

                try {
                    AndLog.v("AndLog", "requestIntro result : " + result);
                    JSONObject jsonResult = new JSONObject(result);
                    // A result code of 0 means success; any other code shows the server's message
                    // and startup stops on this screen.
                    Result yongResult = JsonParser.parserResult(jsonResult.getJSONObject("result"));

                    if (yongResult.getCode() == 0) {
                        DeviceInfo deviceInfo = JsonParser.parserDeviceInfo(jsonResult.getJSONArray("item_list"));
                        // The cached device info later supplies the device index that requestLogin
                        // sends.
                        YTAppConfig.getInstance().setDeviceInfo(deviceInfo);

                        Double serverVersion = jsonResult.getDouble("version");
                        Double appVersion = Double.parseDouble(AndroUtils.getAppVersion(context));
                        // Both versions are compared as decimals, and the store opens only when
                        // the server is newer and marks the update as required; e.g. app "1.2"
                        // with server 1.3 and update 1 goes to the store, while update 0 carries
                        // on as if current.
                        if(appVersion < serverVersion && jsonResult.getInt("update") == 1) {
                            AndroUtils.gotoMarket(StarterActivity.this);
                            finish();
                        } else {
                            String noticeUrl = jsonResult.getString("notice_url");
                            String oldNoticeUrl = SharedPreferenceUtil.get(StarterActivity.this, SharedPreferenceUtil.Key.NoticeUrl, "");

                            // An empty notice URL, or one equal to the last one saved, skips the
                            // notice; a new URL is saved before the WebView opens, so each URL is
                            // shown once.
                            if (noticeUrl.equals("") || noticeUrl.equals(oldNoticeUrl)) {
                                autoLoginCheck();
                            } else {
                                SharedPreferenceUtil.put(StarterActivity.this, SharedPreferenceUtil.Key.NoticeUrl, noticeUrl);
                                Intent intent = new Intent(StarterActivity.this, WebViewActivity.class);
                                intent.putExtra("URL", noticeUrl);
                                startActivityForResult(intent, 0);
                            }
                        }
                    } else {
                        Toast.makeText(StarterActivity.this, yongResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StarterActivity.this, R.string.yt_networking_error,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkingError(String errMsg) {
                Toast.makeText(StarterActivity.this, R.string.yt_networking_error,
                        Toast.LENGTH_SHORT).show();
            }
        }, AndroUtils.getAppVersion(getBaseContext()), fcmTokenId);
    }

    /**
     * Sends the credentials with the cached device index; on code 0 it caches the member info and
     * opens MainActivity, otherwise it shows the server message or a generic networking error and
     * stays put.
     */
    public void requestLogin(String nickname, String password) {
        // "0" is sent when no device info has been cached, for example when the intro request
        // failed.
        String deviceIdx = "0";
        if (YTAppConfig.getInstance().getDeviceInfo() != null) {
            deviceIdx = YTAppConfig.getInstance().getDeviceInfo().getIdx();
        }
        RequestNetwork.getInstance().login(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    Result yongResult = JsonParser.parserResult(jsonResult.getJSONObject("result"));

                    if (yongResult.getCode() == 0) {
                        MemberInfo memberInfo = JsonParser.parserMemberInfo(jsonResult.getJSONArray("item_list"));
                        YTAppConfig.getInstance().setMemberInfo(memberInfo);

                        moveMainActivity();
                    } else {
                        Toast.makeText(context, yongResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.yt_networking_error,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkingError(String errMsg) {
                Toast.makeText(context, R.string.yt_networking_error,
                        Toast.LENGTH_SHORT).show();
            }
        }, deviceIdx, nickname, password);
    }

    private void autoLoginCheck() {
        String nickname = SharedPreferenceUtil.get(StarterActivity.this, SharedPreferenceUtil.Key.Nickname, "");
        String password = SharedPreferenceUtil.get(StarterActivity.this, SharedPreferenceUtil.Key.Password, "");

        // Auto-login needs the flag set and both stored values non-empty; in every other case the
        // login screen opens.
        if (SharedPreferenceUtil.get(StarterActivity.this, SharedPreferenceUtil.Key.AutoLogin, false)
                && !nickname.equals("") && !password.equals("")) {
            requestLogin(nickname, password);
        } else {
            Intent intent = new Intent(getApplication(), LoginActivity.class);
            // Passes chart_idx through unchanged; it is null when the launching intent had none.
            intent.putExtra("chart_idx", getIntent().getStringExtra("chart_idx"));
            startActivity(intent);
            finish();
        }
    }

    private void moveMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("chart_idx", getIntent().getStringExtra("chart_idx"));
        startActivity(intent);
        // Finishing removes the starter screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }
}
