/*
 * Exercises the main screen by starting MainActivity through Robolectric's full lifecycle and
 * driving it with synthetic touches, menu clicks and action bar changes. The helpers find views by
 * position: header_panel children match goal indexes, goal_table rows match date indexes, and each
 * row's children match goal indexes again. Assertions then check both the views and the shared App
 * state (goals, appSetting, preferences). Each test starts its own activity through start(), which
 * records the controller so tearDown can end the lifecycle.
 */
package com.evdenia.dailybadge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, through MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start() and read by tearDown; it stays null in a test that never starts the activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // The null check lets tearDown run after a test that never called start(); after a restart
        // it ends the newest activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Both events go straight to onTouchEvent at the same point, 50 ms apart, so the view sees a
     * short press with no movement rather than a drag.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static GoalHeaderView header(Activity a, int goalIndex) {
        return (GoalHeaderView) ((ViewGroup) a.findViewById(R.id.header_panel)).getChildAt(goalIndex);
    }

    static DailyGoalView cell(Activity a, int goalIndex, int dateIndex) {
        TableRow row = (TableRow) ((TableLayout) a.findViewById(R.id.goal_table)).getChildAt(dateIndex);
        return (DailyGoalView) row.getChildAt(goalIndex);
    }

    /**
     * linkedCount is private in DailyGoalView, so it is read by reflection; a rename of that field
     * breaks these tests at run time.
     */
    static int linkedCount(DailyGoalView v) {
        return ReflectionHelpers.getField(v, "linkedCount");
    }

    @Test
    public void startsWithAnEmptySetting() {
        MainActivity a = start();
        assertEquals(Const.getGoalLimit(), App.goals().size());
        assertEquals(Goal.State.PENDING, App.goal(0).state);
        assertEquals(Goal.State.HIDDEN, App.goal(Const.getGoalLimit() - 1).state);
        ViewGroup headers = (ViewGroup) a.findViewById(R.id.header_panel);
        // The header panel holds one more child than there are goals.
        assertEquals(Const.getGoalLimit() + 1, headers.getChildCount());
        ViewGroup days = (ViewGroup) a.findViewById(R.id.day_panel);
        assertEquals(Const.DEFAULT_DAYS_AHEAD + Const.DEFAULT_DAYS_BACK, days.getChildCount());
        // Only the row at DEFAULT_DAYS_AHEAD has a background, which StartApp also treats as the
        // mark for today.
        assertNotNull(days.getChildAt(Const.DEFAULT_DAYS_AHEAD).getBackground());
        assertNull(days.getChildAt(Const.DEFAULT_DAYS_AHEAD + 1).getBackground());
        assertEquals(1, App.appSetting.getLaunchCount());
        assertEquals(1, App.appSetting.getRateAppLaunchCount());
        assertTrue(App.appSetting.getRateAppBeginTime() > 0);
    }

    @Test
    public void addsAGoal() {
        MainActivity a = start();
        tap(header(a, 0));
        assertEquals(Goal.State.NEW, App.goal(0).state);
        assertEquals("New Goal", App.goal(0).name);
        assertEquals(Goal.State.PENDING, App.goal(1).state);
        assertEquals("Press on New Goal to rename it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marksADayDoneAndUndone() {
        // The preference is written before start() so the activity reads 90 days back when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("days_back", "90").commit();
        MainActivity a = start();
        tap(header(a, 0));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);

        DailyGoalView today = cell(a, 0, 0);
        tap(today);
        assertTrue(App.goal(0).isDone(today.date));
        assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.daily_encouragement))
                .contains(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(VibratePattern.getVibratePattern("1").pattern, shadowOf(vibrator).getPattern());
        tap(cell(a, 0, 1));
        // Running the main looper for 3 seconds lets posted work finish, after which today and the
        // next row form a chain of 2.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, linkedCount(today));

        tap(today);
        assertFalse(App.goal(0).isDone(today.date));
        // Undoing a day vibrates for 15 ms instead of replaying the pattern for "1" used on
        // marking.
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, linkedCount(today));
        assertEquals(1, linkedCount(cell(a, 0, 1)));

        // With encouragement off, marking a day must show no toast; the reset clears earlier
        // toasts so the count starts at 0.
        App.goal(0).setEncouragement(false);
        ShadowToast.reset();
        tap(cell(a, 0, 2));
        assertEquals(0, ShadowToast.shownToastCount());

        // Row 89 lies at the edge of the 90-day range set above; the tap is refused and leaves the
        // day undone.
        DailyGoalView tooFarBack = cell(a, 0, 89);
        tap(tooFarBack);
        assertFalse(App.goal(0).isDone(tooFarBack.date));
        assertEquals(a.getString(R.string.msg_too_far_back), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chainCountsBridgeAnExcludedWeekdayBetweenDoneDays() {
        MainActivity a = start();
        tap(header(a, 0));
        Goal g = App.goal(0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(cell(a, 0, 3).date);
        g.setWeekdayIncluded(cal.get(Calendar.DAY_OF_WEEK), false);
        for (int i : new int[] {0, 1, 2, 4, 5}) g.setDone(cell(a, 0, i).date);
        a.updateLinkedCountAllDays(0);
        for (int i = 0; i < 6; i++) assertEquals(6, linkedCount(cell(a, 0, i)));
        assertEquals(0, linkedCount(cell(a, 0, 6)));

        g.clearDone(cell(a, 0, 4).date);
        a.chainBreaking(0, 4);
        assertEquals(0, linkedCount(cell(a, 0, 3)));
        assertEquals(1, linkedCount(cell(a, 0, 5)));
        g.setDone(cell(a, 0, 4).date);
        a.chainJoining(0, 4);
        assertEquals(6, linkedCount(cell(a, 0, 3)));
    }

    @Test
    public void settingsSurviveARestart() {
        MainActivity a = start();
        tap(header(a, 0));
        DailyGoalView today = cell(a, 0, 0);
        tap(today);
        Date day = today.date;
        // The first activity is destroyed by hand; start() then replaces the controller, so
        // tearDown ends only the second one.
        controller.pause().stop().destroy();

        start();
        assertEquals("New Goal", App.goal(0).name);
        assertTrue(App.goal(0).isDone(day));
        assertEquals(Goal.State.PENDING, App.goal(1).state);
        assertEquals(2, App.appSetting.getLaunchCount());
    }

    @Test
    public void actionBarListSwitchesTheUITheme() {
        MainActivity a = start();
        assertEquals(2, a.getActionBar().getNavigationItemCount());
        assertEquals(0, a.getActionBar().getSelectedNavigationIndex());
        a.getActionBar().setSelectedNavigationItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, App.appSetting.getUIThemeIndex());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("ui_theme", null));
        // Selecting the second item recreates the activity, so the controller now holds a new
        // instance that shows the saved index.
        assertTrue(controller.get() != a);
        assertEquals(1, controller.get().getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void menuOpensEachScreen() {
        MainActivity a = start();
        Class<?>[] screens = {CalendarActivity.class, SettingsActivity.class, RearrangeGoalActivity.class, AboutActivity.class};
        int[] items = {R.id.main_menu_calendar, R.id.main_menu_settings, R.id.main_menu_rearrange, R.id.main_menu_about};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(a).clickMenuItem(items[i]));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each started intent is built into its screen and taken through its lifecycle to show
            // it opens with that intent.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().pause().stop().destroy();
        }
        assertTrue(shadowOf(a).clickMenuItem(R.id.main_menu_share));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
