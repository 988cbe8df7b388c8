/*
 * Shows one sticker chart, received as an intent extra, in two views that share one RecyclerView:
 * a five-column board of sticker images and a list of history entries. onCreate wires the views
 * and both adapters, then starts the permission-level and history requests. Their callbacks refill
 * the shared lists in place and call initView, which re-applies the owner and permission controls.
 * The add, share and modify screens are opened for a result, and on RESULT_OK this screen sets its
 * own result to OK and re-fetches data so that the screen that opened it can refresh as well.
 */
package com.zennovex.sticker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.adapter.ChartHistoryBoardRvAdapter;
import com.zennovex.sticker.adapter.ChartHistoryListRvAdapter;
import com.zennovex.sticker.dialogfragment.ChartModifyDialogFragment;
import com.zennovex.sticker.model.ChartHistoryInfo;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스티커 리스트 관련
 */
public class StickerListActivity extends AppCompatActivity implements View.OnClickListener {

    // sticker board
    private ArrayList<String> mStickerImgUrlList = new ArrayList<>();
    /**
     * Renders mStickerImgUrlList: one URL per net sticker, then null entries up to the goal count.
     * The list is cleared and refilled in place, so the adapter always holds the same instance.
     */
    private ChartHistoryBoardRvAdapter mAdapterBoard;

    // sticker history list
    private ArrayList<ChartHistoryInfo> mHistoryList = new ArrayList<>();
    /**
     * Renders mHistoryList. Its item-click listener is set or cleared only by initView, depending
     * on ownership and mPermission.
     */
    private ChartHistoryListRvAdapter mAdapterList;

    // etc
    private ChartInfo mChartInfo;
    /**
     * Permission level returned by the server. It stays 0 until requestChartRightLevel succeeds,
     * so the first initView treats a non-owner as having no permission.
     */
    private int mPermission;

