/*
 * Lets the user pick a sticker from a grid, set a count and optional text, and submit them as a
 * history entry for the chart passed in the launching intent's "ChartInfo" extra. The sticker list
 * is requested from the server only when the YTAppConfig singleton has none cached, and a
 * successful download is stored there for later openings. Tapping a grid cell records the
 * selection and previews its image with Glide, while the plus and minus buttons change the count
 * shown in a text view, which is the value submitted. Confirm posts the entry and, on success,
 * returns RESULT_OK to the caller and closes.
 */
package com.zennovex.sticker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.adapter.StickerInfoAdapter;
import com.zennovex.sticker.model.ChartInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.model.StickerInfo;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.OnNetworkResultListener;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerAddActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Chart the entry is added to, read in onCreate; its index is sent on confirm.
     */
    private static ChartInfo mChartInfo;
    private YTAppConfig mYTAppConfig;
    private ImageView mImageViewSticker;
    private EditText mEtContents;
    private Button mBtnMinus;
    private Button mBtnPlus;
    private Button mBtnConfirm;
    private TextView mTvStickerCount;

    private GridView mGridViewSticker;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place and the adapter
     * notified, rather than replaced.
     */
    private ArrayList<StickerInfo> mList;
    private StickerInfoAdapter mAdapter;
    /**
     * Null until a grid cell is tapped; confirming with no selection sends an empty sticker index.
     */
    private StickerInfo mSelectedStickerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_add);

        mChartInfo = getIntent().getParcelableExtra("ChartInfo");
        mYTAppConfig = YTAppConfig.getInstance();
        mGridViewSticker = findViewById(R.id.gridView_sticker);
        mImageViewSticker = findViewById(R.id.imageView_sticker);
        mEtContents = findViewById(R.id.editText_contents);
        mBtnMinus = findViewById(R.id.button_minus);
        mBtnPlus = findViewById(R.id.button_plus);
        mBtnConfirm = findViewById(R.id.button_confirm);
        mTvStickerCount = findViewById(R.id.textView_sticker_add_count);

        mList = new ArrayList<>();
        mAdapter = new StickerInfoAdapter(this, R.layout.row_sticker_info, mList);
        mGridViewSticker.setAdapter(mAdapter);

        mBtnMinus.setOnClickListener(this);
        mBtnPlus.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Launcher icon shown as a placeholder until a sticker is chosen.
        mImageViewSticker.setImageResource(R.drawable.ic_launcher);

        mGridViewSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used as an index into mList, the same list given to the
                // adapter, so the two stay in the same order.
                mSelectedStickerInfo = mList.get(position);
                Glide.with(mImageViewSticker).load(mSelectedStickerInfo.getImageUrl()).into(mImageViewSticker);
            }
        });


        // Sticker list is fetched once and cached in the app config
        if(mYTAppConfig.getStickerList() == null) {
            // On failure nothing is cached and the grid stays empty, so the next opening of this
            // screen requests the list again.
            RequestNetwork.getInstance().stickerList(new OnNetworkResultListener() {
                @Override
                public void onNetworkingSuccess(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        Result yongResult = JsonParser.parserResult(jsonResult.getJSONObject("result"));

                        AndLog.v("AndLog", "requestIntro result : " + yongResult.toString());
                        if (yongResult.getCode() == 0) {
                            ArrayList<StickerInfo> stickerInfoArrayList = JsonParser.parserStickerList(jsonResult.getJSONArray("item_list"));
                            // Cached before being copied into mList, so later openings take the
                            // else branch and skip the request.
                            mYTAppConfig.setStickerList(stickerInfoArrayList);
                            mList.clear();
                            mList.addAll(stickerInfoArrayList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(StickerAddActivity.this, yongResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StickerAddActivity.this, R.string.yt_networking_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkingError(String errMsg) {
                    Toast.makeText(StickerAddActivity.this, R.string.yt_networking_error,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Cached path: the same copy-and-notify step as after a download.
            mList.clear();
            mList.addAll(mYTAppConfig.getStickerList());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view == mBtnMinus) {
            // The count is read back from the text view rather than a field, so that text must
            // always parse as an integer; e.g. "3" becomes "2" after minus and "4" after plus.
            int stickerCount = Integer.parseInt(mTvStickerCount.getText().toString());
            stickerCount--;
            mTvStickerCount.setText(String.valueOf(stickerCount));
        } else if(view == mBtnPlus) {
            int stickerCount = Integer.parseInt(mTvStickerCount.getText().toString());
            stickerCount++;
            mTvStickerCount.setText(String.valueOf(stickerCount));
        }  else if(view == mBtnConfirm) {
            if(!checkInputValue()) {
                return;
            }

            // Disabled while the request is in flight so repeated taps don't send duplicate
            // entries; both callbacks re-enable it.
            mBtnConfirm.setEnabled(false);
            String stickerIdx = "";
            if(mSelectedStickerInfo != null) {
                stickerIdx = mSelectedStickerInfo.getIdx();
            }
            // Null is sent when no member index has been saved.
            String memberIdx = SharedPreferenceUtil.get(StickerAddActivity.this,SharedPreferenceUtil.Key.MemberIdx, null);
            RequestNetwork.getInstance().chartHistoryInsert(new OnNetworkResultListener() {
                @Override
                public void onNetworkingSuccess(String result) {
                    // Re-enabled before parsing, so the button is usable again for a retry after
                    // any server or parse error.
                    mBtnConfirm.setEnabled(true);
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        Result yongResult = JsonParser.parserResult(jsonResult.getJSONObject("result"));

                        AndLog.v("AndLog", "requestIntro result : " + yongResult.toString());
                        if (yongResult.getCode() == 0) {
                            // RESULT_OK tells the caller a new entry was added; every other
                            // outcome keeps this screen open.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(StickerAddActivity.this, yongResult.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StickerAddActivity.this, R.string.yt_networking_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNetworkingError(String errMsg) {
                    mBtnConfirm.setEnabled(true);
                    Toast.makeText(StickerAddActivity.this, R.string.yt_networking_error,
                            Toast.LENGTH_SHORT).show();
                }
            }, mChartInfo.getIdx(), memberIdx, mTvStickerCount.getText().toString(), stickerIdx, mEtContents.getText().toString());
        }
    }

    private boolean checkInputValue() {

        return true;
    }

}
