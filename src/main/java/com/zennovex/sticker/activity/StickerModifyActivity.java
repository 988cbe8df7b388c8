/*
 * Edits one chart history entry received from the intent. The user can pick another sticker from a
 * catalog loaded from the server, change the count with the minus and plus buttons, edit the text,
 * and then save or delete the entry. Sticker picks change the entry object in place, and its
 * sticker idx and the count label are what get sent on confirm. A save or delete that returns code
 * 0 sets RESULT_OK and closes the screen, which tells StickerListActivity to reload.
 */
package com.zennovex.sticker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zennovex.sticker.R;
import com.zennovex.sticker.YTAppConfig;
import com.zennovex.sticker.adapter.StickerInfoAdapter;
import com.zennovex.sticker.model.ChartHistoryInfo;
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

/**
 * 스티커 정보 변경
 */
public class StickerModifyActivity extends AppCompatActivity implements View.OnClickListener {

	// sticker select
	private GridView mGridViewSticker;
	/**
	 * The sticker catalog shown in the grid. It is refilled in place from the stickerList
	 * response, and grid positions index into it.
	 */
	private ArrayList<StickerInfo> mList;
	private StickerInfoAdapter mAdapter;

	// etc
	private YTAppConfig mYTAppConfig;
	/**
	 * Static, so it is shared by all instances of this activity. Each onCreate overwrites it with
	 * the entry from its own intent.
	 */
	private static ChartHistoryInfo mChartHistoryInfo;

