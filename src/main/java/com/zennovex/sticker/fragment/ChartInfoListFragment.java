/*
 * Shows the member's charts in a ListFragment, provides a button that opens
 * ChartAddDialogFragment, and opens a tapped chart in StickerListActivity. requestChartInfoList
 * fetches the charts for the stored MemberIdx, refills mList in place, refreshes mAdapter, which
 * holds that same list, and toggles the empty text. The load runs on first creation, on
 * pull-to-refresh, after the add dialog reports a change, and on resume when ReloadChartList is
 * set. A RESULT_OK from the detail screen sets ReloadChartList and ReloadChartHistory, so both
 * this list and ChartHistoryFragment reload the next time they resume.
 */
package com.zennovex.sticker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.activity.MainActivity;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.sticker.activity.StickerListActivity;
import com.zennovex.sticker.adapter.ChartInfoAdapter;
import com.zennovex.sticker.dialogfragment.ChartAddDialogFragment;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartInfoListFragment extends ListFragment {

    private ChartInfoAdapter mAdapter;
    /**
     * Shared with mAdapter by reference and only cleared and refilled, so a position in
     * onListItemClick indexes the same row that the list shows.
     */
    private ArrayList<ChartInfo> mList = new ArrayList<>();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTextViewEmpty;

    private ImageButton mButtonNewChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_info_list, container, false);

        String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
        // The member index is read once, when the view is created, and handed to the adapter
        // together with mList.
        mAdapter = new ChartInfoAdapter(getActivity(), R.layout.row_chart_info, mList, memberIdx);

        mButtonNewChart = view.findViewById(R.id.button_new_chart);
        mButtonNewChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown through getChildFragmentManager(), so the dialog belongs to this fragment
                // rather than to the activity.
                ChartAddDialogFragment.instance(new MainActivity.OnPaperDataChangedListener() {
                    @Override
                    public void onPaperDataChanged(boolean isBack) {
                        // Reloads whatever isBack reports.
                        requestChartInfoList();
                    }
                }).show(getChildFragmentManager(), "chart_add");
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.srl_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestChartInfoList();
            }
        });

        mTextViewEmpty = view.findViewById(R.id.textView_empty);
        mTextViewEmpty.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first load, then attaches mAdapter. getListView() relies on the view returned
        // by onCreateView, which exists by this point; mList is filled later, in the callback.
        requestChartInfoList();

        getListView().setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // ChartHistoryFragment reloads on its own key, ReloadChartHistory.
        if (SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.ReloadChartList, false)) {
            SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ReloadChartList, false);

            requestChartInfoList();
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent intent = new Intent(getActivity(), StickerListActivity.class);
        // Indexes mList directly, which matches the row that was tapped because the adapter shows
        // this same list.
        intent.putExtra(ChartInfo.class.getName(), mList.get(position));

        // Started for a result; onActivityResult turns RESULT_OK into the two reload flags.
        startActivityForResult(intent, YTAppConfig.REQUEST_CODE_CHART_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only flags are set here. This fragment's onResume clears ReloadChartList and reloads,
        // and ChartHistoryFragment does the same with ReloadChartHistory.
        if (requestCode == YTAppConfig.REQUEST_CODE_CHART_DETAIL && resultCode == Activity.RESULT_OK) {
            SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ReloadChartList, true);
            SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ReloadChartHistory, true);
        }
    }

    /**
     * Fetches the member's charts. When YTAppConfig has no member info, StarterActivity is
     * started, and the request is still sent with the stored MemberIdx.
     */
    private void requestChartInfoList() {
        if (YTAppConfig.getInstance().getMemberInfo() == null) {
            Intent intent = new Intent(getActivity(), StarterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //이 부분이 기존 스택 제거용 플래그 입니다.
            startActivity(intent);
        }

        String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
        RequestNetwork.getInstance().chartListByMemberIdx(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String response) {
                // Returns without touching views or showing a Toast if the fragment was detached
                // before the response arrived.
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject jResult = new JSONObject(response);
                    Result result = JsonParser.parserResult(jResult.getJSONObject("result"));
                    AndLog.v("AndLog", "requestIntro result : " + result.toString());

                    // Only code 0 replaces the list. Any other code keeps the old rows and shows
                    // the server's message.
                    if (result.getCode() == 0) {

                        JSONArray jarray = jResult.getJSONArray("item_list");
                        ArrayList<ChartInfo> chartInfoList = JsonParser.parserChartInfoList(jarray);

                        // Clearing and refilling keeps mList the object that mAdapter holds. An
                        // empty item_list empties the view, and the check below then shows the
                        // empty text.
                        mList.clear();
                        mList.addAll(chartInfoList);
                        mAdapter.notifyDataSetChanged();

                        if (mList.size() == 0) {
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewEmpty.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();

                }

                // Runs after a success, a non-zero code or a JSON error alike, so pull-to-refresh
                // stops spinning in each case.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onNetworkingError(String response) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, memberIdx);
    }
}
