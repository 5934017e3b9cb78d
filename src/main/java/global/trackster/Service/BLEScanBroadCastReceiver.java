/*
 * Drives a repeating BLE scan from alarm broadcasts. Each broadcast this receiver gets re-arms one
 * five-minute wake-up alarm that targets this same receiver with the start action. The start
 * branch posts an ongoing notification and starts a scan, so the alarm chain keeps itself going.
 * The notification has a stop button whose broadcast also lands here, and the stop branch cancels
 * the pending alarm and clears the notifications, which ends the chain. The notification and its
 * two RemoteViews are static: showNotification builds them, then updateNotification rewrites their
 * text and reposts them under the same id.
 */
package global.trackster.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import app.config.AppConfig;
import app.request.BleTrackerService;

import global.trackster.Activity.MainActivity;
import global.trackster.R;

import java.util.Calendar;

public class BLEScanBroadCastReceiver extends BroadcastReceiver {
    Context context;
    BleTrackerService trackerService;
    /**
     * Static, so it outlives the receiver instance; it is set in showNotification and reused by
     * updateNotification.
     */
    static Notification notification;
    NotificationManager notificationManager;
    public static RemoteViews expandedViews, statusBarViews;
    /**
     * Used both as the channel id and as the builder's channel on Android O and later, so the two
     * must match.
     */
    String channelId = "101";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        trackerService = BleTrackerService.getInstance(this.context);

        // This runs before the action check, so every broadcast re-arms the alarm, even one with
        // no action; for a stop broadcast, the alarm armed here is cancelled again below.
        scheduleAlarm();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent.getAction() != null) {
            if (intent.getAction().equals(AppConfig.startActionKey)) {
                showNotification();
                trackerService.startScanning();
            } else if (intent.getAction().equals(AppConfig.stopAction)) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The stop intent built in showNotification carries no alarm_No extra, so this
                // falls back to 1001, the same request code scheduleAlarm uses. Extras play no
                // part in PendingIntent matching, so the lookup still finds the pending alarm.
                int alarmId = intent.getIntExtra("alarm_No", 1001);
                Intent alarmIntent = new Intent(this.context, BLEScanBroadCastReceiver.class);
                // Same request code, action and component as scheduleAlarm, so this matches the
                // pending alarm.
                alarmIntent.setAction(AppConfig.startActionKey);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmId, alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Cancelling both the PendingIntent and the AlarmManager entry means no further
                // start broadcast arrives, so the scan chain stops here.
                pendingIntent.cancel();
                am.cancel(pendingIntent);
                // Removes every notification this app has posted, including the ongoing one under
                // AppConfig.notificationId.
                notificationManager.cancelAll();
            }
        }

    }

    /**
     * A fixed request code of 1001 with FLAG_UPDATE_CURRENT means repeated calls replace a single
     * pending alarm instead of stacking several, and the stop branch relies on that code to find
     * it.
     */
    private void scheduleAlarm() {
        // Schedule the next scan broadcast in five minutes.
        int alarmId = 1001;
        Intent alarmIntent = new Intent(this.context, BLEScanBroadCastReceiver.class);
        alarmIntent.putExtra("alarm_No", alarmId);
        alarmIntent.setAction(AppConfig.startActionKey);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // Below API 23 a plain set is used; from API 23, setAndAllowWhileIdle lets the alarm fire
        // during Doze. In both cases RTC_WAKEUP wakes the device at wall-clock now plus 300000 ms
        // (5 x 60 x 1000).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + 300000L, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + 300000L, pendingIntent);
        }
    }

    private void showNotification() {

        statusBarViews = new RemoteViews(this.context.getPackageName(), R.layout.status_bar);
        expandedViews = new RemoteViews(this.context.getPackageName(), R.layout.status_bar_expanded);

        // Create notification builder.
        Notification.Builder builder;
        // Channels exist only from API 26. IMPORTANCE_LOW keeps this ongoing notification from
        // making a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String appname = this.context.getResources().getString(R.string
                    .app_name);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, appname, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(this.context, channelId);
        } else {
            builder = new Notification.Builder(this.context);
        }

        Intent mainActivityIntent = new Intent(this.context, MainActivity.class);
        mainActivityIntent.setAction(AppConfig.startAction);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Tapping the body relaunches MainActivity in a fresh task because of the NEW_TASK and
        // CLEAR_TASK flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0,
                mainActivityIntent, 0);

        Intent stopintent = new Intent(this.context, BLEScanBroadCastReceiver.class);
        stopintent.setAction(AppConfig.stopAction);
        // FLAG_CANCEL_CURRENT drops any earlier stop PendingIntent with request code 0 and makes a
        // new one, so only the stop button of the latest posted notification works.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this.context, 0, stopintent, PendingIntent.FLAG_CANCEL_CURRENT);
        statusBarViews.setOnClickPendingIntent(R.id.txtStop, stopPendingIntent);
        expandedViews.setOnClickPendingIntent(R.id.txtStop, stopPendingIntent);
        notification = builder.build();
        notification.contentView = statusBarViews;
        notification.bigContentView = expandedViews;
        // The ongoing flag stops the user from swiping it away; the stop branch's cancelAll
        // removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher;
        notification.sound = null;
        // On KITKAT and below, tapping the whole notification sends the stop broadcast instead of
        // opening MainActivity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            notification.contentIntent = pendingIntent;
        } else {

            notification.contentIntent = stopPendingIntent;
        }
        notificationManager.notify(AppConfig.notificationId, notification);
        updateNotification();
    }

    private void updateNotification() {

        // Both layouts show the description string followed by the current time, which stamps when
        // this scan started.
        statusBarViews.setTextViewText(R.id.txtLatLng, this.context.getString(R.string.notification_description) + Calendar.getInstance().getTime().toString());
        expandedViews.setTextViewText(R.id.txtLatLng, this.context.getString(R.string.notification_description) + Calendar.getInstance().getTime().toString());
        // Post the notification.
        notificationManager.notify(AppConfig.notificationId, notification);

    }
}
