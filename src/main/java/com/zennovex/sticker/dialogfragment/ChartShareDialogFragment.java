/*
 * Shows a dialog for sharing one chart with another member, chosen by nickname and given a
 * permission level. instance() puts the ChartInfo into the fragment arguments and stores the
 * change listener in a field. onCreateView reads the chart back and wires the close and confirm
 * buttons. On confirm, onClick checks the nickname, turns the checked radio button into a
 * permission index and sends a share-insert request. A server code of 0 notifies the listener and
 * closes the dialog; any other code shows the server's message, and a parse or network failure
 * shows a generic error.
 */
package com.zennovex.sticker.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zennovex.sticker.R;
import com.zennovex.sticker.activity.ChartShareManagementActivity;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartShareDialogFragment extends DialogFragment implements View.OnClickListener{
    private Button mBtnConfirm;
    private EditText mEtNickname;
    private RadioGroup mRadioGroupRight;

    private ChartInfo mChartInfo;
    /**
     * Set only by instance(), not carried in the arguments Bundle, and may be null; every success
     * path checks it before calling.
     */
    private ChartShareManagementActivity.OnChartShareDataChangedListener mOnChartShareDataChangedListener;

    /**
     * Factory the caller uses in place of the constructor; the ChartInfo goes into the arguments
     * under its class name, the same key onCreateView reads it back with.
     */
    public static ChartShareDialogFragment instance(ChartInfo chartInfo, ChartShareManagementActivity.OnChartShareDataChangedListener onChartShareDataChangedListener) {
        ChartShareDialogFragment chartShareDialogFragment = new ChartShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ChartInfo.class.getName(), chartInfo);
        chartShareDialogFragment.setArguments(args);
        chartShareDialogFragment.mOnChartShareDataChangedListener = onChartShareDataChangedListener;
        return chartShareDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getDialog() != null) {
            // Hiding the title must be requested on the window before any content is added, so it
            // runs here ahead of inflation; the null check covers the fragment being embedded
            // without a dialog.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.dialogfragment_chart_share, container, false);
        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The chart is read back from the arguments each time the view is built, so mChartInfo is
        // set before the confirm button can be pressed.
        mChartInfo = getArguments().getParcelable(ChartInfo.class.getName());
        mEtNickname = rootView.findViewById(R.id.editText_nickname);
        mRadioGroupRight = rootView.findViewById(R.id.radioGroup_right);

        mBtnConfirm = rootView.findViewById(R.id.button_confirm);
        mBtnConfirm.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view == mBtnConfirm){
            String nickname = mEtNickname.getText().toString();
            // Asks the group which button is checked, then looks that button up to find its
            // position among the group's children.
            int rightRadioButtonId = mRadioGroupRight.getCheckedRadioButtonId();
            View rightRadioButton = mRadioGroupRight.findViewById(rightRadioButtonId);
            // The permission sent to the server is the zero-based position of the checked button
            // in the group, so checking the second button sends "1".
            int permission = mRadioGroupRight.indexOfChild(rightRadioButton);
            // An empty nickname stops the request: a toast is shown and focus moves back to the
            // field.
            if(nickname.equals("")){
                Toast.makeText(getContext(), R.string.yt_input_title, Toast.LENGTH_SHORT).show();
                mEtNickname.requestFocus();
            }else{
                String chartIdx = mChartInfo.getIdx();
                // The signed-in member's index comes from shared preferences, with null as the
                // fallback when none is stored.
                String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
                // Sends the chart index, the member index, the nickname and the permission as a
                // string; the answer arrives through the listener below.
                RequestNetwork.getInstance().chartShareInsert(new OnNetworkResultListener() {
                    @Override
                    public void onNetworkingSuccess(String result) {
                        // The reply can arrive after the dialog has left its activity; the
                        // callback returns early then, so no toast or dismiss runs without a
                        // context.
                        if(getActivity() == null) return;
                        try {
                            JSONObject rootObject = new JSONObject(result);
                            JSONObject resultObject = rootObject.getJSONObject("result");
                            Result resultObj = JsonParser.parserResult(resultObject);
                            AndLog.v("AndLog", "requestIntro result : " + resultObj.toString());
                            // A code of 0 means success: the listener is told so the caller can
                            // reload, and then the dialog closes.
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
                            // A reply that is not valid JSON, or that has no "result" object, ends
                            // up here and is shown as a generic network error.
                            Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetworkingError(String e) {
                        if(getActivity() == null) return;
                        Toast.makeText(getContext(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                    }
                }, chartIdx, memberIdx, nickname, String.valueOf(permission));
            }
        }
    }
}
