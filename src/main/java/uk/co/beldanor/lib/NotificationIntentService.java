/*
 * Schedules and posts a feedback reminder. generateNotificationInTime runs in the caller's process
 * and packs the text into an intent that AlarmManager fires at the given wall-clock time. The
 * system then starts this service, and onHandleIntent, on the IntentService worker thread, builds
 * and posts a notification that carries that text and opens LeaveFeedbackActivity when tapped. The
 * text travels only in the intent extra, so the two halves share no other state.
 */
package uk.co.beldanor.lib;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import uk.co.beldanor.lib.activities.LeaveFeedbackActivity;

/**
 * Posts a notification asking for feedback at a given time: an alarm starts this service, which
 * shows the text and opens LeaveFeedbackActivity when tapped.
 */
public class NotificationIntentService extends IntentService {
    private static final String EXTRA_TEXT = "extra_text";
    private static final String CHANNEL_ID = "feedback";
    private static final int NOTIFICATION_ID = 1;

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    /**
     * Sets an alarm that starts this service with the text at timeMillis (wall clock). A time in
     * the past fires at once.
     */
    public static void generateNotificationInTime(Context context, String text, long timeMillis) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.putExtra(EXTRA_TEXT, text);
        // Request code 0 and the same target give every call an equal PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the newest text, and set() then replaces any alarm already
        // pending for it, so only the latest reminder stays scheduled.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a notification needs a channel; creating one whose id already exists does
        // not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LeaveFeedbackActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id makes each new reminder replace one still shown, instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
