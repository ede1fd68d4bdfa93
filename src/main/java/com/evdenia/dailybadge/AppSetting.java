package com.evdenia.dailybadge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evdenia.common.Dbg;
import com.evdenia.common.IOUtil;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import obvirel.io.FileUtil;

/**
 * The app's settings and goals, kept in the app's private files. The goals are a fixed set of
 * Const.getGoalLimit() slots: the active goals (NEW or NORMAL) first, then one PENDING slot while
 * there is room, then HIDDEN ones. The preferences the settings screen writes are read from the
 * default SharedPreferences and kept current while it changes them.
 */
public class AppSetting implements Serializable {
    static final long serialVersionUID = 1L;
    private static final String FILENAME = "appsetting.dat";

    public List<Goal> goals = new ArrayList<Goal>();
    int uiThemeIndex = 0;
    boolean vibrateOn = true;
    int daysAhead = Const.DEFAULT_DAYS_AHEAD;
    int daysBack = Const.DEFAULT_DAYS_BACK;
    boolean globalReminderOn = false;
    String globalReminderTime = Const.DEFAULT_REMINDER_TIME;
    int calSelectedGoal = 0;
    long installDatetime = 0;
    int launchCount = 0;
    long rateAppBeginTime = 0;
    int rateAppLaunchCount = 0;
    boolean rateAppSkip = false;

    private transient SharedPreferences prefs;
    // SharedPreferences holds its listeners weakly, so the setting keeps its own.
    private transient SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public AppSetting() {
        normalizeDefaults();
    }

    /** Gives null when nothing is stored or it cannot be read. */
    public static AppSetting loadAppSetting(Context ctx) {
        if (!IOUtil.checkFile(ctx, FILENAME)) return null;
        try {
            return IOUtil.loadObject(ctx, FILENAME, AppSetting.class);
        } catch (Exception e) {
            Dbg.logE("Failed to load the app setting", e);
            return null;
        }
    }

    public static void saveAppSetting(Context ctx, AppSetting appSetting) {
        try {
            IOUtil.saveObject(ctx, FILENAME, appSetting);
        } catch (Exception e) {
            Dbg.logE("Failed to save the app setting", e);
        }
    }

