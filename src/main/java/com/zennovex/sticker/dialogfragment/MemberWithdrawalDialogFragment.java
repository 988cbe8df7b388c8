/*
 * Shows a dialog that asks for the password, then a second confirmation AlertDialog, and only
 * after that sends a member delete request. onCreateView wires the close and confirm buttons.
 * onClick runs checkInputValue first, so an empty password never reaches the confirmation step.
 * The request carries the MemberIdx read from SharedPreferenceUtil when the user confirms,
 * together with the text in mEtPassword at that moment. The response is parsed as JSON, its
 * "result" object becomes a Result, and that Result's code decides between notifying the listener
 * and showing the server's message in a Toast.
 */
package com.zennovex.sticker.dialogfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zennovex.sticker.fragment.MoreFragment;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password-confirmed member withdrawal dialog. On result code 0 it notifies its listener
 * and closes. Any other code or failure keeps it open.
 */
public class MemberWithdrawalDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mEtPassword;
    private Button mBtnConfirm;

    /**
     * Set by instance() on this dialog only, so it goes with the dialog.
     */
    private MoreFragment.OnMemberDataChangedListener mOnMemberDataChangedListener;

    /**
     * Factory that stores the listener directly on the new instance rather than in fragment
     * arguments; the caller shows the returned dialog itself.
     */
    public static MemberWithdrawalDialogFragment instance(MoreFragment.OnMemberDataChangedListener onMemberListener) {
        MemberWithdrawalDialogFragment f = new MemberWithdrawalDialogFragment();
        f.mOnMemberDataChangedListener = onMemberListener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getDialog() is null when the fragment is used as a plain embedded view. requestFeature
        // only takes effect before the window's content is set, and DialogFragment sets that
        // content after onCreateView returns.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.dialogfragment_member_withdrawal, container, false);

        View closeButton = view.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        mEtPassword = view.findViewById(R.id.editText_password);
        mBtnConfirm = view.findViewById(R.id.button_confirm);
        mBtnConfirm.setOnClickListener(this);

        // Each newly created view starts with an empty field, so checkInputValue fails until the
        // user types something.
        mEtPassword.setText("");

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is routed here, because the close button has its own listener.
        if (view == mBtnConfirm) {
            if (checkInputValue()) {

                new AlertDialog.Builder(getActivity()).setMessage("탈퇴 하시겠습니까?")
                    .setPositiveButton(R.string.yt_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read when the user confirms, not when the dialog opens; if no index
                            // is stored, null is passed on to memberDelete.
                            String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
                            RequestNetwork.getInstance().memberDelete(new OnNetworkResultListener() {
                                @Override
                                public void onNetworkingSuccess(String response) {
                                    // The response can arrive after the fragment is detached;
                                    // getActivity() is then null, and neither a Toast nor
                                    // dismiss() is attempted.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    try {
                                        JSONObject jResult = new JSONObject(response);
                                        Result result = JsonParser.parserResult(jResult.getJSONObject("result"));
                                        AndLog.v("AndLog", "requestIntro result : " + result.toString());

                                        // Code 0 is success. The listener is called before
                                        // dismiss(), while the dialog is still attached.
                                        if (result.getCode() == 0) {

                                            // Null when the dialog was created without instance(),
                                            // for example when the FragmentManager recreates it;
                                            // the notification is then skipped, but the dialog
                                            // still closes.
                                            if (mOnMemberDataChangedListener != null) {
                                                mOnMemberDataChangedListener.onMemberDataChanged();
                                            }

                                            dismiss();

                                        } else {
                                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        // Malformed text, or JSON without a "result" object, ends
                                        // here and is reported as a generic networking error; the
                                        // dialog stays open so the user can retry.
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNetworkingError(String response) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                                }
                            }, memberIdx, mEtPassword.getText().toString());
                        }
                    })
                    .setNegativeButton(R.string.yt_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel() closes only the confirmation and leaves the password dialog
                            // open for another try.
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();

            }
        }
    }

    /**
     * Returns false, shows a hint and moves focus to the field only when the text is exactly
     * empty; whitespace counts as input, so " " passes.
     */
    private boolean checkInputValue() {
        boolean bValid = true;

        if (mEtPassword.getText().toString().equals("")) {
            bValid = false;
            Toast.makeText(getActivity(), R.string.yt_input_password, Toast.LENGTH_SHORT).show();
            mEtPassword.requestFocus();
        }

        return bValid;
    }
}
