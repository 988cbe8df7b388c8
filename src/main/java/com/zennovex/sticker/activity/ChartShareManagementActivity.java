/*
 * Lists the share entries of one chart, which arrives as a parcelable ChartInfo, and loads them
 * from the server. Tapping a row opens an edit dialog, but only when the stored member index
 * matches the chart's owner or that row's member. The add button opens a share dialog for the
 * chart. Both dialogs call back through OnChartShareDataChangedListener, which reloads the list
 * and sets the activity result to OK so the screen that started this one can tell shares changed.
 */
package com.zennovex.sticker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.adapter.ChartShareAdapter;
import com.zennovex.sticker.dialogfragment.ChartShareDialogFragment;
import com.zennovex.sticker.dialogfragment.ChartShareModifyDialogFragment;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.ChartShare;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartShareManagementActivity extends AppCompatActivity {
    private ChartInfo mChartInfo;

    private ListView mListView;
    private ChartShareAdapter mAdapter;
    /**
     * The adapter holds this same list object, so requestChartShareList refills it in place rather
     * than replacing it, and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<ChartShare> mList;

    private YTAppConfig mYTAppConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chart_share_management);

        mYTAppConfig = YTAppConfig.getInstance();
        // The launching intent must supply this extra under the class name, because its index and
        // member index are read later without a check.
        mChartInfo = getIntent().getParcelableExtra(ChartInfo.class.getName());

        mList = new ArrayList<>();

        mListView = findViewById(R.id.listView);
        mAdapter = new ChartShareAdapter(this, R.layout.row_chart_share, mList);
        mListView.setAdapter(mAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // LoginActivity.startMainActivity writes this index to shared preferences after a
                // successful login.
                String memberIdx = SharedPreferenceUtil.get(getBaseContext(), SharedPreferenceUtil.Key.MemberIdx, "");
                // For example, a chart owner can edit every row, while any other viewer can edit
                // only the row whose member index equals their own. Taps on other rows do nothing.
                if (memberIdx.equals(mChartInfo.getMemberIdx()) || (memberIdx.equals(mList.get(position).getMemberIdx()))) { // 앨범생성자 또는 접속자 차트에 대해서만
                    ChartShareModifyDialogFragment dlg = ChartShareModifyDialogFragment.instance(mList.get(position), new ChartShareManagementActivity.OnChartShareDataChangedListener() {
                        @Override
                        public void onChartShareDataChanged() {
                            requestChartShareList();
                            // Once any change succeeds, the result stays OK for the rest of this
                            // screen's life.
                            setResult(Activity.RESULT_OK);
                        }
                    });
                    dlg.show(getSupportFragmentManager(), "chart_share_modify");
                }
            }
        });

        // First load; the list shows empty until the response arrives.
        requestChartShareList();
    }


    public void onClickBack(View view) {
        finish();
    }

    /**
     * Fetches the shares for this chart's index. On result code 0, item_list replaces the list
     * contents. Any other code shows the server's message, and bad JSON or a network failure shows
     * a generic error toast. In each failure case the current rows stay as they were.
     */
    private void requestChartShareList() {
        RequestNetwork.getInstance().chartShareListByChartIdx(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Result result = JsonParser.parserResult(jsonObject.getJSONObject("result"));
                    AndLog.v("AndLog", "requestIntro result : " + result.toString());

                    if (result.getCode() == 0) {
                        ArrayList<ChartShare> list = JsonParser.parserChartShareList(jsonObject.getJSONArray("item_list"));
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ChartShareManagementActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChartShareManagementActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkingError(String response) {
                Toast.makeText(ChartShareManagementActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
            }
        }, mChartInfo.getIdx());
    }

    /**
     * Opens the add-share dialog for the whole chart. It uses the same reload and OK-result
     * callback as the row edit dialog.
     */
    public void onClickDoChartShare(View view) {
        ChartShareDialogFragment dlg = ChartShareDialogFragment.instance(mChartInfo, new ChartShareManagementActivity.OnChartShareDataChangedListener() {
            @Override
            public void onChartShareDataChanged() {
                requestChartShareList();
                setResult(Activity.RESULT_OK);
            }
        });
        dlg.show(getSupportFragmentManager(), "chart_share");


    }

    /**
     * Callback that the share dialogs invoke after they change share data on the server.
     */
    public interface OnChartShareDataChangedListener {
        void onChartShareDataChanged();
    }
}
