/*
 * Drives the app's activities under Robolectric from MainActivity outward, reaching each other
 * screen as a user does: taps on headers and cells, menu items, preference clicks and dialog
 * buttons. The open helpers check the intent the main screen started last, pause it and build that
 * screen; back hands the screen's result to the main screen, destroys the screen and resumes the
 * main one, so the two lifecycles stay in step. Outcomes are read from the shared App and
 * AppSetting state, from shadows of alarms, notifications, toasts and started intents, and from
 * the static SocialAuthAdapter.posted list. Background tasks run inline, and idle advances the
 * main looper so animations and delayed work finish when a test asks.
 */
package com.evdenia.dailybadge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdenia.common.IOUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obvirel.str.TextUtil;

/** The app's other screens and handlers, reached from the main screen as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * The store link the rate and share buttons are expected to open for this app's package.
     */
    private static final String STORE = "market://details?id=com.evdenia.dailybadge";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The main screen's controller and activity; restart replaces both with a new instance.
     */
    private ActivityController<MainActivity> main;
    private MainActivity a;

    @Before
    public void setUp() {
        // The main screen's start task (cancel the reminder, reschedule alarms) runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // posted is a static list shared across tests, so it is emptied before each test to keep
        // post counts per test.
        SocialAuthAdapter.posted.clear();
    }

    @After
    public void tearDown() {
        // Without a main screen to destroy, the app is shut down directly.
        if (main != null) main.pause().stop().destroy();
        else App.shutdownApp();
    }

    /** Starts the main screen and adds one goal per name through the pending header. */
    private void start(String... names) {
        // setup takes the main screen through create, start and resume before any tap.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        a = main.get();
        for (int i = 0; i < names.length; i++) {
            // Each new goal makes the next slot the pending one, so header i is the pending header
            // when the i-th name is added; the name is then set on the model directly.
            tap(header(i));
            App.goal(i).name = names[i];
        }
    }

    private void restart() {
        // A new main screen reads the stored state back, which shows what was saved.
        main.pause().stop().destroy();
        start();
    }

    private View header(int goalIndex) {
        // The header panel holds one child per goal slot, in slot order.
        return ((ViewGroup) a.findViewById(R.id.header_panel)).getChildAt(goalIndex);
    }

    private String label(int goalIndex) {
        return ((TextView) ((ViewGroup) header(goalIndex)).getChildAt(0)).getText().toString();
    }

    private DailyGoalView cell(int goalIndex, int dateIndex) {
        // Rows of the goal table are dates and the cells in a row are goals, so the date index
        // picks the row and the goal index the column.
        TableRow row = (TableRow) ((TableLayout) a.findViewById(R.id.goal_table)).getChildAt(dateIndex);
        return (DailyGoalView) row.getChildAt(goalIndex);
    }

    private static void tap(View v) {
        // A down and an up at (5, 5), 50 ms apart inside the view, which onTouchEvent takes as a
        // click.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock ahead by the given seconds, running the posted and delayed
        // work due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the screen the main screen started last; the main screen pauses. */
    private <T extends Activity> ActivityController<T> open(Class<T> cls) {
        Intent started = shadowOf(a).getNextStartedActivity();
        // Checking the class first stops a test from driving the wrong screen; the screen is built
        // from the started intent so its extras arrive.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(cls, started).setup();
    }

    private <T extends Activity> ActivityController<T> open(int menuItem, Class<T> cls) {
        // clickMenuItem gives false when no menu item handled the id.
        assertTrue(shadowOf(a).clickMenuItem(menuItem));
        return open(cls);
    }

    /** The screen closes; its result reaches the main screen, which shows again. */
    private void back(ActivityController<? extends Activity> screen) {
        Activity s = screen.get();
        // A result is passed on only when the screen set one, and it is matched to the main screen
        // by the intent that started the screen.
        if (shadowOf(s).getResultIntent() != null) {
            shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        }
        screen.pause().stop().destroy();
        // Resuming after the screen is destroyed mirrors the main screen coming back to the front.
        main.resume();
    }

    /** Taps a preference in the screen's list. */
    private static void clickPref(PreferenceActivity p, String key) {
        ListView list = p.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter row is matched by identity with the preference found by key; idle(0)
            // then runs what the click posted, such as showing a dialog, and a missing key fails
            // with the key as the message.
            if (list.getAdapter().getItem(i) == p.findPreference(key)) {
                list.performItemClick(null, i, 0);
                idle(0);
                return;
            }
        }
        fail(key);
    }

    /**
     * Depth-first search that returns the first view of the class, the given view included, or
     * null when none is found.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        // Clicks the dialog button, then idles a second so the dismissal and its follow-up work
        // run.
        dialog().getButton(button).performClick();
        idle(1);
    }

    @Test
    public void goalScreenEditsTheGoal() {
        start("Goal");
        tap(header(0));
        ActivityController<GoalPrefMainActivity> c = open(GoalPrefMainActivity.class);
        GoalPrefMainActivity p = c.get();
        ((EditTextPreference) p.findPreference("goal_name")).setText("Run");

        clickPref(p, "goal_theme");
        ListView themes = dialog().getListView();
        // The Heart row is found by its index in the theme names and its view clicked; the dialog
        // must be closed afterwards.
        themes.getAdapter().getView(Arrays.asList(Theme.getThemeNames()).indexOf("Heart"), null, themes).performClick();
        idle(1);
        assertFalse(dialog().isShowing());

        // Turning the reminder on comes before the time preference is clicked, which opens the
        // time picker dialog.
        clickPref(p, "goal_reminder_on");
        clickPref(p, "goal_reminder_time");
        TimePicker picker = find(dialog().getWindow().getDecorView(), TimePicker.class);
        picker.setHour(7);
        picker.setMinute(30);
        press(DialogInterface.BUTTON_POSITIVE);
        // The summary shows the chosen time in 12-hour form.
        assertEquals("Reminds at 7:30 AM", p.findPreference("goal_reminder_time").getSummary());

        ((ListPreference) p.findPreference("goal_vibrate")).setValue("101");
        Vibrator vibrator = (Vibrator) p.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(VibratePattern.getVibratePattern("101").pattern, shadowOf(vibrator).getPattern());
        // Each click flips a checkbox; the checks after restart show encouragement and weekly
        // sharing both end up off.
        clickPref(p, "goal_encouragement");
        clickPref(p, "goal_share_weekly");

        clickPref(p, "goal_day_inclusion");
        // The weekday screen is started from the goal screen, not the main screen, so it is built
        // from that intent; it is torn down by hand and the goal screen resumed so its summary
        // refreshes with Sunday shown as "-".
        Intent days = shadowOf(p).getNextStartedActivity();
        ActivityController<GoalPrefWeekdayActivity> w = Robolectric.buildActivity(GoalPrefWeekdayActivity.class, days).setup();
        assertTrue(((android.preference.CheckBoxPreference) w.get().findPreference("goal_include_sunday")).isChecked());
        clickPref(w.get(), "goal_include_sunday");
        w.pause().stop().destroy();
        c.resume();
        assertEquals("Days:  -  M  T  W  T  F  S ", p.findPreference("goal_day_inclusion").getSummary());

        ((ListPreference) p.findPreference("goal_share_provider")).setValue("Twitter");
        assertTrue(p.isFinishing());
        back(c);
        assertEquals("TWITTER connected.", ShadowToast.getTextOfLatestToast());
        assertEquals("Run", label(0));

        // A restart reads everything back from storage, so every edit above must have been saved.
        restart();
        Goal g = App.goal(0);
        assertEquals("Run", g.name);
        assertEquals("Heart", g.getTheme());
        assertTrue(g.reminder_on);
        assertEquals("07:30", g.reminder_time);
        assertEquals("101", g.getVibrateId());
        assertFalse(g.getEncouragement());
        assertTrue(g.getShareDaily());
        assertFalse(g.getShareWeekly());
        assertEquals("Twitter", g.getShareProvider());
        assertFalse(g.isWeekdayIncluded(Calendar.SUNDAY));
        assertTrue(g.isWeekdayIncluded(Calendar.MONDAY));
    }

    @Test
    public void goalScreenDeletesTheGoalAfterConfirmation() {
        start("a", "b");
        tap(header(0));
        ActivityController<GoalPrefMainActivity> c = open(GoalPrefMainActivity.class);
        // The negative button keeps the goal; only the positive one deletes it and closes the
        // screen.
        c.get().findViewById(R.id.ButtonDeleteGoal).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("a", App.goal(0).name);
        c.get().findViewById(R.id.ButtonDeleteGoal).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(c.get().isFinishing());
        back(c);
        // Goal "b" moves up into slot 0, and slot 1 becomes the pending slot with an empty label.
        assertEquals("b", App.goal(0).name);
        assertEquals(Goal.State.PENDING, App.goal(1).state);
        assertEquals("b", label(0));
        assertEquals("", label(1));
    }

    @Test
    public void settingsChangeTheTableAndTheReminder() {
        start();
        ActivityController<SettingsActivity> c = open(R.id.main_menu_settings, SettingsActivity.class);
        SettingsActivity s = c.get();
        ((ListPreference) s.findPreference("days_ahead")).setValue("3");
        ((ListPreference) s.findPreference("days_back")).setValue("30");
        // The days-back summary follows the chosen value.
        assertEquals("30 days back from today are shown", s.findPreference("days_back").getSummary());
        back(c);
        // 30 days back and 3 ahead give 33 day columns and 33 table rows, with row 3 holding today
        // after the three rows ahead.
        assertEquals(33, ((ViewGroup) a.findViewById(R.id.day_panel)).getChildCount());
        assertEquals(33, ((TableLayout) a.findViewById(R.id.goal_table)).getChildCount());
        assertTrue(Math.abs(cell(0, 3).date.getTime() - System.currentTimeMillis()) < 60000);

        // Each visit's screen hears the change before or after the setting does.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each visit flips the global reminder: visits 0 and 2 turn it on and leave one alarm,
        // visits 1 and 3 turn it off and leave none.
        for (int visit = 0; visit < 4; visit++) {
            c = open(R.id.main_menu_settings, SettingsActivity.class);
            clickPref(c.get(), "global_reminder_on");
            back(c);
            assertEquals(visit % 2 == 0 ? 1 : 0, alarms.getScheduledAlarms().size());
        }
        // A fifth flip turns the reminder on without leaving the screen, and the alarm is already
        // set.
        clickPref(open(R.id.main_menu_settings, SettingsActivity.class).get(), "global_reminder_on");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's intent targets AlertReceiver with APP_ALERT_ID as its alertId and repeats
        // daily.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlertReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(Const.APP_ALERT_ID, fired.getIntExtra("alertId", -1));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void settingsKeepTheFreeDayLimit() {
        start();
        ActivityController<SettingsActivity> c = open(R.id.main_menu_settings, SettingsActivity.class);
        SettingsActivity s = c.get();
        ((ListPreference) s.findPreference("days_back")).setValue("90");
        ((ListPreference) s.findPreference("days_ahead")).setValue("14");
        // The screen may hear the change after the setting does.
        s.onSharedPreferenceChanged(s.getPreferenceScreen().getSharedPreferences(), "days_ahead");
        back(c);
        // 90 back and 14 ahead together go past the free limit, so the table is cut to exactly the
        // display day limit.
        assertEquals(Const.getDisplayDayLimit(), ((TableLayout) a.findViewById(R.id.goal_table)).getChildCount());
    }

    @Test
    public void settingsThemeRecreatesTheScreens() {
        start();
        ActivityController<SettingsActivity> c = open(R.id.main_menu_settings, SettingsActivity.class);
        SettingsActivity s = c.get();
        ((ListPreference) s.findPreference("ui_theme")).setValue("1");
        // Setting the theme recreates the settings screen, so the controller now holds a new
        // activity; on return the main screen is recreated too and its navigation shows theme 1.
        idle(0);
        assertTrue(c.get() != s);
        assertEquals(1, App.appSetting.getUIThemeIndex());
        back(c);
        idle(0);
        assertTrue(main.get() != a);
        assertEquals(1, main.get().getActionBar().getSelectedNavigationIndex());
    }

    private void pickImport(SettingsActivity s, String name) {
        // Clicking the preference opens a list dialog of files, and the row is picked by the file
        // name's index in its entries.
        clickPref(s, "import_file");
        ListPreference files = (ListPreference) s.findPreference("import_file");
        dialog().getListView().performItemClick(null, Arrays.asList(files.getEntries()).indexOf(name), 0);
        idle(1);
    }

    @Test
    public void settingsExportImportAndSignOut() throws Exception {
        // The broken file is written before the screen opens so that it appears in the import
        // list.
        File bad = new File(IOUtil.getDownloadDir(), "DailyBadge-bad.dly");
        Files.write(bad.toPath(), "not a setting".getBytes());
        start("a");
        ActivityController<SettingsActivity> c = open(R.id.main_menu_settings, SettingsActivity.class);
        SettingsActivity s = c.get();
        clickPref(s, "export_file");
        // The export dialog's message is the path of the file just written.
        String path = shadowOf(dialog()).getMessage().toString();
        assertTrue(path.endsWith(".dly") && new File(path).isFile());
        assertEquals("Last export: " + path, s.findPreference("export_file").getSummary());

        pickImport(s, new File(path).getName());
        // Importing the export merges its one goal into the one already there, giving 2; the
        // broken file reports a failure and leaves the count at 2.
        assertEquals("1 goals imported.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, App.appSetting.getNormalGoals());
        pickImport(s, bad.getName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load DailyBadge-bad.dly"));
        assertEquals(2, App.appSetting.getNormalGoals());

        // Signing out finishes the settings screen, and the main screen shows the sign-out
        // message; the imported "a" is still in slot 1.
        clickPref(s, "sign_out_all");
        assertTrue(s.isFinishing());
        back(c);
        assertEquals(a.getString(R.string.sign_out_all_message), ShadowToast.getTextOfLatestToast());
        assertEquals("a", label(1));
    }

    @Test
    public void calendarMarksDoneDaysAndRemembersTheGoal() {
        start("a", "b");
        // Marks goal 1 done on the first row's day, which the calendar later shows done on today;
        // the calendar opens with goal 1 selected.
        tap(cell(1, 0));
        CalendarActivity cal = open(R.id.main_menu_calendar, CalendarActivity.class).get();
        ViewGroup goals = (ViewGroup) cal.findViewById(R.id.goal_pane);
        assertEquals(2, goals.getChildCount());
        assertTrue(goals.getChildAt(1).isSelected());
        goals.getChildAt(0).performClick();
        assertEquals("a", ((TextView) cal.findViewById(R.id.calendar_goal_name)).getText().toString());

        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Seven cells of weekday names come first, then the empty cells before the 1st
        // (DAY_OF_WEEK minus 1), then today minus 1; a month starting on a Wednesday (4) with
        // today the 10th gives 7 + 3 + 9 = 19.
        int position = 7 + day.get(Calendar.DAY_OF_WEEK) - 1 + today - 1;
        GridView grid = (GridView) cal.findViewById(R.id.gridview);
        // Goal "a" is not done today, so its cell has the plain day background.
        assertEquals(R.drawable.item_background_weekday, background(grid, position));
        goals.getChildAt(1).performClick();
        assertTrue(goals.getChildAt(1).isSelected() && !goals.getChildAt(0).isSelected());
        assertEquals(R.drawable.item_background_done, background(grid, position));

        TextView title = (TextView) cal.findViewById(R.id.title);
        String month = title.getText().toString();
        // After stepping a month forward, a drag from x 300 to x 100 brings back the month shown
        // before.
        cal.findViewById(R.id.next).performClick();
        assertFalse(month.equals(title.getText().toString()));
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(month, title.getText().toString());

        restart();
        // The calendar's selected goal is stored and survives a restart.
        assertEquals(1, App.appSetting.getCalSelectedGoal());
    }

    /** The background of the grid's cell, or the weekend one for a weekend day. */
    private static int background(GridView grid, int position) {
        View v = grid.getAdapter().getView(position, null, grid);
        int id = shadowOf(v.getBackground()).getCreatedFromResId();
        // Weekend cells map to the weekday background so the checks do not depend on which day
        // today is.
        return id == R.drawable.item_background_weekend ? R.drawable.item_background_weekday : id;
    }

    /** Touches the list at x, moves from y1 to y2 in steps and lets go. */
    private static void drag(ListView list, int x, int y1, int y2) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves: from y 5 to y 105 the steps land on 15, 25 and so on up to
            // 105.
            list.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * i / 10, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y2, 0));
    }

    /** The time of day of the alarm for the given alert id. */
    private String alarmTime(int alertId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // %tR formats the trigger time as 24-hour HH:MM; null is returned when no alarm
            // carries the id.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alertId", -1) == alertId) return String.format("%tR", alarm.triggerAtTime);
        }
        return null;
    }

    @Test
    public void rearrangeMovesAGoalByDragging() {
        start("a", "b", "c");
        // Marking goal 0 on rows 0 and 1 gives it a chain of two, which its cell reports after the
        // move.
        tap(cell(0, 0));
        tap(cell(0, 1));
        // Reminders for slots 0 and 1 are switched on and the alarms rescheduled under their slot
        // ids before rearranging.
        App.goal(0).reminder_on = App.goal(1).reminder_on = true;
        App.goal(0).reminder_time = "07:30";
        App.goal(1).reminder_time = "21:15";
        AppUtil.rescheduleNotifications(app);
        ActivityController<RearrangeGoalActivity> c = open(R.id.main_menu_rearrange, RearrangeGoalActivity.class);
        ListView list = c.get().getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The drag starts on the row's move picture.
        drag(list, 20, list.getChildAt(0).getTop() + 5, list.getChildAt(2).getTop() + 5);
        // Reminders are keyed by position: each follows its goal.
        assertEquals("21:15", alarmTime(0));
        assertEquals("07:30", alarmTime(2));
        back(c);
        assertEquals(Arrays.asList("b", "c", "a"), Arrays.asList(label(0), label(1), label(2)));
        assertEquals("b", App.goal(0).name);
        // linkedCount is read by reflection from goal 2's first cell; 2 shows the chain moved with
        // its goal.
        assertEquals(2, (int) ReflectionHelpers.getField(cell(2, 0), "linkedCount"));
    }

    @Test
    public void rearrangeScrollsAFullList() {
        String[] names = new String[Const.getGoalLimit()];
        for (int i = 0; i < names.length; i++) names[i] = "g" + i;
        start(names);
        ListView list = open(R.id.main_menu_rearrange, RearrangeGoalActivity.class).get().getListView();
        // A full list does not fit on screen, so fewer rows are laid out than there are goals.
        assertTrue(list.getChildCount() < names.length);
        // A touch on the names scrolls the list, and moves no goal.
        for (int i = 0; i < 3; i++) {
            // x 200 falls on the names, so a bottom-to-top drag scrolls; three drags reach the
            // last goal.
            drag(list, 200, list.getHeight() - 5, 5);
            idle(1);
        }
        assertEquals(names.length - 1, list.getLastVisiblePosition());
        assertEquals("g0", App.goal(0).name);
        // The last goal is then dragged by its move picture to the first row shown.
        int first = list.getFirstVisiblePosition();
        drag(list, 20, list.getChildAt(list.getChildCount() - 1).getTop() + 5, list.getChildAt(0).getTop() + 5);
        // The last goal now sits in the slot that was first on screen.
        assertEquals(names[names.length - 1], App.goal(first).name);
    }

    @Test
    public void aboutShowsTheVersionAndUpReturns() throws Exception {
        start();
        AboutActivity about = open(R.id.main_menu_about, AboutActivity.class).get();
        // The version shown comes from the package info; Up starts the main screen and finishes
        // the about screen.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }

    /** Opens the like dialog from the menu and presses one of its buttons. */
    private void like(int button) {
        assertTrue(shadowOf(a).clickMenuItem(R.id.main_menu_share));
        // The share menu item opens the like dialog, and the given button in it is clicked.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private Intent share(int button) {
        // The like button leads on to the share dialog; the return value is whatever activity was
        // started, or null when none was.
        like(R.id.like_dialog_like_button);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private void send(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.share_input_dialog_edit)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_input_dialog_send).performClick();
    }

    @Test
    public void likeAndShareDialogs() {
        start();
        assertEquals(STORE, share(R.id.share_dialog_rate).getDataString());
        // The email share wraps its send intent in a chooser, so the text is read from the inner
        // intent.
        Intent email = share(R.id.share_dialog_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.share_dialog_email_message), email.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = share(R.id.share_dialog_mms);
        assertEquals(a.getString(R.string.share_dialog_sms_message), sms.getStringExtra("sms_body"));
        like(R.id.like_dialog_problem_button);
        Intent problem = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.like_dialog_problem_subject), problem.getStringExtra(Intent.EXTRA_SUBJECT));
        like(R.id.like_dialog_feedback_button);
        Intent feedback = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.like_dialog_feedback_subject), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        // The share input dialog is prefilled with the app's share message; sending "  Hello  "
        // posts the trimmed "Hello" and reports success.
        share(R.id.share_dialog_facebook);
        String shown = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.share_input_dialog_edit)).getText().toString();
        assertTrue(shown.startsWith(a.getString(R.string.share_dialog_facebook_message)));
        send("  Hello  ");
        assertEquals(Arrays.asList("Hello"), SocialAuthAdapter.posted);
        assertEquals("Message posted to Facebook", ShadowToast.getTextOfLatestToast());
        share(R.id.share_dialog_twitter);
        // Blank text is not posted, so the count stays at one.
        send(" ");
        assertEquals(1, SocialAuthAdapter.posted.size());

        // With no active network the share stops at a toast and no dialog is used.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share(R.id.share_dialog_twitter);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markingADayDonePostsItOncePerDayOrTheWeek() {
        start("Run", "Read");
        Goal run = App.goal(0);
        run.setShareProvider("Facebook");
        run.setShareWeekly(false);
        // Undone before the done animation ends: nothing is posted.
        tap(cell(0, 0));
        tap(cell(0, 0));
        idle(3);
        assertEquals(0, SocialAuthAdapter.posted.size());
        tap(cell(0, 0));
        idle(3);
        String posted = "completed \"Run\" on " + TextUtil.monthNameDayStr(cell(0, 0).date);
        assertEquals(1, SocialAuthAdapter.posted.size());
        assertTrue(SocialAuthAdapter.posted.get(0).endsWith(posted));
        tap(cell(0, 0));
        tap(cell(0, 0));
        idle(3);
        assertEquals(1, SocialAuthAdapter.posted.size());

        Goal read = App.goal(1);
        read.setShareProvider("Twitter");
        read.setShareDaily(false);
        // "Read" shares weekly only: marking rows 6 down to 0 posts nothing until the seventh day,
        // which posts the week.
        for (int i = 6; i >= 0; i--) {
            tap(cell(1, i));
            idle(3);
            assertEquals(i == 0 ? 2 : 1, SocialAuthAdapter.posted.size());
        }
        assertTrue(SocialAuthAdapter.posted.get(1).startsWith("completed \"Read\" for the week "));
    }

    private int prompts() {
        // The checked entry shows the prompt only when its conditions hold, so a change in the
        // shown dialog count means a prompt appeared.
        RateApp.showDialogWithChecks(a);
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void ratePromptAfterTenLaunchesAndSevenDays() {
        start("Run");
        AppSetting as = App.appSetting;
        // The first start counts as one launch; with 10 launches and a start 8 days back, marking
        // a day done brings up the rate prompt.
        assertEquals(1, as.getRateAppLaunchCount());
        as.setRateAppLaunchCount(10);
        as.rateAppBeginTime = System.currentTimeMillis() - 8 * Const.DAY_MS;
        tap(cell(0, 0));
        idle(3);
        assertEquals(a.getString(R.string.rate_app_dialog_title, "Daily Badge"), shadowOf(dialog()).getTitle());
        // Rating opens the store link and sets skip so the prompt is not shown again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(as.getRateAppSkip());
    }

    @Test
    public void rateWithoutAStoreApp() {
        start();
        // As on a device, starting an activity that nothing resolves throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RateApp.showDialog(a);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.appSetting.getRateAppSkip());
        assertNull(share(R.id.share_dialog_rate));
    }

    @Test
    public void ratePromptConditions() {
        start();
        AppSetting as = App.appSetting;
        int shown = ShadowDialog.getShownDialogs().size();
        // 9 launches over 8 days and 10 launches over 6 days both show nothing; 10 launches over 7
        // days shows the prompt, so both thresholds must be met.
        as.setRateAppLaunchCount(9);
        as.rateAppBeginTime = System.currentTimeMillis() - 8 * Const.DAY_MS;
        assertEquals(shown, prompts());
        as.setRateAppLaunchCount(10);
        as.rateAppBeginTime = System.currentTimeMillis() - 6 * Const.DAY_MS;
        assertEquals(shown, prompts());
        as.rateAppBeginTime = System.currentTimeMillis() - 7 * Const.DAY_MS;
        assertEquals(++shown, prompts());
        // The neutral button resets the launch count to 0 and the start time to now, without
        // setting skip.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, as.getRateAppLaunchCount());
        assertTrue(System.currentTimeMillis() - as.getRateAppBeginTime() < 60000);
        assertFalse(as.getRateAppSkip());
        as.setRateAppLaunchCount(10);
        as.rateAppBeginTime = 1;
        assertEquals(++shown, prompts());
        // The negative button sets skip, after which no prompt is shown and no activity is
        // started.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(as.getRateAppSkip());
        assertEquals(shown, prompts());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Fires every alarm set and gives the notifications posted. */
    private List<Notification> fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A copy of the scheduled list is looped over so changes to the list while alarms fire do
        // not disturb the loop.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        idle(0);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void remindersPostTheGlobalOrTheGoalNotification() {
        // The global reminder is switched on before the main screen starts, so the start task
        // schedules its alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("global_reminder_on", true).commit();
        start("Run");
        App.goal(0).reminder_on = true;
        AppUtil.rescheduleNotifications(app);
        // Firing gives two notifications: the global one under APP_ALERT_ID and the goal one under
        // its slot index 0.
        assertEquals(2, fireAlarms().size());
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification global = nm.getNotification(Const.APP_ALERT_ID);
        assertEquals(a.getString(R.string.alert_global_notification_title), global.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(a.getString(R.string.alert_global_notification_desc), global.extras.getString(Notification.EXTRA_TEXT));
        Notification goal = nm.getNotification(0);
        assertEquals(a.getString(R.string.alert_goal_notification_title), goal.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time for your goal: Run", goal.extras.getString(Notification.EXTRA_TEXT));

        // Dismissing the goal notification opens AlertDeleteActivity, which finishes at once.
        Intent deleted = shadowOf(goal.deleteIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(AlertDeleteActivity.class, deleted).setup().get().isFinishing());

        restart();
        // The restart's start task has removed the global notification.
        assertNull(nm.getNotification(Const.APP_ALERT_ID));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With today's weekday excluded for the goal, firing every alarm posts no notification at
        // all.
        App.goal(0).setWeekdayIncluded(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), false);
        assertEquals(0, fireAlarms().size());
    }

    @Test
    public void formatTimeGivesTheSummaryText() {
        // 24-hour times become 12-hour text with no leading zero on the hour; 00:05 shows as 12:05
        // AM.
        assertEquals("6:00 PM", TimePreference.formatTime("18:00"));
        assertEquals("12:05 AM", TimePreference.formatTime("00:05"));
        assertEquals("7:30 AM", TimePreference.formatTime("07:30"));
    }
}
