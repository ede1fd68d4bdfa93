package com.evdenia.dailybadge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdenia.common.Dbg;
import com.evdenia.common.SysUtil;

import java.util.Date;

/**
 * This class handles the goal alert reminders.
 *
 * This class creates the notification based on the goalId passed in.  The goalId also correlates to the notificationId,
 * allowing Android to manage the of notifications.
 */
public class AlertReceiver extends BroadcastReceiver {

    private static final String sAlertId = "alertId";

    @Override
    public void onReceive(Context context, Intent intent) {
        Dbg.logD("AlertReceiver onReceive()");

        // App.initApp() will load the goals, appSetting, so check here making sure that
        // users haven't changed the settings on the MainActivity and would like to be notified for the day of week.
        App.initApp(context);
        Date today = new Date();
        // Settings and goals are loaded first by App.initApp, so this check sees current data. On
        // days no goal includes, no notification is posted.
        if(!AppUtil.isWeekdayIncludedAny(today)) {
            Dbg.logD(today + " is not included in any of the goals.  Notification not fired.");
            return;

        } else {
            Dbg.logD(today + " is included in one of the goals.");
        }

        // what Activity will be started when user clicks the notification
        Intent appLauncher = new Intent(context, MainActivity.class);
        // Both PendingIntents use request code 0, but they are still distinct because they target
        // different activities. FLAG_UPDATE_CURRENT refreshes an existing one instead of creating
        // another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                appLauncher,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // what Activity will be started when user clears the notification
        Intent appDeleteLauncher = new Intent(context, AlertDeleteActivity.class);
        PendingIntent pendingDeleteIntent = PendingIntent.getActivity(context,
                0,
                appDeleteLauncher,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Goal Id
        int alertId = intent.getIntExtra(
            sAlertId,
            -1);

        Dbg.logD("alertId " + alertId);

        // The bounds check must come before App.goal(alertId), which is only called for ids inside
        // the goal list.
        boolean isGoalNotification = (alertId >= 0 && alertId < App.goals().size());
        String title = !isGoalNotification?
            context.getString(R.string.alert_global_notification_title):
            context.getString(R.string.alert_goal_notification_title);
        String msg = !isGoalNotification?
            context.getString(R.string.alert_global_notification_desc):
            String.format(context.getString(R.string.alert_goal_notification_desc), App.goal(alertId).name);

        // notification icon, title, text, on click launch app, on click remove notification
        Notification.Builder builder = new Notification.Builder(context)
            .setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(R.drawable.appicon_48x48)
            .setContentIntent(pendingIntent)
            .setDeleteIntent(pendingDeleteIntent)
            .setDefaults(
                Notification.DEFAULT_VIBRATE |// requires android.permission.VIBRATE
                Notification.DEFAULT_LIGHTS)
            .setAutoCancel(true);
        // build() is used from API 16. Older versions fall back to getNotification().
        Notification notification = SysUtil.isSDK_16() ? builder.build():builder.getNotification();

        // notify
        NotificationManager alertMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert id doubles as the notification id, so a new alert for the same goal, or a
        // second global one (-1), replaces the earlier notification rather than adding another.
        alertMgr.notify(alertId, notification);
    }
}
