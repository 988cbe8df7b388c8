/*
 * Shows a dialog that changes the signed-in member's nickname. The field is pre-filled from the
 * member info cached in YTAppConfig. On confirm, a non-empty nickname is passed to
 * updateMemberInfo with the share mode and password set to null, and that method fills each null
 * with the current value. It then sends the old and new values in one update request. On success
 * the server's member record replaces the cached one, the nickname and password are written to
 * preferences, the listener is notified and the dialog closes.
 */
package com.zennovex.sticker.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.fragment.MoreFragment;
import com.zennovex.sticker.model.MemberInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberModifyNicknameDialogFragment extends DialogFragment implements View.OnClickListener{
    private EditText mEtNickname;
    private Button mBtnConfirm;
    /**
     * Held in a field rather than in arguments, set only by instance(), and may be null; the
     * success path checks it first.
     */
    private MoreFragment.OnMemberDataChangedListener mOnMemberDataChangedListener;

    /**
     * No arguments Bundle is made; the dialog reads everything it needs from YTAppConfig and
     * preferences.
     */
    public static MemberModifyNicknameDialogFragment instance(MoreFragment.OnMemberDataChangedListener dataChangedListener) {
        MemberModifyNicknameDialogFragment fragment = new MemberModifyNicknameDialogFragment();
        fragment.mOnMemberDataChangedListener = dataChangedListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getDialog() != null) {
            // Hiding the title must be requested on the window before any content is added, so it
            // runs before inflation.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.dialogfragment_member_modify_nickname, container, false);

        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mEtNickname = rootView.findViewById(R.id.editText_nickname);
        mBtnConfirm = rootView.findViewById(R.id.button_confirm);
        mBtnConfirm.setOnClickListener(this);
        // No member is cached when the framework recreated the dialog in a new process; MoreFragment
        // then opens StarterActivity.
        if (YTAppConfig.getInstance().getMemberInfo() != null) {
            mEtNickname.setText(YTAppConfig.getInstance().getMemberInfo().getNickName());
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view == mBtnConfirm){
            // Nothing is sent unless the nickname field is non-empty; checkInputValue shows the
            // toast itself.
            if(checkInputValue()){
                // Null share mode and password tell updateMemberInfo to keep their current values,
                // so only the nickname changes.
                String shareMode = null;
                String nickname = mEtNickname.getText().toString();
                String password = null;
                updateMemberInfo(shareMode, nickname, password);
            }
        }
    }

    /**
     * Returns true only for a non-empty nickname; otherwise it shows a toast, moves focus to the
     * field and returns false.
     */
    private boolean checkInputValue(){
        boolean result = false;
        if(mEtNickname.getText().toString().equals("")){
            Toast.makeText(getActivity(), R.string.yt_input_title, Toast.LENGTH_SHORT).show();
            mEtNickname.requestFocus();
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Reads the cached member and device info, then replaces each null argument with the current
     * value. Each value is copied into a final local so the callback can use it. For example, a
     * share mode of null becomes the cached share mode turned into a string.
     */
    private void updateMemberInfo(String shareModeStr, String nicknameStr, String passwordStr){
        MemberInfo memberInfo = YTAppConfig.getInstance().getMemberInfo();
        String deviceIdx = YTAppConfig.getInstance().getDeviceInfo().getIdx();
        final String oldNickname = memberInfo.getNickName();
        // The old password comes from preferences, with an empty string when none is stored.
        final String oldPassword = SharedPreferenceUtil.get(getActivity(), SharedPreferenceUtil.Key.Password, "");

        if(shareModeStr == null) shareModeStr = String.valueOf(memberInfo.getShareMode());
        final String shareMode = shareModeStr;

        if(nicknameStr == null) nicknameStr = oldNickname;
        final String nickname = nicknameStr;

        if(passwordStr == null) passwordStr = oldPassword;
        final String password = passwordStr;

        // Sends the device index, the old and new nickname, the share mode, and the old and new
        // password; here both passwords are the same stored value.
        RequestNetwork.getInstance().memberUpdateByNickname(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String result) {
                // The reply can arrive after the fragment has left its activity; returning early
                // avoids using a missing context.
                if(getActivity() == null) return;
                try {
                    JSONObject rootObject = new JSONObject(result);
                    JSONObject resultObject = rootObject.getJSONObject("result");
                    Result resultObj = JsonParser.parserResult(resultObject);
                    AndLog.v("AndLog", "requestIntro result : " + resultObj.toString());
                    if(resultObj.getCode() == 0){
                        // The member record in "item_list" replaces the cached member info, so
                        // later reads see the new nickname.
                        MemberInfo memberInfo = JsonParser.parserMemberInfo(rootObject.getJSONArray("item_list"));
                        YTAppConfig.getInstance().setMemberInfo(memberInfo);
                        // The values that were sent are written to preferences, so they match what
                        // the server now holds.
                        SharedPreferenceUtil.put(getActivity(), SharedPreferenceUtil.Key.Nickname, nickname);
                        SharedPreferenceUtil.put(getActivity(), SharedPreferenceUtil.Key.Password, password);
                        if(mOnMemberDataChangedListener != null){
                            mOnMemberDataChangedListener.onMemberDataChanged();
                        }
                        dismiss();
                    }else{
                        Toast.makeText(getActivity(), resultObj.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkingError(String e) {
                if(getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
            }
        }, deviceIdx, oldNickname, nickname, shareMode, oldPassword, password);
    }
}
