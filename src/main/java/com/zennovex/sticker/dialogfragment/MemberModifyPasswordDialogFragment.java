/*
 * Shows a dialog that changes the signed-in member's password, asking for the current password and
 * the new one twice. checkInputValue requires all three fields to be filled and the two new
 * entries to match. updateMemberInfo keeps the cached nickname and share mode and sends an update
 * whose old password is the one typed in the first field. On success the server's member record
 * replaces the cached one, the nickname and new password are written to preferences, the listener
 * is notified and the dialog closes.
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

public class MemberModifyPasswordDialogFragment extends DialogFragment implements View.OnClickListener{
    private EditText mEtPassword;
    private EditText mEtNewPassword;
    private EditText mEtPasswordConfirm;
    private Button mBtnConfirm;
    /**
     * Held in a field rather than in arguments, set only by instance(), and may be null; the
     * success path checks it first.
     */
    private MoreFragment.OnMemberDataChangedListener mOnMemberDataChangedListener;

    public static MemberModifyPasswordDialogFragment instance(MoreFragment.OnMemberDataChangedListener dataChangedListener) {
        MemberModifyPasswordDialogFragment fragment = new MemberModifyPasswordDialogFragment();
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

        View rootView = inflater.inflate(R.layout.dialogfragment_member_modify_password, container, false);

        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mEtPassword = rootView.findViewById(R.id.editText_password);
        mEtNewPassword = rootView.findViewById(R.id.editText_newPassword);
        mEtPasswordConfirm = rootView.findViewById(R.id.editText_passwordConfirm);
        mBtnConfirm = rootView.findViewById(R.id.button_confirm);
        mBtnConfirm.setOnClickListener(this);
        // The current-password field starts empty, so the user always types it in.
        mEtPassword.setText("");
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view == mBtnConfirm){
            if(checkInputValue()){
                // Null share mode and nickname tell updateMemberInfo to keep their current values,
                // so only the password changes.
                String shareMode = null;
                String nickname = null;
                // Taken from the confirmation field, which checkInputValue has already found equal
                // to the new-password field.
                String password = mEtPasswordConfirm.getText().toString();
                updateMemberInfo(shareMode, nickname, password);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: current password, new password,
     * confirmation, then whether the two new entries match. Each empty field shows its own toast
     * and takes focus.
     */
    private boolean checkInputValue(){
        boolean result = false;

        String newPassword = mEtNewPassword.getText().toString();
        String newPasswordConfirm = mEtPasswordConfirm.getText().toString();

        if(mEtPassword.getText().toString().equals("")){
            Toast.makeText(getActivity(), R.string.yt_input_password, Toast.LENGTH_SHORT).show();
            mEtPassword.requestFocus();
        }else if(mEtNewPassword.getText().toString().equals("")){
            Toast.makeText(getActivity(), R.string.yt_input_new_password, Toast.LENGTH_SHORT).show();
            mEtNewPassword.requestFocus();
        }else if(mEtPasswordConfirm.getText().toString().equals("")){
            Toast.makeText(getActivity(), R.string.yt_input_password_confirm, Toast.LENGTH_SHORT).show();
            mEtPasswordConfirm.requestFocus();
        }else if(!newPassword.equals(newPasswordConfirm)) {
            Toast.makeText(getActivity(), R.string.yt_input_password_not_matched, Toast.LENGTH_SHORT).show();
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Reads the cached member and device info and fills each null argument with the current value,
     * copying each into a final local for the callback.
     */
    private void updateMemberInfo(String shareModeStr, String nicknameStr, String passwordStr){
        MemberInfo memberInfo = YTAppConfig.getInstance().getMemberInfo();
        String deviceIdx = YTAppConfig.getInstance().getDeviceInfo().getIdx();
        final String oldNickname = memberInfo.getNickName();
        // The old password comes from what the user typed, not from preferences, so the server can
        // check it against the stored one.
        final String oldPassword = mEtPassword.getText().toString();

        if(shareModeStr == null) shareModeStr = String.valueOf(memberInfo.getShareMode());
        final String shareMode = shareModeStr;

        if(nicknameStr == null) nicknameStr = oldNickname;
        final String nickname = nicknameStr;

        if(passwordStr == null) passwordStr = oldPassword;
        final String password = passwordStr;

        // Sends the device index, the nickname as both old and new, the share mode, the typed old
        // password and the new password.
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
                    // A non-zero code, for example when the server rejects the old password, shows
                    // the server's message and keeps the dialog open.
                    if(resultObj.getCode() == 0){
                        MemberInfo memberInfo = JsonParser.parserMemberInfo(rootObject.getJSONArray("item_list"));
                        YTAppConfig.getInstance().setMemberInfo(memberInfo);
                        SharedPreferenceUtil.put(getActivity(), SharedPreferenceUtil.Key.Nickname, nickname);
                        // The new password is stored in preferences only after the server accepts
                        // the change.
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