    // view
    private TextView mTvTitle;
    private TextView mTvNickname;
    private TextView mTvGoalCount;
    private TextView mTvTotalCount;
    private TextView mTvNoData;
    private ImageButton mButtonChartModify;
    private Button mButtonAdd;
    private Button mButtonShare;
    private Button mButtonBoard;
    private Button mButtonList;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);

        // The chart is read under its class name as the key. Every request and initView below
        // dereference mChartInfo.
        mChartInfo = getIntent().getParcelableExtra(ChartInfo.class.getName());

        mTvTitle = findViewById(R.id.textView_title);
        mTvNickname = findViewById(R.id.textView_nickname);
        mTvGoalCount = findViewById(R.id.textView_sticker_goal_count);
        mTvTotalCount = findViewById(R.id.textView_sticker_total_count);
        mTvNoData = findViewById(R.id.textView_no_data);
        mButtonChartModify = findViewById(R.id.button_modify);
        mButtonAdd = findViewById(R.id.button_add);
        mButtonShare = findViewById(R.id.button_share);
        mButtonBoard = findViewById(R.id.button_board);
        mButtonList = findViewById(R.id.button_list);

        mButtonChartModify.setOnClickListener(this);
        mButtonAdd.setOnClickListener(this);
        mButtonShare.setOnClickListener(this);
        mButtonBoard.setOnClickListener(this);
        mButtonList.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView);

        mAdapterBoard = new ChartHistoryBoardRvAdapter(mStickerImgUrlList);

        // The stored member idx, with null as the default, is passed to the list adapter.
        String memberIdx = SharedPreferenceUtil.get(this, SharedPreferenceUtil.Key.MemberIdx, null);
        mAdapterList = new ChartHistoryListRvAdapter(memberIdx, mHistoryList, false);

        // The board is the initial view. onClick swaps both the layout manager and the adapter
        // when the view is toggled.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapterBoard);

        // initView runs here first with mPermission still 0. The two requests below are
        // asynchronous, and their success callbacks redo the views they affect.
        initView();
        requestChartRightLevel();
        requestChartHistoryList();
    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     * Safe to call repeatedly. Each call rewrites the counts and title from mChartInfo and resets
     * the visibility of the modify and add buttons and the list click listener.
     */
    private void initView() {
        mTvGoalCount.setText(String.valueOf(mChartInfo.getGoalCount()));
        mTvTotalCount.setText(String.valueOf(mChartInfo.getStickerSum()));
        mTvTitle.setText(mChartInfo.getTitle());

        // The share count arrives as a string. "0" clears the button label, and any other value,
        // for example "3", is shown as is.
        if (mChartInfo.getShareCount().equals("0")) {
            mButtonShare.setText(null);
        } else {
            mButtonShare.setText(mChartInfo.getShareCount());
        }

        // 소유자 정보 변경에 따라 화면 변경
        if (SharedPreferenceUtil.get(getBaseContext(), SharedPreferenceUtil.Key.MemberIdx, null).equals(mChartInfo.getMemberIdx())) {
            // owner
            mTvNickname.setVisibility(View.GONE);
            mButtonChartModify.setVisibility(View.VISIBLE);
            mButtonAdd.setVisibility(View.VISIBLE);
            mAdapterList.setOnItemClickListener(mOnItemClickListener);
        } else {
            // other
            mTvNickname.setText(mChartInfo.getNickname());
            mButtonChartModify.setVisibility(View.GONE);
            mButtonAdd.setVisibility(View.GONE);

            // A non-owner with a permission level above 0 gets the add button back and can open
            // entries. At 0 or below the listener is cleared, so tapping a list entry does
            // nothing.
            if (mPermission > 0) {
                mButtonAdd.setVisibility(View.VISIBLE);
                mAdapterList.setOnItemClickListener(mOnItemClickListener);
            } else {
                mAdapterList.setOnItemClickListener(null);
            }
        }
    }

    /**
     * Re-fetches this chart by its idx. On code 0 the first element of item_list replaces
     * mChartInfo and initView refreshes the labels. Other codes show the server message, and
     * unparsable JSON shows the generic networking error. The board is not rebuilt here.
     */
    private void requestChartInfo() {
        RequestNetwork.getInstance().chartSelectByIdx(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    Result resultModel = JsonParser.parserResult(resultObject.getJSONObject("result"));
                    AndLog.v("AndLog", "requestIntro result : " + resultModel.toString());

                    if (resultModel.getCode() == 0) {
                        mChartInfo = JsonParser.parserChartInfoList(resultObject.getJSONArray("item_list")).get(0);
                        initView();
                    } else {
                        Toast.makeText(StickerListActivity.this, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StickerListActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNetworkingError(String e) {
                Toast.makeText(StickerListActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
            }
        }, mChartInfo.getIdx());
    }

    /**
     * Fetches every history entry of this chart. On code 0 it replaces mHistoryList, updates the
     * no-data label and rebuilds the board list from the quantities.
     */
    private void requestChartHistoryList() {
        RequestNetwork.getInstance().chartHistoryListByChartIdx(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    Result resultModel = JsonParser.parserResult(resultObject.getJSONObject("result"));
                    AndLog.v("AndLog", "requestIntro result : " + resultModel.toString());

                    if (resultModel.getCode() == 0) {
                        ArrayList<ChartHistoryInfo> list = JsonParser.parserChartHistoryInfoList(resultObject.getJSONArray("item_list"));
                        mHistoryList.clear();
                        mHistoryList.addAll(list);
                        // Both adapters are notified even when they are not attached, so switching
                        // views later shows current data.
                        mAdapterList.notifyDataSetChanged();

                        if (mHistoryList.size() != 0) {
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mTvNoData.setVisibility(View.VISIBLE);
                        }

                        // board adapter
                        mStickerImgUrlList.clear();
                        // First pass, after the clear: each entry with a positive qty appends its
                        // image URL qty times, in history order. Entries with zero or negative qty
                        // add nothing here.
                        for(ChartHistoryInfo i : mHistoryList) {
                            if (i.getQty() > 0) {
                                for (int a = 0; a < i.getQty(); a++) {
                                    mStickerImgUrlList.add(i.getImageUrl());
                                }
                            }
                        }

                        // Second pass: each negative qty removes that many URLs from the end,
                        // whichever entry added them. The size check makes surplus removals on an
                        // empty list no-ops. Example: A qty 3, B qty 2 and a qty -1 entry give
                        // A,A,A,B,B, then A,A,A,B.
                        for(ChartHistoryInfo i : mHistoryList) {
                            if (i.getQty() < 0) {
                                for (int a = 0; a < i.getQty() * -1; a++) {
                                    if (mStickerImgUrlList.size() > 0) {
                                        mStickerImgUrlList.remove(mStickerImgUrlList.size()-1);
                                    }
                                }
                            }
                        }

                        // Pads with null up to the goal, so the grid always shows at least the
                        // goal count of cells. Example: 4 stickers and a goal of 10 add 6 nulls.
                        // At or above the goal nothing is added.
                        for (int i = mStickerImgUrlList.size(); i < mChartInfo.getGoalCount(); i++) {
                            mStickerImgUrlList.add(null);
                        }

                        mAdapterBoard.notifyDataSetChanged();
                    } else {
                        Toast.makeText(StickerListActivity.this, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StickerListActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNetworkingError(String e) {
                Toast.makeText(StickerListActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
            }
        }, mChartInfo.getIdx());
    }

    // 해당 차트와의 권한 레벨 요청
    private void requestChartRightLevel() {
        // Sends the chart idx and the stored member idx. On code 0 the parsed level is stored and
        // initView re-applies the add button and item-click rules.
        String memberIdx = SharedPreferenceUtil.get(getBaseContext(), SharedPreferenceUtil.Key.MemberIdx, null);
        RequestNetwork.getInstance().chartRightLevel(new OnNetworkResultListener() {
            @Override
            public void onNetworkingSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    Result resultModel = JsonParser.parserResult(resultObject.getJSONObject("result"));
                    AndLog.v("AndLog", "requestIntro result : " + resultModel.toString());

                    if (resultModel.getCode() == 0) {
                        mPermission = JsonParser.parserPermission(resultObject.getJSONArray("item_list"));
                        initView();
                    } else {
                        Toast.makeText(StickerListActivity.this, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StickerListActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onNetworkingError(String e) {
                Toast.makeText(StickerListActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
            }
        }, mChartInfo.getIdx(), memberIdx);
    }

    @Override
    public void onClick(View view) {
        // The add screen receives the chart under the key "ChartInfo", while the share screen
        // receives it under the class-name key.
        if (view == mButtonAdd) {
            Intent i = new Intent(this, StickerAddActivity.class);
            i.putExtra("ChartInfo", mChartInfo);
            startActivityForResult(i, YTAppConfig.REQUEST_CODE_STICKER_ADD);
        } else if (view == mButtonShare) {
            Intent i = new Intent(this, ChartShareManagementActivity.class);
            i.putExtra(ChartInfo.class.getName(), mChartInfo);
            startActivityForResult(i, YTAppConfig.REQUEST_CODE_CHART_SHARE_MANAGEMENT);
        } else if (view == mButtonBoard) {
            // The button for the current view is disabled. The no-data label is recomputed from
            // the history size, because it applies to both views.
            mButtonBoard.setEnabled(false);
            mButtonList.setEnabled(true);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setAdapter(mAdapterBoard);

            if (mHistoryList.size() != 0) {
                mTvNoData.setVisibility(View.GONE);
            } else {
                mTvNoData.setVisibility(View.VISIBLE);
            }
        } else if (view == mButtonList) {
            mButtonBoard.setEnabled(true);
            mButtonList.setEnabled(false);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mAdapterList);

            if (mHistoryList.size() != 0) {
                mTvNoData.setVisibility(View.GONE);
            } else {
                mTvNoData.setVisibility(View.VISIBLE);
            }
        } else if (view == mButtonChartModify) {
            // Opens the edit dialog. Its outcome is handled by mOnPaperDataChangedListener.
            ChartModifyDialogFragment.instance(mChartInfo, mOnPaperDataChangedListener).show(getSupportFragmentManager(), "chart_modify");
        }
    }

    // 스티커 항목 클릭 리스너
    private ChartHistoryListRvAdapter.OnClickStickerItemListener mOnItemClickListener = new ChartHistoryListRvAdapter.OnClickStickerItemListener() {
        // Opens StickerModifyActivity for the tapped entry. The result returns through
        // REQUEST_CODE_STICKER_MODIFY. The listener is attached only for the owner or for members
        // whose permission level is above 0.
        @Override
        public void onClickStickerItem(ChartHistoryInfo item) {
            Intent i = new Intent(StickerListActivity.this, StickerModifyActivity.class);
            i.putExtra("ChartHistoryInfo", item);
            startActivityForResult(i, YTAppConfig.REQUEST_CODE_STICKER_MODIFY);
        }
    };

    // activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK and passes OK on to the screen that opened this one.
        // A share change re-fetches only the chart info. An add or modify also reloads the
        // history, because the board and list depend on it.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == YTAppConfig.REQUEST_CODE_CHART_SHARE_MANAGEMENT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                requestChartInfo();
            }
        } else if (requestCode == YTAppConfig.REQUEST_CODE_STICKER_ADD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                requestChartHistoryList();
                requestChartInfo();
            }
        } else if (requestCode == YTAppConfig.REQUEST_CODE_STICKER_MODIFY) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                requestChartHistoryList();
                requestChartInfo();
            }
        }
    }

    // 차트 정보 수정 이벤트 처리
    MainActivity.OnPaperDataChangedListener mOnPaperDataChangedListener = new MainActivity.OnPaperDataChangedListener() {
        // isBack true closes this screen with RESULT_OK. Otherwise the chart info is reloaded so
        // the edited title and counts appear.
        @Override
        public void onPaperDataChanged(boolean isBack) {
            setResult(RESULT_OK);
            if (isBack) {
                finish();
            } else {
                requestChartInfo();
            }
        }
    };

}
