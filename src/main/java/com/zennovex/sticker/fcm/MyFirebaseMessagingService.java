package com.zennovex.sticker.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennovex.sticker.R;
import com.zennovex.sticker.activity.StarterActivity;
import com.zennovex.util.AndLog;
import com.zennovex.util.SharedPreferenceUtil;

/**
 * Turns FCM data messages into notifications that open StarterActivity with the chart_idx extra.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private Context mContext;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        // The service itself is the context used later inside the Glide callback.
        mContext = this;

        AndLog.v(TAG, "Message data payload: " + remoteMessage);

        // Check if message contains a data payload, and that the More tab's push switch is on.
        if (remoteMessage.getData().size() > 0 && SharedPreferenceUtil.get(this, SharedPreferenceUtil.Key.GcmReceive, true)) {
            // Only messages with a data payload produce a notification. Any of the four keys may
            // be missing and is then passed on as null.
            AndLog.v(TAG, "Message data payload: " + remoteMessage.getData());

            // Create Handler
            Handler handler = new Handler(Looper.getMainLooper());
            // call runnable
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main looper because Glide's into(Target) must be called from
                    // the main thread.
                    sendNotification(remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("message"),
                        remoteMessage.getData().get("chart_idx"),
                        remoteMessage.getData().get("image_url"));
                }
            });
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     */
    private void sendNotification(final String title, final String msg, final String chartIdx, String imageUrl) {
        // The notification is built in onResourceReady. With no image, or one that does not load,
        // onLoadFailed builds it without the large icon.
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Intent intent = new Intent(MyFirebaseMessagingService.this, StarterActivity.class);
                    intent.putExtra("chart_idx", chartIdx);
                    // The request code is the notification's ID, so an earlier notification keeps its
                    // own PendingIntent and chart_idx.
                    int notificationId = (int) (System.currentTimeMillis() % 10000);
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    NotificationManager notificationManager =
                        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Channels exist only from API 26. Creating an existing channel ID again does
                    // not add a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("STICKER_CHANNEL_ID", "STICKER", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "STICKER_CHANNEL_ID")
                        .setSmallIcon(R.drawable.ic_thumb_up_white_24dp)
                        .setLargeIcon(resource)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

                    // The ID is the clock in ms modulo 10000, giving 0 to 9999. For example,
                    // 1234567 ms gives 4567. Messages whose times differ by a multiple of 10 s
                    // reuse an ID, and the later one replaces the earlier.
                    notificationManager.notify(notificationId, mBuilder.build());
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    onResourceReady(null, null);
                }
            });


    }
}
