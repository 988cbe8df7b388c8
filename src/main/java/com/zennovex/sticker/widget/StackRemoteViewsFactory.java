/*
 * Feeds the home-screen widget's history list. On each data refresh it reads the stored member id,
 * fetches that member's chart history through a request that returns the response body directly,
 * parses the JSON and keeps the entries in an in-memory list. The framework then asks for the
 * count and builds one row per entry from that list. Each row hides the nickname on the member's
 * own entries and carries the chart idx as a fill-in extra that merges into the provider's click
 * template. The list is the only state shared between calls: getData replaces its contents and
 * onDestroy empties it.
 */
package com.zennovex.sticker.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zennovex.sticker.R;
import com.zennovex.sticker.model.ChartHistoryInfo;
import com.zennovex.sticker.model.Result;
import com.zennovex.sticker.network.JsonParser;
import com.zennovex.sticker.network.RequestNetwork;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Created here and never reassigned, so it stays non-null; getCount and getViewAt read
     * whatever getData loaded last.
     */
    private ArrayList<ChartHistoryInfo> mChartHistoryList = new ArrayList<>();
    private Context mContext;
    private int mAppWidgetId;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the Intent has no id extra.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    @Override
    public void onCreate() {
        // Data is loaded in onDataSetChanged(), which gets called right after
        // onCreate(), so we do nothing here.

    }

    @Override
    public void onDestroy() {
        mChartHistoryList.clear();
    }

    @Override
    public int getCount() {
        return mChartHistoryList == null ? 0 : mChartHistoryList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Get the data for this position from the loaded history list
        final RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
        ChartHistoryInfo chartHistoryInfo = mChartHistoryList.get(position);

        // %d formats the quantity as an integer, so a qty of 3 shows as "x 3".
        row.setTextViewText(R.id.textView_sticker_count, String.format("x %d", chartHistoryInfo.getQty()));
        row.setTextViewText(R.id.textView_contents, chartHistoryInfo.getContent());
        row.setTextViewText(R.id.textView_reg_date, chartHistoryInfo.getRegDate());
        row.setTextViewText(R.id.textView_chart_title, chartHistoryInfo.getTitle());

        String memberIdx = SharedPreferenceUtil.get(mContext, SharedPreferenceUtil.Key.MemberIdx, "");
        // The stored id defaults to "", so the comparison always has a non-null receiver; a row
        // counts as the member's own only when its member idx matches exactly.
        if(memberIdx.equals(chartHistoryInfo.getMemberIdx())){
            row.setViewVisibility(R.id.textView_nickname, View.GONE);
        } else {
            row.setViewVisibility(R.id.textView_nickname, View.VISIBLE);
            row.setTextViewText(R.id.textView_nickname, chartHistoryInfo.getNickname());
        }

        final Intent fillInIntent = new Intent();
        // Only the extra is set here; the click target comes from the template PendingIntent the
        // provider installs, and this fill-in intent is merged into it when the row is tapped.
        fillInIntent.putExtra(ChartHistoryWidgetProvider.EXTRA_CHART_IDX, chartHistoryInfo.getChartIdx());
        row.setOnClickFillInIntent(R.id.layout_widget, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Treat all items in the ListView the same
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Reload the history list
        getData();
    }

    private void getData(){
        // The list is cleared before the request, so a null response, a nonzero result code or a
        // JSON error leaves it empty, and the widget then shows its empty view with the provider's
        // message.
        mChartHistoryList.clear();

        String memberIdx = SharedPreferenceUtil.get(mContext, SharedPreferenceUtil.Key.MemberIdx, "");
        String response = RequestNetwork.getInstance().chartHistoryListByMemberIdxForWidget(memberIdx);
        if(response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Result result = JsonParser.parserResult(jsonObject.getJSONObject("result"));

                AndLog.v("AndLog", "requestIntro result : " + result.toString());
                // A code of 0 is the success case; only then is item_list read and appended.
                if (result.getCode() == 0) {
                    ArrayList<ChartHistoryInfo> list = JsonParser.parserChartHistoryInfoList(jsonObject.getJSONArray("item_list"));
                    mChartHistoryList.addAll(list);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