    /** Reads the preferences the settings screen writes, and follows their later changes. */
    public void loadAppPreferences(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        readPreferences();
        normalizeDays();
        if (prefsListener == null) {
            prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    readPreferences();
                    normalizeDays();
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    private void readPreferences() {
        uiThemeIndex = parseInt(prefs.getString("ui_theme", null), uiThemeIndex);
        vibrateOn = prefs.getBoolean("vibrate_on", vibrateOn);
        daysAhead = parseInt(prefs.getString("days_ahead", null), daysAhead);
        daysBack = parseInt(prefs.getString("days_back", null), daysBack);
        globalReminderOn = prefs.getBoolean("global_reminder_on", globalReminderOn);
        globalReminderTime = prefs.getString("global_reminder_time", globalReminderTime);
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void normalizeDefaults() {
        normalizeDefaults(true);
    }

    /**
     * Fills missing values and clamps the day ranges. With shapeSlots the goals are put back into
     * the slot shape; without it (an imported setting) the list is left as it is.
     */
    public void normalizeDefaults(boolean shapeSlots) {
        if (goals == null) goals = new ArrayList<Goal>();
        while (goals.remove(null));
        for (Goal g : goals) {
            g.normalizeDefaults();
            g.applyDayLimit();
        }
        if (shapeSlots) shapeSlots();
        if (globalReminderTime == null) globalReminderTime = Const.DEFAULT_REMINDER_TIME;
        normalizeDays();
    }

    private void shapeSlots() {
        List<Goal> shaped = new ArrayList<Goal>();
        for (Goal g : goals) {
            if (g.isActive() && shaped.size() < Const.getGoalLimit()) shaped.add(g);
        }
        for (Goal g : goals) {
            if (!g.isActive() && shaped.size() < Const.getGoalLimit()) shaped.add(g);
        }
        while (shaped.size() < Const.getGoalLimit()) shaped.add(new Goal("", Goal.State.HIDDEN));
        int active = getActiveCount(shaped);
        for (int i = active; i < shaped.size(); i++) {
            Goal g = shaped.get(i);
            if (i == active) {
                if (g.state != Goal.State.PENDING) g.setPending();
            } else {
                g.state = Goal.State.HIDDEN;
            }
        }
        goals = shaped;
    }

    private void normalizeDays() {
        if (daysBack <= 0) daysBack = Const.DEFAULT_DAYS_BACK;
        daysAhead = Math.max(Const.MIN_DAYS_AHEAD, Math.min(daysAhead, Const.MAX_DAYS_AHEAD));
        daysBack = Math.max(Const.MIN_DISPLAY_DAYS_BACK, Math.min(daysBack, Const.MAX_DAYS_BACK));
        daysBack = Math.min(daysBack, Const.getDisplayDayLimit() - daysAhead);
    }

    private static int getActiveCount(List<Goal> list) {
        int count = 0;
        while (count < list.size() && list.get(count).isActive()) count++;
        return count;
    }

    /** Puts the other setting's active goals into free slots up to the goal limit; gives how many. */
    public int mergeFrom(AppSetting other) {
        int added = 0;
        for (Goal g : other.goals) {
            int active = getActiveCount(goals);
            if (!g.isActive() || active >= Const.getGoalLimit()) continue;
            goals.add(active, g);
            added++;
        }
        shapeSlots();
        return added;
    }

    /** Moves an active goal; positions count the active goals, which lead the list. */
    public void moveGoal(int from, int to) {
        int active = getActiveCount(goals);
        if (from < 0 || from >= active || to < 0 || to >= active) return;
        goals.add(to, goals.remove(from));
    }

    public static void saveJson(File file, AppSetting appSetting) throws IOException {
        JsonGenerator jg = new JsonFactory().createGenerator(file, JsonEncoding.UTF8);
        try {
            jg.writeStartObject();
            jg.writeNumberField("uiThemeIndex", appSetting.uiThemeIndex);
            jg.writeBooleanField("vibrateOn", appSetting.vibrateOn);
            jg.writeNumberField("daysAhead", appSetting.daysAhead);
            jg.writeNumberField("daysBack", appSetting.daysBack);
            jg.writeBooleanField("globalReminderOn", appSetting.globalReminderOn);
            jg.writeStringField("globalReminderTime", appSetting.globalReminderTime);
            jg.writeNumberField("calSelectedGoal", appSetting.calSelectedGoal);
            jg.writeFieldName("goals");
            jg.writeStartArray();
            for (Goal g : appSetting.goals) {
                g.toJson(jg);
            }
            jg.writeEndArray();
            jg.writeEndObject();
        } finally {
            FileUtil.close(jg);
        }
    }

    /** Reads a file written by saveJson; throws when it is not such a file. */
    public static AppSetting loadJson(File file) throws Exception {
        JsonParser jp = new JsonFactory().createParser(file);
        try {
            if (jp.nextToken() != JsonToken.START_OBJECT) throw new IOException("Not a setting file: " + file);
            AppSetting as = new AppSetting();
            as.goals = new ArrayList<Goal>();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String field = jp.getCurrentName();
                JsonToken token = jp.nextToken();
                if ("goals".equals(field)) {
                    while (jp.nextToken() == JsonToken.START_OBJECT) {
                        Goal g = new Goal();
                        g.fromJson(jp);
                        as.goals.add(g);
                    }
                } else if ("uiThemeIndex".equals(field)) {
                    as.uiThemeIndex = jp.getIntValue();
                } else if ("vibrateOn".equals(field)) {
                    as.vibrateOn = jp.getBooleanValue();
                } else if ("daysAhead".equals(field)) {
                    as.daysAhead = jp.getIntValue();
                } else if ("daysBack".equals(field)) {
                    as.daysBack = jp.getIntValue();
                } else if ("globalReminderOn".equals(field)) {
                    as.globalReminderOn = jp.getBooleanValue();
                } else if ("globalReminderTime".equals(field)) {
                    as.globalReminderTime = jp.getText();
                } else if ("calSelectedGoal".equals(field)) {
                    as.calSelectedGoal = jp.getIntValue();
                } else if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                    jp.skipChildren();
                }
            }
            return as;
        } finally {
            FileUtil.close(jp);
        }
    }

    public int getUIThemeIndex() {return uiThemeIndex;}
    /** Writes the preference too, so the settings screen shows the same theme. */
    public void setUIThemeIndex(int index) {
        uiThemeIndex = index;
        if (prefs != null) prefs.edit().putString("ui_theme", String.valueOf(index)).commit();
    }
    public int getDaysAhead() {return daysAhead;}
    public int getDaysBack() {return daysBack;}
    public boolean getVibrateOn() {return vibrateOn;}
    public int getCalSelectedGoal() {return calSelectedGoal;}
    public void setCalSelectedGoal(int goalIndex) {calSelectedGoal = goalIndex;}
    /** The number of active goals. */
    public int getNormalGoals() {return getActiveCount(goals);}

    public void ensureInstallDatetime(boolean reset) {
        if (reset || installDatetime == 0) installDatetime = System.currentTimeMillis();
    }
    public long getInstallDatetime() {return installDatetime;}
    /** Counts a launch, for the app and for the rate prompt. */
    public void incrementLaunchCount() {
        launchCount++;
        rateAppLaunchCount++;
    }
    public int getLaunchCount() {return launchCount;}

    public void ensureRateAppBeginTime(boolean reset) {
        if (reset || rateAppBeginTime == 0) rateAppBeginTime = System.currentTimeMillis();
    }
    public long getRateAppBeginTime() {return rateAppBeginTime;}
    public int getRateAppLaunchCount() {return rateAppLaunchCount;}
    public void setRateAppLaunchCount(int count) {rateAppLaunchCount = count;}
    public boolean getRateAppSkip() {return rateAppSkip;}
    public void setRateAppSkip(boolean skip) {rateAppSkip = skip;}
}
