/*
 * Checks the model rules the main screen relies on, without any screen: the fixed-length goal slot
 * list and its active, pending and hidden states through add, move, delete and merge; which days
 * join a chain when some weekdays are excluded; the JSON save and load of the whole setting; what
 * loading a missing or broken stored file gives; and preferences read live and clamped. AppUtil
 * and App.goal act on the static App.appSetting, so each test starts from a fresh AppSetting
 * placed there.
 */
package com.evdenia.dailybadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the main screen's jobs rest on: the goal slots, chains over excluded days, storage. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    /**
     * Application context that the file and preference checks write into.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Replacing the shared static before each test keeps goals made by one test out of the
        // next.
        App.appSetting = new AppSetting();
    }

    /**
     * The slot list always holds exactly the goal limit: the given names active in order, the slot
     * right after them PENDING, all later slots HIDDEN; with "a", "b" slots 0 and 1 are active,
     * slot 2 is PENDING, and 3 up to the limit are HIDDEN.
     */
    private static void assertShape(AppSetting as, String... activeNames) {
        assertEquals(Const.getGoalLimit(), as.goals.size());
        for (int i = 0; i < as.goals.size(); i++) {
            Goal g = as.goals.get(i);
            if (i < activeNames.length) {
                assertTrue(g.isActive());
                assertEquals(activeNames[i], g.name);
            } else {
                assertEquals(i == activeNames.length ? Goal.State.PENDING : Goal.State.HIDDEN, g.state);
            }
        }
    }

    /**
     * Builds a separate setting with activeCount goals named m0, m1 and so on, normalized into the
     * same slot shape, to merge from.
     */
    private static AppSetting settingWith(int activeCount) {
        AppSetting as = new AppSetting();
        for (int i = 0; i < activeCount; i++) as.goals.get(i).setNew("m" + i);
        as.normalizeDefaults();
        return as;
    }

    @Test
    public void slotsKeepTheirShapeAfterAddDeleteMergeAndMove() {
        AppSetting as = App.appSetting;
        assertShape(as);
        AppUtil.setNewGoal(0, "a");
        AppUtil.setNewGoal(1, "b");
        AppUtil.setNewGoal(2, "c");
        assertShape(as, "a", "b", "c");

        // Moving slot 0 to slot 2 turns a, b, c into b, c, a.
        as.moveGoal(0, 2);
        assertShape(as, "b", "c", "a");
        // Slot 3 is the pending slot, so moving there leaves the order as it was.
        as.moveGoal(0, 3);
        assertShape(as, "b", "c", "a");

        // Deleting slot 1 removes c, and a moves up to fill its place.
        AppUtil.deleteGoal(1);
        assertShape(as, "b", "a");

        // mergeFrom returns how many goals it took in; the two merged goals are appended after the
        // existing ones.
        assertEquals(2, as.mergeFrom(settingWith(2)));
        assertShape(as, "b", "a", "m0", "m1");
        // With 4 slots active, a full setting can only fill the remaining limit minus 4, after
        // which every slot is active and none is null.
        assertEquals(Const.getGoalLimit() - 4, as.mergeFrom(settingWith(Const.getGoalLimit())));
        assertEquals(Const.getGoalLimit(), as.getNormalGoals());
        assertFalse(as.goals.contains(null));
    }

    /** The most recent Saturday at least a week back, at noon. */
    private static Date saturday() {
        // Noon keeps whole-day steps of DAY_MS on the same calendar date even across a daylight
        // saving shift; going back a week first keeps Saturday plus 2 and plus 3 in the past.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.add(Calendar.DATE, -7);
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    private static Date plusDays(Date date, int days) {
        return new Date(date.getTime() + days * Const.DAY_MS);
    }

    @Test
    public void excludedWeekendJoinsAChainOnlyBetweenDoneDays() {
        Date sat = saturday();
        AppUtil.setNewGoal(0, "weekdays");
        Goal g = App.goal(0);
        // Saturday and Sunday are excluded, then Friday and Monday are marked done around them.
        g.setWeekdayIncluded(Calendar.SATURDAY, false);
        g.setWeekdayIncluded(Calendar.SUNDAY, false);
        g.setDone(plusDays(sat, -1));
        g.setDone(plusDays(sat, 2));

        // Saturday sits between done Friday and done Monday with only excluded days in between, so
        // it joins; Tuesday is not done and does not; slot 1 has no active goal.
        assertTrue(AppUtil.isDateJoinable(0, sat));
        assertTrue(AppUtil.isDateJoinable(0, plusDays(sat, -1)));
        assertFalse(AppUtil.isDateJoinable(0, plusDays(sat, 3)));
        assertFalse(AppUtil.isDateJoinable(1, sat));
        // Saturday and Sunday each find a done day on both sides once the excluded days between
        // are skipped.
        assertTrue(AppUtil.areBothNeighborDone(0, sat));
        assertTrue(AppUtil.areBothNeighborDone(0, plusDays(sat, 1)));
        assertTrue(AppUtil.isWeekend(sat));
        assertFalse(AppUtil.isWeekend(plusDays(sat, 2)));

        // Clearing Monday leaves the weekend with a done day on one side only.
        g.clearDone(plusDays(sat, 2));
        assertFalse(AppUtil.areBothNeighborDone(0, sat));
        // The only active goal excludes Saturday, so no goal includes that day, while Monday is
        // included.
        assertFalse(AppUtil.isWeekdayIncludedAny(sat));
        assertTrue(AppUtil.isWeekdayIncludedAny(plusDays(sat, 2)));
    }

    @Test
    public void jsonRoundTripKeepsSettingAndGoals() throws Exception {
        // A day three days back, with the weekday of the following day excluded, so the two checks
        // below fall on different weekdays.
        Date day = plusDays(new Date(), -3);
        AppUtil.setNewGoal(0, "Read");
        Goal g = App.goal(0);
        g.setDone(day);
        Calendar excluded = Calendar.getInstance();
        excluded.setTime(plusDays(day, 1));
        g.setWeekdayIncluded(excluded.get(Calendar.DAY_OF_WEEK), false);
        g.reminder_on = true;
        g.reminder_time = "07:30";
        g.setTheme("Heart");
        App.appSetting.setUIThemeIndex(1);
        File file = new File(ctx.getFilesDir(), "round.dly");
        AppSetting.saveJson(file, App.appSetting);

        AppSetting read = AppSetting.loadJson(file);
        // normalizeDefaults(false) fills out the slot list after loading, so the second slot comes
        // back PENDING.
        read.normalizeDefaults(false);
        assertEquals(1, read.getUIThemeIndex());
        assertEquals(Const.getGoalLimit(), read.goals.size());
        Goal r = read.goals.get(0);
        assertEquals(g.name, r.name);
        // The saved state survives the round trip: the goal is still NEW, as setNewGoal left it.
        assertEquals(Goal.State.NEW, r.state);
        assertTrue(r.isDone(day));
        assertFalse(r.isDone(plusDays(day, -1)));
        assertFalse(r.isWeekdayIncluded(plusDays(day, 1)));
        assertTrue(r.isWeekdayIncluded(day));
        assertTrue(r.reminder_on);
        assertEquals("07:30", r.reminder_time);
        assertEquals("Heart", r.getTheme());
        assertEquals(Goal.State.PENDING, read.goals.get(1).state);

        // Overwriting the file with plain text makes loadJson throw instead of returning a
        // setting.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a setting".getBytes());
        }
        try {
            AppSetting.loadJson(file);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void storedSettingIsNullWhenAbsentOrUnreadable() throws Exception {
        // With no stored file the loader gives null, and a file holding unreadable bytes also
        // gives null instead of throwing.
        assertNull(AppSetting.loadAppSetting(ctx));
        try (FileOutputStream out = ctx.openFileOutput("appsetting.dat", Context.MODE_PRIVATE)) {
            out.write("broken".getBytes());
        }
        assertNull(AppSetting.loadAppSetting(ctx));
    }

    @Test
    public void preferencesStayCurrentAndAreClamped() {
        AppSetting as = App.appSetting;
        // Once loaded, the getters follow the shared preferences live, so values committed
        // afterwards show without loading again.
        as.loadAppPreferences(ctx);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putString("days_back", "30").putString("days_ahead", "3").putBoolean("vibrate_on", false).commit();
        assertEquals(30, as.getDaysBack());
        assertEquals(3, as.getDaysAhead());
        assertFalse(as.getVibrateOn());
        // 99 ahead is clamped to MAX_DAYS_AHEAD, and 500 back is clamped to the display limit
        // minus that, so back plus ahead stays within the limit.
        prefs.edit().putString("days_back", "500").putString("days_ahead", "99").commit();
        assertEquals(Const.MAX_DAYS_AHEAD, as.getDaysAhead());
        assertEquals(Const.getDisplayDayLimit() - Const.MAX_DAYS_AHEAD, as.getDaysBack());
        // Zero days back is not kept and falls back to DEFAULT_DAYS_BACK.
        prefs.edit().putString("days_back", "0").commit();
        assertEquals(Const.DEFAULT_DAYS_BACK, as.getDaysBack());
        as.setUIThemeIndex(1);
        // The theme setter writes the index as a string under the ui_theme key.
        assertEquals("1", prefs.getString("ui_theme", null));
    }
}