	// view
	private ImageView mImageViewSticker;
	private EditText mEtContents;
	private Button mBtnMinus;
	private Button mBtnPlus;
	private ImageButton mBtnDelete;
	private Button mBtnConfirm;
	private TextView mTvStickerCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_modify);

		// Read under the same key that StickerListActivity uses when it opens this screen.
		mChartHistoryInfo = getIntent().getParcelableExtra("ChartHistoryInfo");

		mYTAppConfig = YTAppConfig.getInstance();

		mGridViewSticker = findViewById(R.id.gridView_sticker);
		mImageViewSticker = findViewById(R.id.imageView_sticker);
		mEtContents = findViewById(R.id.editText_contents);
		mBtnMinus = findViewById(R.id.button_minus);
		mBtnPlus = findViewById(R.id.button_plus);
		mBtnDelete = findViewById(R.id.button_delete);
		mBtnConfirm = findViewById(R.id.button_confirm);
		mTvStickerCount = findViewById(R.id.textView_sticker_add_count);

		mList = new ArrayList<>();
		mAdapter = new StickerInfoAdapter(this, R.layout.row_sticker_info, mList);
		mGridViewSticker.setAdapter(mAdapter);

		mBtnMinus.setOnClickListener(this);
		mBtnPlus.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);

		// A placeholder image that stays until the entry's own image or a tapped sticker is
		// loaded.
		mImageViewSticker.setImageResource(R.drawable.ic_launcher);
		mGridViewSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a sticker changes only the local entry's sticker idx and image URL and
				// the preview. Nothing is sent until confirm.
				StickerInfo item = mList.get(position);
				mChartHistoryInfo.setStickerIdx(item.getIdx());
				mChartHistoryInfo.setImageUrl(item.getImageUrl());

				Glide.with(mImageViewSticker).load(mChartHistoryInfo.getImageUrl())
						.into(mImageViewSticker);
			}
		});

		// request
		RequestNetwork.getInstance().stickerList(new OnNetworkResultListener() {
			// On code 0 the catalog replaces mList and the grid refreshes. Other codes show the
			// server message. A parse failure or network error shows the generic error.
			@Override
			public void onNetworkingSuccess(String result) {
				try {
					JSONObject resultObject = new JSONObject(result);
					Result resultModel = JsonParser.parserResult(resultObject.getJSONObject("result"));
					AndLog.v("AndLog", "requestIntro result : " + resultModel.toString());

					if (resultModel.getCode() == 0) {
						ArrayList<StickerInfo> list = JsonParser.parserStickerList(resultObject.getJSONArray("item_list"));
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(StickerModifyActivity.this, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(StickerModifyActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetworkingError(String e) {
				Toast.makeText(StickerModifyActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
			}
		});

		// set info
		mTvStickerCount.setText(String.valueOf(mChartHistoryInfo.getQty()));
		mEtContents.setText(mChartHistoryInfo.getContent());
		// An empty image URL keeps the placeholder.
		if (mChartHistoryInfo.getImageUrl().length() > 0) {
			Glide.with(mImageViewSticker).load(mChartHistoryInfo.getImageUrl()).into(mImageViewSticker);
		}
	}

	public void onClickBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnMinus) {
			// The count exists only as label text. Each press parses it, adds or subtracts 1 and
			// writes it back. There is no lower bound, so 1 becomes 0 and then -1, and negative
			// quantities are what the list screen's board subtracts.
			int count = Integer.parseInt(mTvStickerCount.getText().toString()) - 1;
			mTvStickerCount.setText(String.valueOf(count));
		} else if (v == mBtnPlus) {
			int count = Integer.parseInt(mTvStickerCount.getText().toString()) + 1;
			mTvStickerCount.setText(String.valueOf(count));
		} else if (v == mBtnDelete) {
			// Deleting asks for confirmation first. Confirm sends the entry idx, the member idx
			// and the chart idx. Cancel only closes the dialog and leaves the entry unchanged.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.yt_delete_message);

			// ok
			builder.setPositiveButton(R.string.yt_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					String memberIdx = SharedPreferenceUtil.get(getBaseContext(), SharedPreferenceUtil.Key.MemberIdx, null);
					RequestNetwork.getInstance().chartHistoryDeleteByIdx(new OnNetworkResultListener() {
						@Override
						public void onNetworkingSuccess(String result) {
							try {
								JSONObject resultObject = new JSONObject(result);
								Result resultModel = JsonParser.parserResult(resultObject.getJSONObject("result"));
								AndLog.v("AndLog", "requestIntro result : " + resultModel.toString());

								if (resultModel.getCode() == 0) {
									setResult(RESULT_OK);
									finish();
								} else {
									Toast.makeText(StickerModifyActivity.this, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(StickerModifyActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onNetworkingError(String e) {
							Toast.makeText(StickerModifyActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
						}
					}, mChartHistoryInfo.getIdx(), memberIdx, mChartHistoryInfo.getChartIdx());
				}
			});

			// cancel
			builder.setNegativeButton(R.string.yt_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			//순서 1. AlertDialog 객체생성
			AlertDialog dialog = builder.create();

			//순서 2. Dialog 보여주기 : show 호출
			dialog.show();
		} else if (v == mBtnConfirm) {
			// Sends the entry and chart idx, the member idx, the count as label text, the possibly
			// changed sticker idx and the edited content.
			if (checkInputValue()) {
				String memberIdx = SharedPreferenceUtil.get(getBaseContext(), SharedPreferenceUtil.Key.MemberIdx, null);
				RequestNetwork.getInstance().chartHistoryUpdateByIdx(new OnNetworkResultListener() {
					@Override
					public void onNetworkingSuccess(String result) {
						try {
							JSONObject resultObject = new JSONObject(result);
							Result resultModel = JsonParser.parserResult(resultObject.getJSONObject("result"));
							AndLog.v("AndLog", "requestIntro result : " + resultModel.toString());

							if (resultModel.getCode() == 0) {
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(StickerModifyActivity.this, resultModel.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(StickerModifyActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onNetworkingError(String e) {
						Toast.makeText(StickerModifyActivity.this, R.string.yt_networking_error, Toast.LENGTH_SHORT).show();
					}
				}, mChartHistoryInfo.getIdx(), mChartHistoryInfo.getChartIdx(), memberIdx,
						mTvStickerCount.getText().toString(), mChartHistoryInfo.getStickerIdx(), mEtContents.getText().toString());
			}
		}
	}

	private boolean checkInputValue() {
		return true;
	}

}
