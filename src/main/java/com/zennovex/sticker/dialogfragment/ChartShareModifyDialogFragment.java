/*
 * Shows a dialog for changing or removing one existing chart share. instance() puts the ChartShare
 * into the fragment arguments and stores the change listener in a field. onCreateView pre-checks
 * the radio button that matches the share's stored permission. The delete button asks for
 * confirmation before sending a delete request, and the confirm button sends an update with the
 * newly checked permission. Both requests handle their replies the same way: a code of 0 notifies
 * the listener and closes the dialog, another code shows the server's message, and a parse or
 * network failure shows a generic error.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zennovex.sticker.R;
import com.zennovex.sticker.activity.ChartShareManagementActivity;
import com.zennovex.sticker.model.ChartShare;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartShareModifyDialogFragment extends DialogFragment implements View.OnClickListener{
    private Button mBtnDelete;
    private Button mBtnConfirm;
    private RadioGroup mRadioGroupRight;

    private ChartShare mChartShare;
    /**
     * Set only by instance(), not saved in the arguments, and may be null; every success path
     * checks it before calling.
     */
    private ChartShareManagementActivity.OnChartShareDataChangedListener mOnChartShareDataChangedListener;

    /**
     * Factory the caller uses in place of the constructor; the ChartShare is stored under its
     * class name, the same key onCreateView reads it back with.
     */
    public static ChartShareModifyDialogFragment instance(ChartShare chartShare, ChartShareManagementActivity.OnChartShareDataChangedListener onChartShareDataChangedListener) {
        ChartShareModifyDialogFragment chartShareModifyDialogFragment = new ChartShareModifyDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ChartShare.class.getName(), chartShare);
        chartShareModifyDialogFragment.setArguments(args);
        chartShareModifyDialogFragment.mOnChartShareDataChangedListener = onChartShareDataChangedListener;
        return chartShareModifyDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getDialog() != null) {
            // Hiding the title must be requested on the window before any content is added, which
            // is why it runs before inflation.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.dialogfragment_chart_share_modify, container, false);
        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mChartShare = getArguments().getParcelable(ChartShare.class.getName());
        mRadioGroupRight = rootView.findViewById(R.id.radioGroup_right);
        // The stored permission is used as a child position, the reverse of how onClick derives
        // it, so a permission of 2 selects the third child of the group.
        View rightRadioButton = mRadioGroupRight.getChildAt(mChartShare.getPermission());
        // RadioGroup.check works by view id, so the child found by position is turned into its id
        // first.
        mRadioGroupRight.check(rightRadioButton.getId());
        mBtnDelete = rootView.findViewById(R.id.button_delete);
        mBtnConfirm = rootView.findViewById(R.id.button_confirm);
        mBtnDelete.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view == mBtnDelete){
            // Deleting needs a second confirmation; the delete request is only sent from the
            // positive button of this alert.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.yt_delete_message)
                    .setPositiveButton(R.string.yt_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The member index is read from preferences when the delete is
                            // confirmed, with null as the fallback when none is stored.
                            String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
                            // Sends the share index, its chart index and the member index; the
                            // reply is handled the same way as an update.
                            RequestNetwork.getInstance().chartShareDeleteByIdx(new OnNetworkResultListener() {
                                @Override
                                public void onNetworkingSuccess(String result) {
                                    // The reply can arrive after the fragment has left its
                                    // activity; returning early avoids a toast or dismiss with no
                                    // context.
                                    if(getActivity() == null) return;
                                    try {
                                        JSONObject rootObject = new JSONObject(result);
                                        JSONObject resultObject = rootObject.getJSONObject("result");
                                        Result resultObj = JsonParser.parserResult(resultObject);
                                        AndLog.v("AndLog", "requestIntro result : " + resultObj.toString());
                                        // On success the listener is told first so the caller can
                                        // refresh its list, and then this dialog closes; the
                                        // confirmation alert is already gone once its button was
                                        // pressed.
                                        if(resultObj.getCode() == 0){
                                            if(mOnChartShareDataChangedListener != null){
                                                mOnChartShareDataChangedListener.onChartShareDataChanged();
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
                            }, mChartShare.getIdx(), mChartShare.getChartIdx(), memberIdx);
                        }
                    })
                    .setNegativeButton(R.string.yt_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling closes only the confirmation alert; the modify dialog
                            // stays open.
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }else if(view == mBtnConfirm){
            int rightRadioButtonId = mRadioGroupRight.getCheckedRadioButtonId();
            View rightRadioButton = mRadioGroupRight.findViewById(rightRadioButtonId);
            // The new permission is the zero-based position of the checked button in the group,
            // the same mapping used to pre-check it in onCreateView.
            int permission = mRadioGroupRight.indexOfChild(rightRadioButton);

            String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
            // Sends the share index, its chart index, the member index, the new permission, and
            // the share's state as loaded, without changing it.
            RequestNetwork.getInstance().chartShareUpdateByIdx(new OnNetworkResultListener() {
                @Override
                public void onNetworkingSuccess(String result) {
                    if(getActivity() == null) return;
                    try {
                        JSONObject rootObject = new JSONObject(result);
                        JSONObject resultObject = rootObject.getJSONObject("result");
                        Result resultObj = JsonParser.parserResult(resultObject);
                        AndLog.v("AndLog", "requestIntro result : " + resultObj.toString());
                        // A code of 0 means the update was stored: the listener is notified and
                        // the dialog closes; any other code leaves the dialog open with the
                        // server's message.
                        if(resultObj.getCode() == 0){
                            if(mOnChartShareDataChangedListener != null){
                                mOnChartShareDataChangedListener.onChartShareDataChanged();
                            }
                            dismiss();
                        }else{
                            Toast.makeText(getContext(), resultObj.getMessage(), Toast.LENGTH_SHORT).show();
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
            }, mChartShare.getIdx(), mChartShare.getChartIdx(), memberIdx, String.valueOf(permission), String.valueOf(mChartShare.getState()));
        }
    }

}
