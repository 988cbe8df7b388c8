package com.zennovex.sticker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RemoteViews;

import com.zennovex.sticker.R;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.util.AndroUtils;
import com.zennovex.util.SharedPreferenceUtil;

public class ChartHistoryWidgetProvider extends AppWidgetProvider {
    public static String EXTRA_CHART_IDX = "chart_idx";

    private static Handler sWorkerQueue;
    private static HandlerThread sWorkerThread;

    public ChartHistoryWidgetProvider() {
        // Start the worker thread once: Android makes a new provider for each broadcast.
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("ChartHistoryWidgetProvider-worker");
            sWorkerThread.start();
            sWorkerQueue = new Handler(sWorkerThread.getLooper());
        }
    }

    @Override
    public void onEnabled(Context context) {
        getData(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            getData(context);
        }
    }

    private void getData(final Context context) {
        sWorkerQueue.removeMessages(0);
        sWorkerQueue.post(new Runnable() {
            @Override
            public void run() {
                // Update the widgets via the service
                String message;
                String memberIdx = SharedPreferenceUtil.get(context, SharedPreferenceUtil.Key.MemberIdx, "");
                if (memberIdx == null || memberIdx.equals("")){
                    message = "(자동)로그인이 필요 합니다.";
                } else {
                    if(!AndroUtils.isOnline(context)){
                        message = "네트워크 연결을 확인해 주세요.";
                    } else {
                        message = "데이터 로딩중...";
                    }
                }

                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, ChartHistoryWidgetProvider.class);

                int[] appWidgetIds = mgr.getAppWidgetIds(cn);
                for (int appWidgetId : appWidgetIds) {
                    mgr.updateAppWidget(appWidgetId, buildLayout(context, appWidgetId, message));
                }
                mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.weather_list);
            }
        });
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildLayout(context, appWidgetId, "데이터를 불러오고 있습니다."));
        }

        // Update the widgets via the service
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.weather_list);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews buildLayout(Context context, int appWidgetId, String message) {
        // Specify the service to provide data for the collection widget. Note that we need to
        // embed the appWidgetId via the data otherwise it will be ignored.
        final Intent intent = new Intent(context, ChartHistoryWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        final Intent onClickIntent = new Intent(context, StarterActivity.class);
        onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent refreshIntent = new Intent(context, ChartHistoryWidgetProvider.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Handle the title intent here....
        Intent titleIntent = new Intent(context, StarterActivity.class);
        titleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        final PendingIntent titlePendingIntent = PendingIntent.getActivity(context, appWidgetId,
                titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Return a new RemotesView
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        rv.setOnClickPendingIntent(R.id.textView_title, titlePendingIntent);
        rv.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);
        rv.setRemoteAdapter(R.id.weather_list, intent);
        rv.setTextViewText(R.id.empty_view, message);
        rv.setEmptyView(R.id.weather_list, R.id.empty_view);
        // The empty view is displayed when the collection has no items. It should be a sibling
        // of the collection view.

        // Here we setup the a pending intent template. Individuals items of a collection
        // cannot setup their own pending intents, instead, the collection as a whole can
        // setup a pending intent template, and the individual items can set a fillInIntent
        // to create unique before on an item to item basis.
        rv.setPendingIntentTemplate(R.id.weather_list, onClickPendingIntent);

        return rv;
    }
}
