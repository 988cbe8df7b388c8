/*
 * Dialog for editing or deleting an existing chart, which is passed in through instance() as a
 * Parcelable argument. onCreateView fills the title field and the goal seek bar from that chart;
 * the bar mirrors its progress into a text view whose text is what gets validated and sent.
 * Confirm runs checkInputValue and then chartUpdateByIdx with the chart's index. Delete first asks
 * in an AlertDialog and then calls chartDeleteByIdx. A result code of 0 tells the listener whether
 * a delete (true) or an update (false) happened and closes the dialog; other codes show the
 * server's message.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zennovex.sticker.R;
import com.zennovex.sticker.activity.MainActivity;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartModifyDialogFragment extends DialogFragment implements View.OnClickListener {
    private EditText mEtTitle;
    private SeekBar mSbGoalCount;
    private TextView mTvGoalCount;
    private Button mBtnConfirm, mButtonDelete;

    /**
     * Read in onCreateView from the arguments that instance() sets, which the framework keeps when it
     * recreates the fragment.
     */
    private ChartInfo mChartInfo;
    /**
     * Set only by instance() and not kept in the arguments, so after recreation it is null and the
     * success paths skip it.
     */
    private MainActivity.OnPaperDataChangedListener mOnPaperDataChangedListener;

    public static ChartModifyDialogFragment instance(ChartInfo chartInfo, MainActivity.OnPaperDataChangedListener l) {
        ChartModifyDialogFragment chartModifyDialogFragment = new ChartModifyDialogFragment();
        Bundle args = new Bundle();
        // Keyed by the class name, the same key that onCreateView reads back with getParcelable.
        args.putParcelable(ChartInfo.class.getName(), chartInfo);
        chartModifyDialogFragment.setArguments(args);
        chartModifyDialogFragment.mOnPaperDataChangedListener = l;

        return chartModifyDialogFragment;
    }

    /**
     * The no-argument constructor is used when the framework recreates the fragment. The chart comes
     * back with the arguments; the listener stays null.
     */
    public ChartModifyDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before DialogFragment sets the dialog content; it is skipped when the fragment
        // is not shown as a dialog.
        if (getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialogfragment_chart_modify, container, false);

        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses without sending anything or notifying the listener.
                ChartModifyDialogFragment.this.dismiss();
            }
        });

        mEtTitle = view.findViewById(R.id.editText_title);
        mSbGoalCount = view.findViewById(R.id.seekBar_goal_count);
        mTvGoalCount = view.findViewById(R.id.textView_goal_count);
        mButtonDelete = view.findViewById(R.id.button_delete);
        mBtnConfirm = view.findViewById(R.id.button_confirm);

        // Attached before the chart's values are applied, so the setProgress call below also
        // updates the goal text.
        mSbGoalCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvGoalCount.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mButtonDelete.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // getArguments is null unless the fragment came from instance() or was recreated from it,
        // and this line would then throw.
        mChartInfo = getArguments().getParcelable(ChartInfo.class.getName());
        mEtTitle.setText(mChartInfo.getTitle());
        mSbGoalCount.setProgress(mChartInfo.getGoalCount());
        // Also written directly, because setProgress gives no callback when the value equals the
        // current progress, and the bar clamps to its range. A goal of 50 on a bar whose max is 30
        // shows the bar at 30 but keeps "50" as the text that confirm sends.
        mTvGoalCount.setText(String.valueOf(mChartInfo.getGoalCount()));

        return view;
    }

    @Override
    public void onClick(View v) {
        // Delete and confirm both arrive here because the fragment is the click listener for both.
        if (v == mButtonDelete) {
            // Nothing is sent until the user confirms in this alert.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.yt_delete_message)
                    .setPositiveButton(R.string.yt_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read when the user confirms, not when the dialog opened; it is null
                            // if no member index is stored.
                            String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
                            
                            RequestNetwork.getInstance().chartDeleteByIdx(new OnNetworkResultListener() {
                                @Override
                                public void onNetworkingSuccess(String result) {
                                    // A detached fragment, shown by a null activity, ignores the
                                    // result, so neither the toast nor the dismiss runs.
                                    if (getActivity() == null)
                                        return;

                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // A reply without a "result" object throws JSONException
                                        // and ends in the generic error toast instead of a
                                        // dismiss.
                                        Result resultVo = JsonParser.parserResult(jsonObject.getJSONObject("result"));
                                        AndLog.v("AndLog", "requestIntro result : " + resultVo.toString());

                                        // true marks the change as a deletion for the listener.
                                        if (resultVo.getCode() == 0) {
                                            if (mOnPaperDataChangedListener != null)
                                                mOnPaperDataChangedListener.onPaperDataChanged(true);
                                            ChartModifyDialogFragment.this.dismiss();

                                        } else
                                            Toast.makeText(ChartModifyDialogFragment.this.getActivity(), resultVo.getMessage(), Toast.LENGTH_SHORT).show();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(ChartModifyDialogFragment.this.getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNetworkingError(String message) {
                                    if (getActivity() == null)
                                        return;
    
                                    // On error the chart dialog stays open, so the user can try
                                    // the delete again.
                                    Toast.makeText(ChartModifyDialogFragment.this.getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                                }
                            }, mChartInfo.getIdx(), memberIdx);
                        }
                    })
                    .setNegativeButton(R.string.yt_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel closes only the alert; the chart dialog stays open.
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();

        } else if (v == mBtnConfirm) {
            // checkInputValue shows its own toast and sets focus on failure, so nothing more is
            // needed here.
            if (checkInputValue()) {
                String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);

                // Sends the chart's index, the stored member index, and the title and goal text as
                // they are when the button is tapped.
                RequestNetwork.getInstance().chartUpdateByIdx(new OnNetworkResultListener() {
                    @Override
                    public void onNetworkingSuccess(String result) {
                        // As in the delete callbacks, a detached fragment skips all UI work.
                        if (getActivity() == null)
                            return;

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Result resultVo = JsonParser.parserResult(jsonObject.getJSONObject("result"));
                            AndLog.v("AndLog", "requestIntro result : " + resultVo.toString());

                            // false tells the listener that an existing chart was updated rather
                            // than deleted.
                            if (resultVo.getCode() == 0) {
                                if (mOnPaperDataChangedListener != null)
                                    mOnPaperDataChangedListener.onPaperDataChanged(false);
                                ChartModifyDialogFragment.this.dismiss();

                            } else
                                Toast.makeText(ChartModifyDialogFragment.this.getActivity(), resultVo.getMessage(), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ChartModifyDialogFragment.this.getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetworkingError(String message) {
                        if (getActivity() == null)
                            return;

                        Toast.makeText(ChartModifyDialogFragment.this.getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                    }
                }, mChartInfo.getIdx(), memberIdx, mEtTitle.getText().toString(), mTvGoalCount.getText().toString(), "");
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, which gets a toast and focus;
     * returns true only when all of them pass.
     */
    private boolean checkInputValue() {
        boolean isValid = false;

        if (mEtTitle.getText().toString()
                .equals("")) {
            Toast.makeText(getContext(), R.string.yt_input_title, Toast.LENGTH_SHORT).show();
            mEtTitle.requestFocus();

        } else if (mTvGoalCount.getText().toString()
                .equals("")) {
            Toast.makeText(getContext(), R.string.yt_input_goal_count, Toast.LENGTH_SHORT).show();
            mSbGoalCount.requestFocus();

        } else if (!mTvGoalCount.getText().toString()
                .equals("") && Integer.parseInt(mTvGoalCount.getText().toString()) < 1) {
            // Reached for "0": a bar at progress 0 writes "0", which is below the minimum of 1.
            // The text must be a plain integer at this point, or parseInt throws.
            Toast.makeText(getContext(), R.string.yt_input_goal_count, Toast.LENGTH_SHORT).show();
            mTvGoalCount.requestFocus();

        } else
            isValid = true;

        return isValid;
    }
}
