/*
 * Dialog for creating a chart from a title and a goal count chosen on a seek bar. The seek bar
 * mirrors its progress into a text view, and that text, not the bar, is what confirm validates and
 * sends. On confirm the button is disabled, the stored member index, title and goal are sent with
 * chartInsert, and the button is re-enabled when either callback arrives. A result code of 0
 * notifies the listener given to instance() and closes the dialog; other codes show the server's
 * message.
 */
package com.zennovex.sticker.dialogfragment;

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
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartAddDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mEtTitle;
    private SeekBar mSbGoalCount;
    private TextView mTvGoalCount;
    private Button mBtnConfirm;

    /**
     * Set only through instance(). It is null when the framework recreated the dialog, and onClick
     * then skips it.
     */
    private MainActivity.OnPaperDataChangedListener mOnPaperDataChangedListener;

    /**
     * Use this factory rather than the constructor, which leaves the listener null.
     */
    public static ChartAddDialogFragment instance(MainActivity.OnPaperDataChangedListener l) {
        ChartAddDialogFragment chartAddDialogFragment = new ChartAddDialogFragment();
        chartAddDialogFragment.mOnPaperDataChangedListener = l;

        return chartAddDialogFragment;
    }

    public ChartAddDialogFragment() {
        //nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal must be requested before the dialog's content is set, which DialogFragment
        // does after onCreateView; getDialog is null when the fragment is not shown as a dialog.
        if (getDialog() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialogfragment_chart_add, container, false);

        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartAddDialogFragment.this.dismiss();
            }
        });

        mEtTitle = view.findViewById(R.id.editText_title);

        mSbGoalCount = view.findViewById(R.id.seekBar_goal_count);
        mTvGoalCount = view.findViewById(R.id.textView_goal_count);

        mBtnConfirm = view.findViewById(R.id.button_confirm);

        mSbGoalCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvGoalCount.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //nothing
            }
        });

        // This runs after the listener is attached, so the callback writes the max into the goal
        // text; if it ran before, the text would keep the layout's value.
        mSbGoalCount.setProgress(mSbGoalCount.getMax());    //프로그래스를 맥스까지 안채우면,, mSbGoalCount.onProgressChanged - Listener도 없고 한 것이 됨,, 그래서 명시적으로 프로그래스를 채워 본다.

        mBtnConfirm.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button reaches here; the close button has its own listener.
        if (v == mBtnConfirm) {
            String title = mEtTitle.getText().toString();
            String goalCount = mTvGoalCount.getText().toString();

            if (title.equals("")) {
                Toast.makeText(getContext(), R.string.yt_input_title, Toast.LENGTH_SHORT).show();
                mEtTitle.requestFocus();

            } else if (goalCount.equals("")) {
                Toast.makeText(getContext(), R.string.yt_input_goal_count, Toast.LENGTH_SHORT).show();
                mSbGoalCount.requestFocus();

            } else if (Integer.parseInt(goalCount) < 1) {
                Toast.makeText(getContext(), R.string.yt_input_goal_count, Toast.LENGTH_SHORT).show();
                mTvGoalCount.requestFocus();

            } else {
                // Disabled so repeated taps cannot send the same insert twice while the request is
                // pending.
                mBtnConfirm.setEnabled(false);
                // Falls back to null when no member index is stored, and that null is passed on to
                // the request.
                String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);

                RequestNetwork.getInstance().chartInsert(new OnNetworkResultListener() {
                    @Override
                    public void onNetworkingSuccess(String result) {
                        // Re-enabled before the activity check, so the button recovers even if the
                        // result arrives after the fragment is detached.
                        mBtnConfirm.setEnabled(true);

                        // A null activity means the fragment is detached, so no toast or dismiss
                        // is attempted.
                        if (getActivity() == null)
                            return;

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A response without a "result" object throws JSONException and ends
                            // in the networking-error toast.
                            Result resultVo = JsonParser.parserResult(jsonObject.getJSONObject("result"));
                            AndLog.v("AndLog", "requestIntro result : " + resultVo.toString());

                            // Code 0 is success; false goes to the listener, while the modify
                            // dialog passes true only after a delete.
                            if (resultVo.getCode() == 0) {
                                if (mOnPaperDataChangedListener != null)
                                    mOnPaperDataChangedListener.onPaperDataChanged(false);
                                ChartAddDialogFragment.this.dismiss();
                                
                            } else
                                Toast.makeText(ChartAddDialogFragment.this.getActivity(), resultVo.getMessage(), Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ChartAddDialogFragment.this.getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNetworkingError(String message) {
                        // Same re-enable and detach handling as the success path, followed by a
                        // generic error toast.
                        mBtnConfirm.setEnabled(true);

                        if (getActivity() == null)
                            return;

                        Toast.makeText(ChartAddDialogFragment.this.getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                    }
                }, memberIdx, title, goalCount, "");
            }
        }
    }
}
