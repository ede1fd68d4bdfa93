/*
 * Exercises the shared helpers under Robolectric: private file storage with object and JSON round
 * trips and a deep copy, daily alarms set and cancelled by id, the email, SMS and store intents,
 * the network check, a toast posted to the main thread, and the logger. Results are read back
 * through Robolectric shadows of the system services and the log, not from the helpers themselves.
 * Each test stands on its own and needs no order of calls between tests.
 */
package com.evdenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IOUtil's private files and deep copy, SysUtil's notifications, intents, online check and toast,
 * and Dbg's logging.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Empty receiver that gives the alarm helpers a concrete class to name in their intents; the
     * tests check only the alarms that point at it, never that it runs.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Test
    public void ioUtilSavesAndLoadsPrivateFilesAndDeepCopies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("days", 12);
        // The file does not exist before the first save, so this pins down that saveObject is what
        // creates it.
        assertFalse(IOUtil.checkFile(context, "map.obj"));
        IOUtil.saveObject(context, "map.obj", map);
        assertTrue(IOUtil.checkFile(context, "map.obj"));
        // The untyped and the class-typed loaders must both give back a map equal to the one
        // saved.
        assertEquals(map, IOUtil.loadObject(context, "map.obj"));
        assertEquals(map, IOUtil.loadObject(context, "map.obj", HashMap.class));

        IOUtil.saveJson(context, "map.json", map);
        Map loaded = IOUtil.loadJson(context, "map.json", Map.class);
        // loaded.get returns an Object, so 12 is boxed to an Integer here and the check passes
        // only if the JSON loader gives back an Integer, not some other number type.
        assertEquals(12, loaded.get("days"));

        ArrayList<List<String>> lists = new ArrayList<List<String>>();
        lists.add(new ArrayList<String>(Arrays.asList("a", "b")));
        // The copy holds an inner list of its own, so it is equal to the source while
        // assertNotSame fails on a shallow copy that shares the inner list.
        ArrayList copy = (ArrayList) IOUtil.deepCopy(lists);
        assertEquals(lists, copy);
        assertNotSame(lists.get(0), copy.get(0));
    }

    @Test
    public void sysUtilSchedulesAndCancelsDailyNotifications() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Arguments are the alarm id 3, the receiver class, and the time of day 7:30.
        SysUtil.scheduledNotificationDaily(context, 3, Receiver.class, 7, 30);
        // Scheduling the same id again replaces the alarm.
        SysUtil.scheduledNotificationDaily(context, 3, Receiver.class, 7, 30);
        // Two calls with the same id and receiver leave one alarm, so the second call replaced the
        // first rather than adding to it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger is the next 7:30 from now: run at 08:00 it lands on 07:30 tomorrow, 23.5
        // hours ahead; the one second of slack covers the clock moving between scheduling and this
        // check.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() - 1000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        // Cancelling needs the same id and receiver class that were used to schedule.
        SysUtil.cancelScheduledNotification(context, 3, Receiver.class);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void sysUtilIntentsOnlineCheckAndToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SysUtil.launchEmail(activity, "Send", "me@example.com", "Hi", "Text");
        // launchEmail starts a chooser, and the real send intent travels inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The recipient is stored as a string array, so only its first element is checked.
        assertEquals("me@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", email.getStringExtra(Intent.EXTRA_TEXT));

        SysUtil.launchSMS(activity, "555", "Done");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The number becomes an smsto URI and the message body rides in the sms_body extra.
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("Done", sms.getStringExtra("sms_body"));

        SysUtil.launchAppStore(activity);
        // The store link is built from the running app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports an active network by default; clearing the active network info is
        // what makes isOnline give false.
        assertTrue(SysUtil.isOnline(activity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(SysUtil.isOnline(activity));

        SysUtil.toastShowTextUI(activity, "Saved", Toast.LENGTH_SHORT);
        // The toast is posted to the main looper, so it only exists once the looper has run its
        // queue.
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dbgLogsUnderItsTag() {
        // With debug off, logD is dropped while logW still logs; logs are read by tag, so three
        // entries are expected: the warning, the debug line, then the error.
        Dbg.setDebug(false);
        Dbg.logD(this, "hidden");
        Dbg.logW(this, "warned");
        Dbg.setDebug(true);
        Dbg.logD(this, "shown");
        Dbg.logE("failed", new IllegalStateException("cause"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Dbg.sTag);
        assertEquals(3, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // The warning text is the caller's simple class name, a space, then the message.
        assertEquals("UtilTest warned", logs.get(0).msg);
        // The debug line need only end with the class name and message, so a prefix before them is
        // allowed.
        assertTrue(logs.get(1).msg.endsWith("UtilTest shown"));
        // logE keeps the exception it was given, read back here from the log entry.
        assertEquals("cause", logs.get(2).throwable.getMessage());
    }
}
