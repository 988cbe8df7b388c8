package com.zennovex.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.firebase.messaging.RemoteMessage;
import com.zennovex.sticker.activity.MainActivity;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.sticker.activity.StickerListActivity;
import com.zennovex.sticker.fcm.MyFirebaseMessagingService;
import com.zennovex.sticker.widget.ChartHistoryWidgetProvider;
import com.zennovex.sticker.widget.ChartHistoryWidgetService;
import com.zennovex.util.SharedPreferenceUtil;
import com.zennovex.util.SharedPreferenceUtil.Key;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WidgetPushTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void widgetShowsItsStateAndListsTheHistory() throws Exception {
        String piano = ChartTest.historyOfKimAndLee();
        String kim = stub.members.get(0).get("idx");

        long workers = workerThreads();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(ChartHistoryWidgetProvider.class, R.layout.widget_layout);
        View refresh = shadowOf(manager).getViewFor(id).findViewById(R.id.refresh);
        refresh.performClick();
        waitUntil(() -> "(자동)로그인이 필요 합니다.".equals(text(shadowOf(manager).getViewFor(id), R.id.empty_view)));

        SharedPreferenceUtil.put(context, Key.MemberIdx, kim);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        refresh.performClick();
        waitUntil(() -> "네트워크 연결을 확인해 주세요.".equals(text(shadowOf(manager).getViewFor(id), R.id.empty_view)));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        refresh.performClick();
        waitUntil(() -> "데이터 로딩중...".equals(text(shadowOf(manager).getViewFor(id), R.id.empty_view)));

        assertTrue(workerThreads() <= workers + 1);

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(ChartHistoryWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        View mine = factory.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("x 3", text(mine, R.id.textView_sticker_count));
        assertEquals("note 3", text(mine, R.id.textView_contents));
        assertEquals("Reading", text(mine, R.id.textView_chart_title));
        assertEquals(View.GONE, mine.findViewById(R.id.textView_nickname).getVisibility());
        RemoteViews leesRow = factory.getViewAt(1);
        leesRow.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View lees = leesRow.apply(context, new FrameLayout(context));
        assertEquals("lee", text(lees, R.id.textView_nickname));

        // A tap on a row, as the launcher's list delivers it: the row's fill-in intent on the list's template.
        ListView list = shadowOf(manager).getViewFor(id).findViewById(R.id.weather_list);
        list.setAdapter(new ArrayAdapter<String>(context, 0, new String[] {""}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return lees;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(lees, 0, 0);
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(piano, tap.getStringExtra("chart_idx"));
        SharedPreferenceUtil.put(context, Key.AutoLogin, true);
        SharedPreferenceUtil.put(context, Key.Nickname, "kim");
        SharedPreferenceUtil.put(context, Key.Password, "pw");
        assertEquals("Piano", text(next(start(tap, MainActivity.class), StickerListActivity.class), R.id.textView_title));
    }

    private static long workerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("ChartHistoryWidgetProvider-worker")).count();
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheChartUnlessPushIsOff() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage message = new RemoteMessage.Builder("100000000000@gcm.googleapis.com")
                .addData("title", "New sticker").addData("message", "kim added 3 stickers")
                .addData("chart_idx", "7").addData("image_url", stub.getBaseUrl() + "sticker/1.png").build();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        SharedPreferenceUtil.put(context, Key.GcmReceive, false);
        service.onMessageReceived(message);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            waitUntil(() -> true);
            Thread.sleep(5);
        }
        assertEquals(0, shadowOf(notifications).size());

        SharedPreferenceUtil.put(context, Key.GcmReceive, true);
        service.onMessageReceived(message);
        waitUntil(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New sticker", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("kim added 3 stickers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StarterActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("chart_idx"));

        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com")
                .addData("title", "Sticker taken off").addData("message", "kim took 1 sticker off").addData("chart_idx", "8").build());
        waitUntil(() -> shadowOf(notifications).size() == 2);
    }
}
