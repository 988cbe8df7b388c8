/*
 * Shows the member's chart history in a RecyclerView and opens a tapped entry's chart in
 * StickerListActivity. requestChartHistoryList fetches the history for the stored MemberIdx,
 * refills mList in place, refreshes the adapter that holds the same list, toggles the empty text
 * and sets the IsShowAd preference from the entry count. A tap fetches the chart by the entry's
 * chart index and passes the first returned ChartInfo to the detail screen. When that screen
 * returns RESULT_OK, ReloadChartList and ReloadChartHistory are both set, and the onResume methods
 * of this fragment and ChartInfoListFragment consume them.
 */
package com.zennovex.sticker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.sticker.activity.StickerListActivity;
import com.zennovex.sticker.adapter.ChartHistoryListRvAdapter;
import com.zennovex.sticker.model.ChartHistoryInfo;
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

/**
 * Lists the member's chart history. Loads on first creation, on pull-to-refresh, and on resume
 * when ReloadChartHistory is set.
 */
public class ChartHistoryFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ChartHistoryListRvAdapter mAdapter;
    /**
     * Shared with mAdapter by reference. It is only cleared and refilled, never reassigned, so the
     * adapter always sees the current rows.
     */
    private ArrayList<ChartHistoryInfo> mList = new ArrayList<>();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTextViewEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_history, container, false);

        String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
        // The adapter receives this same mList object, so later in-place changes reach it through
        // notifyDataSetChanged; the member index is read once, when the view is created.
        mAdapter = new ChartHistoryListRvAdapter(memberIdx, mList, true);

        mSwipeRefreshLayout = view.findViewById(R.id.srl_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestChartHistoryList();
            }
        });

        mTextViewEmpty = view.findViewById(R.id.textView_empty);
        // Stays hidden until a successful response returns zero entries.
        mTextViewEmpty.setVisibility(View.GONE);

        mRecyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Field initialisers run before onCreateView, so mOnItemClickListener is already set when
        // it is handed to the adapter here.
        mAdapter.setOnItemClickListener(mOnItemClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load. onResume runs afterwards and loads again only if ReloadChartHistory is set.
        requestChartHistoryList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before requesting, so one set flag causes one reload.
        if (SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.ReloadChartHistory, false)) {
            SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ReloadChartHistory, false);

            requestChartHistoryList();
        }
    }

    /**
     * A tap does not open the detail screen directly; it first fetches the chart by getChartIdx()
     * so the full ChartInfo can be put into the intent.
     */
    private ChartHistoryListRvAdapter.OnClickStickerItemListener mOnItemClickListener = new ChartHistoryListRvAdapter.OnClickStickerItemListener() {
        @Override
        public void onClickStickerItem(ChartHistoryInfo chartHistoryInfo) {
            RequestNetwork.getInstance().chartSelectByIdx(new OnNetworkResultListener() {
                @Override
                public void onNetworkingSuccess(String response) {
                    // Skips everything, including any Toast, if the fragment was detached while
                    // the request was running.
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        JSONObject jResult = new JSONObject(response);
                        Result result = JsonParser.parserResult(jResult.getJSONObject("result"));
                        AndLog.v("AndLog", "requestIntro result : " + result.toString());

                        // On success only the first item of item_list is used; any further items
                        // are ignored.
                        if (result.getCode() == 0) {

                            JSONArray jarray = jResult.getJSONArray("item_list");
                            ArrayList<ChartInfo> chartInfoList = JsonParser.parserChartInfoList(jarray);
                            // An empty item_list means the chart is gone, e.g. deleted: nothing to open.
                            if (chartInfoList.isEmpty()) {
                                Toast.makeText(getActivity(), R.string.yt_empty, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ChartInfo chartInfo = chartInfoList.get(0);

                            Intent intent = new Intent(getActivity(), StickerListActivity.class);
                            intent.putExtra(ChartInfo.class.getName(), chartInfo);

                            // Started for a result, so that onActivityResult can flag both lists
                            // for reload when the detail screen reports RESULT_OK.
                            startActivityForResult(intent, YTAppConfig.REQUEST_CODE_CHART_DETAIL);
                        } else {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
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
            }, chartHistoryInfo.getChartIdx());
        }
    };

    /**
     * Loads the history for the stored member. When YTAppConfig has no member info,
     * StarterActivity is started first, and the request below is still sent.
     */
    private void requestChartHistoryList() {
        if (YTAppConfig.getInstance().getMemberInfo() == null) {
            Intent intent = new Intent(getActivity(), StarterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //이 부분이 기존 스택 제거용 플래그 입니다.
            startActivity(intent);
        }

        String memberIdx = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.MemberIdx, null);
        RequestNetwork.getInstance().chartHistoryListByMemberIdx(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String response) {
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject jResult = new JSONObject(response);
                    Result result = JsonParser.parserResult(jResult.getJSONObject("result"));
                    AndLog.v("AndLog", "requestIntro result : " + result.toString());

                    if (result.getCode() == 0) {

                        JSONArray jarray = jResult.getJSONArray("item_list");
                        ArrayList<ChartHistoryInfo> chartHistoryInfoList = JsonParser.parserChartHistoryInfoList(jarray);

                        // More than two entries turns ads on. For example, 3 entries set IsShowAd
                        // to true, while 2, 1 or 0 set it to false. It is rewritten on every
                        // successful load, before the list is shown.
                        if (chartHistoryInfoList.size() > 2) {
                            SharedPreferenceUtil.put(getActivity(), SharedPreferenceUtil.Key.IsShowAd, true);
                        } else {
                            SharedPreferenceUtil.put(getActivity(), SharedPreferenceUtil.Key.IsShowAd, false);
                        }

                        // Clear followed by addAll keeps the object that the adapter holds.
                        // notifyDataSetChanged then redraws every row, because no finer-grained
                        // change is reported.
                        mList.clear();
                        mList.addAll(chartHistoryInfoList);
                        mAdapter.notifyDataSetChanged();

                        if (mList.size() == 0) {
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mTextViewEmpty.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code keeps the previous rows and the previous empty-text
                        // state, and shows only the server's message.
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }

                // Reached after a success, a non-zero code or a JSON error, so the pull-to-refresh
                // spinner stops in each of these cases.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onNetworkingError(String response) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                // The error path stops the spinner as well; the earlier rows stay as they were.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, memberIdx);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sets flags instead of reloading here. This fragment's onResume consumes
        // ReloadChartHistory when the fragment comes back, and ChartInfoListFragment's onResume
        // consumes ReloadChartList.
        if (requestCode == YTAppConfig.REQUEST_CODE_CHART_DETAIL && resultCode == Activity.RESULT_OK) {
            SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ReloadChartList, true);
            SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ReloadChartHistory, true);
        }
    }
}
