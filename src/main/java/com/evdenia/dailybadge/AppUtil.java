package com.evdenia.dailybadge;

import android.content.Context;

import com.evdenia.common.SysUtil;

import java.util.Calendar;
import java.util.Date;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.MySocialAuthAdapter;

import obvirel.sys.TimeBitSet;

/**
 * Rules over the goals in App.appSetting: which days join a chain, the goal slots, and the
 * reminders.
 */
public class AppUtil {

    public static MySocialAuthAdapter createSocialAuth(DialogListener listener) {
        return new MySocialAuthAdapter(listener);
    }

    /**
     * A day joins a chain when the goal is active and the day is done, or its weekday is one the
     * goal excludes.
     */
    public static boolean isDateJoinable(int goalIndex, Date date) {
        Goal g = App.goal(goalIndex);
        return g.isActive() && (g.isDone(date) || !g.isWeekdayIncluded(date));
    }

    /**
     * True when the nearest included day before the date and the nearest one after it are both
     * done, so an excluded day inside a chain keeps its count.
     */
    public static boolean areBothNeighborDone(int goalIndex, Date date) {
        Goal g = App.goal(goalIndex);
        return isNearestIncludedDayDone(g, date, -1) && isNearestIncludedDayDone(g, date, 1);
    }

    private static boolean isNearestIncludedDayDone(Goal g, Date date, int step) {
        for (int days = 1; days <= 7; days++) {
            Date d = new Date(date.getTime() + step * days * Const.DAY_MS);
            if (g.isWeekdayIncluded(d)) return g.isDone(d);
        }
        return false;
    }

    public static boolean isWeekend(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
    }

    /** True when an active goal includes the date's weekday. */
    public static boolean isWeekdayIncludedAny(Date date) {
        for (Goal g : App.goals()) {
            if (g.isActive() && g.isWeekdayIncluded(date)) return true;
        }
        return false;
    }

    public static boolean hasActiveGoal() {
        for (Goal g : App.goals()) {
            if (g.isActive()) return true;
        }
        return false;
    }

    /**
     * The PENDING slot becomes a named goal whose history starts Const.REWIND_TIME_FOR_NEW_GOAL
     * days back, and the next HIDDEN slot becomes PENDING.
     */
    public static void setNewGoal(int goalIndex, String name) {
        Goal g = App.goal(goalIndex);
        g.setNew(name);
        g.tbs = new TimeBitSet(new Date(System.currentTimeMillis() - Const.REWIND_TIME_FOR_NEW_GOAL * Const.DAY_MS));
        App.appSetting.normalizeDefaults();
    }

    /** Removes the goal; the slots keep their shape. */
    public static void deleteGoal(int goalIndex) {
        App.goals().remove(goalIndex);
        App.appSetting.normalizeDefaults();
    }

    /**
     * The global reminder alarms daily with alert id Const.APP_ALERT_ID, and each active goal with
     * its reminder on alarms at its reminder time with its index as alert id. Alarms that are off
     * are cancelled.
     */
    public static void rescheduleNotifications(Context ctx) {
        AppSetting as = App.appSetting;
        schedule(ctx, Const.APP_ALERT_ID, as.globalReminderOn, as.globalReminderTime);
        for (int goalIndex = 0; goalIndex < App.goals().size(); goalIndex++) {
            Goal g = App.goal(goalIndex);
            schedule(ctx, goalIndex, g.isActive() && g.reminder_on, g.reminder_time);
        }
    }

    private static void schedule(Context ctx, int alertId, boolean on, String time) {
        if (on) {
            String[] hourMinute = time.split(":");
            SysUtil.scheduledNotificationDaily(ctx, alertId, AlertReceiver.class,
                    Integer.parseInt(hourMinute[0].trim()), Integer.parseInt(hourMinute[1].trim()));
        } else {
            SysUtil.cancelScheduledNotification(ctx, alertId, AlertReceiver.class);
        }
    }
}
