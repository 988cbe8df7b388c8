/*
 * Builds a settings screen: notice, share, market and version rows, a push toggle, a share-mode
 * toggle and account actions for logout, nickname change, password change and withdrawal.
 * onCreateView inflates the layout and wires each control. onActivityCreated then calls initView,
 * which fills the nickname and share checkbox from the member info cached in YTAppConfig, or
 * brings up StarterActivity when none is cached. A share-mode toggle goes through
 * updateMemberInfo, which posts the change to the server. On a zero result code it replaces the
 * cached member info and stores the new nickname and password. Logout and withdrawal both clear
 * the stored login data and restart at LoginActivity.
 */
package com.zennovex.sticker.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.activity.LoginActivity;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.sticker.activity.WebViewActivity;
import com.zennovex.sticker.dialogfragment.MemberModifyNicknameDialogFragment;
import com.zennovex.sticker.dialogfragment.MemberModifyPasswordDialogFragment;
import com.zennovex.sticker.dialogfragment.MemberWithdrawalDialogFragment;
import com.zennovex.sticker.model.MemberInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.AndroUtils;
import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.SharedPreferenceUtil.Key;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment {

    /**
     * Kept as a field rather than a local because initView writes it after onCreateView has
     * returned.
     */
    private TextView mTextViewNickname;
    private CheckBox mCheckBoxShare;

    /**
     * Handed to each member dialog. The handlers given in this class either redraw through
     * initView or clear the stored login data.
     */
    public interface OnMemberDataChangedListener {
        public void onMemberDataChanged();
    }

    public MoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        TextView textViewVersion = rootView.findViewById(R.id.textView_version);
        // The notice row is shown only when a notice URL has been stored. With the empty default
        // it is set to GONE and gets no click handler.
        final String noticeUrl = SharedPreferenceUtil.get(getActivity(), Key.NoticeUrl, "");
        if (noticeUrl.equals("")) {
            rootView.findViewById(R.id.button_notice).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.button_notice).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The URL captured above goes to WebViewActivity under the extra key "URL".
                    intent.putExtra("URL", noticeUrl);
                    startActivity(intent);
                }
            });
        }
        // The label reads as the app name, then " v", then the version string from AndroUtils.
        textViewVersion.setText(getString(R.string.app_name) + " v" + AndroUtils.getAppVersion(getActivity()));
        rootView.findViewById(R.id.button_share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND carrying the store page link, started directly, so any
                // app that accepts text/plain can take it.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.zennovex.sticker");
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        rootView.findViewById(R.id.button_market).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroUtils.gotoDeveloperMarket(getActivity());
            }
        });

        mTextViewNickname = rootView.findViewById(R.id.textView_nickname);

        final CheckBox checkBoxPush = rootView.findViewById(R.id.checkBox_push);
        // The push preference defaults to true when nothing is stored. Each change is written
        // straight to preferences, with no server call.
        checkBoxPush.setChecked(SharedPreferenceUtil.get(getActivity(), Key.GcmReceive, true));
        checkBoxPush.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferenceUtil.put(getActivity(), Key.GcmReceive, isChecked);
            }

        });

        // A field because initView sets its checked state later, from the cached share mode.
        mCheckBoxShare = rootView.findViewById(R.id.checkBox_share);

        // Each toggle sends the share mode to the server as "1" or "0". The current nickname and
        // password are kept. initView setting the cached share mode sends nothing.
        mCheckBoxShare.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Share mode counts as on for any nonzero cached value. With a cached mode of 1, a
                // check event returns here, while an uncheck event goes on to send "0".
                if (isChecked == (YTAppConfig.getInstance().getMemberInfo().getShareMode() != 0)) {
                    return;
                }
                if (isChecked) {
                    updateMemberInfo("1", null, null);
                } else {
                    updateMemberInfo("0", null, null);
                }
            }
        });

        rootView.findViewById(R.id.button_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first. Only the positive button clears anything.
                AlertDialog.Builder builder = new Builder(getActivity());
                builder.setMessage(R.string.yt_logout_message)
                    .setPositiveButton(R.string.yt_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface diaInterface, int which) {
                            // Turns auto-login off and blanks the stored nickname, password and
                            // member index. It then opens LoginActivity and finishes the host
                            // activity, so Back does not return to this screen.
                            SharedPreferenceUtil.put(getActivity(), Key.AutoLogin, false);
                            SharedPreferenceUtil.put(getActivity(), Key.Nickname, "");
                            SharedPreferenceUtil.put(getActivity(), Key.Password, "");
                            SharedPreferenceUtil.put(getActivity(), Key.MemberIdx, "");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.yt_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface diaInterface, int which) {
                            // Cancel only dismisses the dialog. Stored data stays as it was.
                            diaInterface.cancel();
                        }
                    });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        rootView.findViewById(R.id.button_change_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a nickname change the callback only redraws through initView, which reads
                // whatever member info YTAppConfig holds at that moment.
                MemberModifyNicknameDialogFragment dialog = MemberModifyNicknameDialogFragment.instance(new OnMemberDataChangedListener() {
                    @Override
                    public void onMemberDataChanged() {
                        initView();
                    }
                });
                // The child fragment manager ties the dialog to this fragment rather than to the
                // host activity.
                dialog.show(getChildFragmentManager(), "member_modify_nickname");
            }
        });

        rootView.findViewById(R.id.button_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A password change also just redraws. initView shows only the nickname and share
                // mode, so nothing password-related changes on screen.
                MemberModifyPasswordDialogFragment dialog = MemberModifyPasswordDialogFragment.instance(new OnMemberDataChangedListener() {
                    @Override
                    public void onMemberDataChanged() {
                        initView();
                    }
                });
                dialog.show(getChildFragmentManager(), "member_modify_password");
            }
        });

        rootView.findViewById(R.id.button_withdrawal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemberWithdrawalDialogFragment dialog = MemberWithdrawalDialogFragment.instance(new OnMemberDataChangedListener() {
                    @Override
                    public void onMemberDataChanged() {
                        // Withdrawal ends with the same sequence as logout: login data cleared,
                        // LoginActivity started, host activity finished.
                        SharedPreferenceUtil.put(getActivity(), Key.AutoLogin, false);
                        SharedPreferenceUtil.put(getActivity(), Key.Nickname, "");
                        SharedPreferenceUtil.put(getActivity(), Key.Password, "");
                        SharedPreferenceUtil.put(getActivity(), Key.MemberIdx, "");
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                dialog.show(getChildFragmentManager(), "member_withdrawal");
            }
        });

        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    // Runs after onCreateView has assigned mTextViewNickname and mCheckBoxShare. Calling
	    // initView before that would dereference null fields.
	    initView();
	}

	private void initView() {
		// Without cached member info, the views are left unfilled and StarterActivity is started.
		// CLEAR_TOP with SINGLE_TOP reuses an existing StarterActivity in the task, clearing
		// whatever sits above it, instead of stacking a new one.
		if (YTAppConfig.getInstance().getMemberInfo() == null) {
			Intent intent = new Intent(getContext(), StarterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			
		} else {
			MemberInfo memberInfo = YTAppConfig.getInstance().getMemberInfo();
			mTextViewNickname.setText(memberInfo.getNickName());
			// Any nonzero share mode shows as checked, and zero shows as unchecked.
			mCheckBoxShare.setChecked(memberInfo.getShareMode() != 0);
		}
    }
	
    /**
     * A null argument means keep the current value: share falls back to the cached share mode,
     * nickname to the cached nickname, password to the one in preferences. For example, ("0",
     * null, null) with cached nickname "abc" sends "abc" as both old and new nickname, share mode
     * "0", and the stored password as both old and new password. Cached member info must exist,
     * since memberInfo is used without a check.
     */
    private void updateMemberInfo(String share, final String nickname, final String password) {
        MemberInfo memberInfo = YTAppConfig.getInstance().getMemberInfo();
        final String changedNickname = (nickname == null) ? memberInfo.getNickName() : nickname;
        final String oldPassword = SharedPreferenceUtil.get(getActivity(), Key.Password, "");
        final String changedPassword = (password == null) ? oldPassword : password;
        final String oldNickname = memberInfo.getNickName();
        // The device index falls back to "0" when no device info is cached.
        final String deviceIdx = (YTAppConfig.getInstance().getDeviceInfo() == null) ? "0" : YTAppConfig.getInstance().getDeviceInfo().getIdx();
        String shareMode = (share == null) ? String.valueOf(memberInfo.getShareMode()) : share;
        // The arguments after the listener are, in order: device index, old nickname, new
        // nickname, share mode, old password, new password.
        RequestNetwork.getInstance().memberUpdateByNickname( new OnNetworkResultListener() {

            @Override
            public void onNetworkingSuccess(String body) {
                // A response that arrives after the fragment has left its activity is dropped, so
                // neither the cache nor the preferences change.
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    Result result = JsonParser.parserResult(jsonObject.getJSONObject("result"));
                    AndLog.v("AndLog", "requestIntro result : " + result.toString());
                    // Code 0 counts as success. The cached member info is replaced from
                    // "item_list", and the nickname and password that were sent are saved, so the
                    // next call reads them as the old values.
                    if (result.getCode() == 0) {
                        MemberInfo info = JsonParser.parserMemberInfo(jsonObject.getJSONArray("item_list"));
                        YTAppConfig.getInstance().setMemberInfo(info);
                        SharedPreferenceUtil.put(getActivity(), Key.Nickname, changedNickname);
                        SharedPreferenceUtil.put(getActivity(), Key.Password, changedPassword);
                    } else {
                        // Any other code shows the server's message. The cache and the preferences
                        // keep their values from before the request.
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Reached when the body is not JSON, lacks "result", or lacks "item_list" on
                    // success. All of these show the generic networking error.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkingError(String err) {
                // Transport failures get the same generic toast, again only while the fragment is
                // attached.
                if (getActivity() == null)
                    return;
                Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
            }

        }, deviceIdx, oldNickname, changedNickname, shareMode, oldPassword, changedPassword);
    }

}
