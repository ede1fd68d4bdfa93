/*
 * Holds one daily goal: its name, a life-cycle state, reminder settings, a day-unit TimeBitSet of
 * the days marked done, and an eight-slot array of included weekdays indexed by Calendar's
 * DAY_OF_WEEK. The theme field doubles as storage: once normalized it holds a JSON map of extra
 * settings (theme, vibrate id, encouragement, sharing flags and share times). That map is parsed
 * lazily into a transient cache, and every write serializes it back into theme. normalizeDefaults
 * repairs any instance, whether newly built or read by default Java serialization. A versioned
 * object stream and Jackson streaming JSON are two further formats that write the same fields.
 */
package com.evdenia.dailybadge;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

import obvirel.io.JsonUtil;
import obvirel.str.StrUtil;
import obvirel.str.TextUtil;
import obvirel.sys.TimeBitSet;
import obvirel.sys.TimeBitSetJoda;
import obvirel.sys.TlsMap;

/**
 * Serializable, so readObject below rebuilds the transient extra-data cache after default
 * deserialization.
 */
public class Goal implements Serializable {
    static final long serialVersionUID = 1L;
    public String name;
    /**
     * HIDDEN and PENDING count as inactive and NEW and NORMAL as active, per isActive;
     * GoalHeaderView shows the name only for the active two.
     */
    public enum State {
        HIDDEN,PENDING,NEW,NORMAL
    }
    public State state = State.HIDDEN;
    /**
     * Starts as a plain theme name; normalizeDefaults turns it into a JSON map whose "theme" entry
     * keeps that name, so read the theme through getTheme rather than this field.
     */
    public String theme = Const.DEFAULT_THEME;
    public boolean reminder_on = false;
    /**
     * Falls back to Const.DEFAULT_REMINDER_TIME when empty.
     */
    public String reminder_time; //HH:mm
    /**
     * One bit per day from its begin time; normalizeDefaults forces the unit to Const.DAY_MS and
     * supplies a begin time.
     */
    public TimeBitSet tbs;
    /**
     * Entries start false here and normalizeDefaults only refills a null array, so a freshly
     * constructed goal includes no weekday until setNew or setWeekdayIncluded switches days on.
     */
    public boolean [] dayInclusion = new boolean [8]; //Calendar uses 1 (SUNDAY) to 7 (SATURDAY)
    //[0] unused
    public Goal() {
    }

    /**
     * Builds a goal whose bit set starts 60 days back, then runs normalizeDefaults to turn theme
     * into the extra-data map and fill the reminder time.
     */
    public Goal(String name,State initialState) {
        this.name = name;
        this.state = initialState;
        // The bit set starts 60 days back: 60*Const.DAY_MS = 5,184,000,000 ms.
        tbs = new TimeBitSet(new Date(System.currentTimeMillis()-60*Const.DAY_MS)); //timeset covers only recent 60 days
        normalizeDefaults();
    }

    public Goal(String name) {
        this(name,State.HIDDEN);
    }

    /**
     * Copies every setting from g into this goal and returns this for chaining; this.tbs must
     * already exist because its contents are copied in place rather than replaced. The raw theme
     * string is copied first, then each extra setting is written again through its setter using
     * g's getter, so values g lacks arrive as their defaults.
     */
    public Goal copyFrom(Goal g) {
        this.name = g.name;
        this.state = g.state;
        this.theme = g.theme;
        this.reminder_on = g.reminder_on;
        this.reminder_time = g.reminder_time;
        this.tbs.copyFrom(g.tbs);
        // Copies this array's length, 8, so both arrays need at least eight slots.
        System.arraycopy(g.dayInclusion, 0, this.dayInclusion, 0, dayInclusion.length);
        setTheme(g.getTheme());
        setVibrateId(g.getVibrateId());
        setEncouragement(g.getEncouragement());
        setShareProvider(g.getShareProvider());
        setShareDaily(g.getShareDaily());
        setShareWeekly(g.getShareWeekly());
        setLastShare(g.getLastShare());
        setLastWeeklyShare(g.getLastWeeklyShare());
        return this;
    }

    /**
     * Runs after default Java deserialization; extraData is transient and comes back null, and
     * normalizeDefaults rebuilds the extra-data map and fills any missing fields.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        normalizeDefaults();
    }

    /**
     * Fills or repairs each field so the rest of the class can rely on it: name, the extra-data
     * map with its theme and vibrate defaults, the reminder time, a day-unit bit set with a begin
     * time, and the weekday array. A second call finds nothing left to change.
     */
    public void normalizeDefaults() {
        if (StrUtil.isEmpty(this.name)) this.name = "";
        // A theme that is not JSON (empty, or a plain name) is replaced by a default map, which
        // keeps a plain theme name as its theme.
        if (missingExtraData()) initExtraData();
        normalizeExtraDataDefaults();
        if (StrUtil.isEmpty(this.reminder_time)) this.reminder_time = Const.DEFAULT_REMINDER_TIME;
        // A null set, or one whose hasTimeBits reports false, is replaced by a fresh set starting
        // 60 days back.
        if (tbs == null)  tbs = new TimeBitSet(new Date(System.currentTimeMillis()-60*Const.DAY_MS)); //timeset covers only recent 60 days
        if (!tbs.hasTimeBits()) tbs = new TimeBitSet(new Date(System.currentTimeMillis()-60*Const.DAY_MS)); //timeset covers only recent 60 days
        // Every date calculation in this class assumes one bit per day.
        if (tbs.getUnitInMS() != Const.DAY_MS) tbs.setUnitInMS(Const.DAY_MS);
        // With no begin time the set's logical size is read as a day count and the begin is placed
        // that many days before now; e.g. a size of 30 puts the begin 30 days back. A size of 0
        // gets the 60-day default instead.
        if (tbs.getBeginTime() == null) {
            int daysBack = tbs.getLogicalSize();
            if (daysBack == 0) {
                tbs = new TimeBitSet(new Date(System.currentTimeMillis()-60*Const.DAY_MS)); //timeset covers only recent 60 days
            } else {
                Date beginTime = new Date(System.currentTimeMillis()-daysBack*Const.DAY_MS);
                tbs.setBeginTime(beginTime);
            }
        }
        // A null array is rebuilt with all eight slots true, slot 0 included.
        if (dayInclusion == null) {
            dayInclusion = new boolean [8];
            for (int i=0;i < dayInclusion.length;i++) dayInclusion[i] = true; //include all week days
        }
    }

    public boolean isActive() {
        return (this.state == Goal.State.NEW || this.state == Goal.State.NORMAL);
    }

    public boolean isNew() {
        return (this.state == Goal.State.NEW);
    }

    public boolean isNormal() {
        return (this.state == Goal.State.NORMAL);
    }

    public void setPending() {
        this.state = Goal.State.PENDING;
        // Entering PENDING also wipes the done history.
        this.tbs.clear();
    }

    /**
     * Clears the done history and re-includes every weekday, slot 0 included. The goal ends up in
     * state NEW.
     */
    public void setNew(String name) {
        // Normalizing first guarantees tbs and dayInclusion exist before they are cleared and
        // reset below.
        normalizeDefaults();
        this.state = Goal.State.NEW;
        this.name = name;
        this.tbs.clear();
        for (int i=0;i < this.dayInclusion.length;i++) this.dayInclusion[i] = true;
    }

    public void setNormal() {
        this.state = Goal.State.NORMAL;
    }

    /**
     * Dates before the bit set's begin time have no bit; the done methods below use this to ignore
     * them.
     */
    public boolean earlierThanStart(Date time) {
        return TimeBitSetJoda.earlierThanStart(tbs,time);
    }

    public boolean isDone(Date time) {
        // An excluded weekday reads as not done even if its bit is set, so switching the weekday
        // back on shows the earlier marks again.
        return (!earlierThanStart(time) && TimeBitSetJoda.get(tbs,time) && isWeekdayIncluded(time));
    }

    /**
     * Sets the bit for time; dates earlier than the set's start are ignored without error, as in
     * clearDone and toogleDone.
     */
    public void setDone(Date time) {
        if (!earlierThanStart(time)) TimeBitSetJoda.set(tbs,time);
    }

    public void clearDone(Date time) {
        if (!earlierThanStart(time)) TimeBitSetJoda.clear(tbs,time);
    }

    public void toogleDone(Date time) {
        if (!earlierThanStart(time)) TimeBitSetJoda.flip(tbs,time);
    }

    /**
     * Creates the Calendar that TlsMap hands out under the key "cal"; Calendar.getInstance uses
     * the default time zone and locale, so weekday lookups follow that zone.
     */
    private static TlsMap.Factory<Calendar> sCalendarFactory = new TlsMap.Factory<Calendar> () {
        @Override
        public Calendar create(Object dummy) {
            return Calendar.getInstance();
        }
    };

    public boolean isWeekdayIncluded(Date date) {
        // The shared Calendar is reset with setTime before each read, so whatever an earlier
        // caller left in it does not matter.
        Calendar cal = TlsMap.get("cal", sCalendarFactory);
        cal.setTime(date);
        return isWeekdayIncluded(cal);
    }

    public boolean isWeekdayIncluded(Calendar cal) {
        return isWeekdayIncluded(cal.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Indexes the array directly: Calendar.MONDAY, 2, reads dayInclusion[2]. Slot 0 is never
     * reached through the Date and Calendar overloads, and values below 0 or above 7 throw
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isWeekdayIncluded(int dayOfWeek) { //Calendar uses 1 (SUNDAY) to 7 (SATURDAY)
        return (dayInclusion[dayOfWeek]);
    }

    /**
     * Same 0..7 bounds as isWeekdayIncluded(int).
     */
    public void setWeekdayIncluded(int dayOfWeek,boolean value) { //Calendar uses 1 (SUNDAY) to 7 (SATURDAY)
        dayInclusion[dayOfWeek] = value;
    }

    /**
     * Trims stored history to the last Const.getStorageDayLimit() days. Only when
     * TimeBitSetJoda.laterThanStart reports the limit date as later than the set's start is tbs
     * replaced by a copy of the region from that date to now; e.g. with a limit of 90 days and a
     * set starting 120 days back, the 30 oldest days are dropped.
     */
    public void applyDayLimit() {
        DateTime endTime = new DateTime();
        DateTime beginLimitTime = endTime.minusDays(Const.getStorageDayLimit());
        if (TimeBitSetJoda.laterThanStart(tbs,beginLimitTime)) {
            tbs = TimeBitSetJoda.cloneDayRegion(tbs, beginLimitTime.toDate(),endTime.toDate());
        }
    }

    //ext related
    private transient Map<String,String> extraData;
    /**
     * Keys of the JSON map stored in theme; the cached map itself is transient and rebuilt from
     * theme on demand.
     */
    private static final String EXT_THEME = "theme";
    private static final String EXT_VIBRATE_ID = "vibrateId";
    private static final String EXT_ENCOURAGEMENT = "encouragement";
    private static final String EXT_SHARE_PROVIDER = "shareProvider";
    private static final String EXT_SHARE_DAILY = "shareDaily";
    private static final String EXT_SHARE_WEEKLY = "shareWeekly";
    private static final String EXT_LAST_SHARE = "lastShare";
    private static final String EXT_LAST_WEEKLY_SHARE = "lastWeeklyShare";

    /**
     * True while theme is empty or a plain name; once initExtraData runs theme starts with "{" and
     * this stays false.
     */
    private boolean missingExtraData() {
        return (StrUtil.isEmpty(theme) || !theme.startsWith("{"));
    }

    /**
     * Builds the first map, keeping a plain theme name as the theme entry; it is reached only when
     * no JSON exists, so no other settings are lost.
     */
    private void initExtraData() {
        Map<String,String> extMap = new HashMap<String,String>();
        extMap.put(EXT_THEME,StrUtil.isEmpty(theme) ? Const.DEFAULT_THEME : theme);
        extMap.put(EXT_VIBRATE_ID,Const.DEFAULT_VIBRATE_ID);
        saveExtraData(extMap);
    }

    /**
     * theme is the single source of truth: the map is serialized into it and the cache is dropped,
     * so the next load reparses the string just written.
     */
    private void saveExtraData(Map<String,String> extMap) {
        theme = JsonUtil.toJson(extMap);
        extraData = null;
    }

    /**
     * Returns the cached map if present, else parses theme. Text that starts with "{" but fails to
     * parse yields an empty map, which replaces that text only once a setter or
     * normalizeExtraDataDefaults saves it.
     */
    private Map<String,String> loadExtraData() {
        if (extraData != null) return extraData;
        if (missingExtraData()) initExtraData();
        try {
            extraData = (Map<String,String>) JsonUtil.fromJson(theme, JsonUtil.mapType(HashMap.class,String.class,String.class));
        } catch (Exception ex) {
            extraData = new HashMap<String, String>();
        }
        return extraData;
    }

    /**
     * Saves only when the theme or vibrate entry was missing or empty, so a complete map is not
     * re-serialized.
     */
    private void normalizeExtraDataDefaults() {
        boolean modified = false;
        Map<String,String> extMap = loadExtraData();
        if (StrUtil.isEmpty(extMap.get(EXT_THEME))) {extMap.put(EXT_THEME, Const.DEFAULT_THEME);modified = true;}
        if (StrUtil.isEmpty(extMap.get(EXT_VIBRATE_ID))) {extMap.put(EXT_VIBRATE_ID,Const.DEFAULT_VIBRATE_ID);modified = true;}
        if (modified) saveExtraData(extMap);
    }

    /**
     * An empty stored string counts as missing and yields the default.
     */
    private String getExtValue(String key,String defaultValue) {
        String value = loadExtraData().get(key);
        if (!StrUtil.isEmpty(value)) return value;
        return defaultValue;
    }

    /**
     * Every write re-serializes the whole map into theme, so the change shows in that field at
     * once.
     */
    private void setExtValue(String key,String value) {
        Map<String,String> extMap = loadExtraData();
        extMap.put(key, value);
        saveExtraData(extMap);
    }

    public String getTheme() {return getExtValue(EXT_THEME,Const.DEFAULT_THEME);}
    public void setTheme(String theme) {setExtValue(EXT_THEME, theme);}
    public String getVibrateId() {return getExtValue(EXT_VIBRATE_ID,Const.DEFAULT_VIBRATE_ID);}
    public void  setVibrateId(String vibrateId) {
        setExtValue(EXT_VIBRATE_ID,vibrateId);
    }
    /**
     * Booleans are stored as the text "true" or "false" and converted back with StrUtil.toBool.
     */
    public boolean getEncouragement() {
        return StrUtil.toBool(getExtValue(EXT_ENCOURAGEMENT,Const.DEFAULT_ENCOURAGEMENT_STR),true);
    }
    public void setEncouragement(boolean encouragement) {
        setExtValue(EXT_ENCOURAGEMENT,((Boolean) encouragement).toString());
    }
    public String getShareProvider() {
        return getExtValue(EXT_SHARE_PROVIDER,Const.DEFAULT_SHARE_PROVIDER);
    }
    public void setShareProvider(String val) {
        setExtValue(EXT_SHARE_PROVIDER,val);
    }
    public boolean getShareDaily() {
        return StrUtil.toBool(getExtValue(EXT_SHARE_DAILY,Const.DEFAULT_SHARE_STR),true);
    }
    public void setShareDaily(boolean share) {
        setExtValue(EXT_SHARE_DAILY,((Boolean) share).toString());
    }
    public boolean getShareWeekly() {
        return StrUtil.toBool(getExtValue(EXT_SHARE_WEEKLY,Const.DEFAULT_SHARE_STR),true);
    }
    public void setShareWeekly(boolean share) {
        setExtValue(EXT_SHARE_WEEKLY,((Boolean) share).toString());
    }
    /**
     * A missing or unparsable stored time reads as the epoch, new Date(0), which is also what
     * setLastShare stores for null.
     */
    public Date getLastShare() {
        String val = getExtValue(EXT_LAST_SHARE,"");
        if (StrUtil.isEmpty(val)) return new Date(0);
        Date date;
        try {
            date = TextUtil.normalDateTimeFormat().parse(val);
        } catch (Exception ex) {
            date = new Date(0);
        }
        return date;
    }
    public void setLastShare(Date val) {
        if (val == null) val = new Date(0); //time 0
        setExtValue(EXT_LAST_SHARE, TextUtil.normalDateTimeFormat().format(val));
    }
    /**
     * Moves the stored time forward only: with 1000 ms stored, 500 ms leaves it unchanged and 2000
     * ms replaces it. A null argument becomes the epoch and so never replaces anything.
     */
    public void setLastShareMostRecent(Date val) {
        if (val == null) val = new Date(0); //time 0
        Date currentLastShare = getLastShare();
        if (currentLastShare.compareTo(val) < 0) {
            setLastShare(val);
        }
    }
    /**
     * Same epoch fallback as getLastShare.
     */
    public Date getLastWeeklyShare() {
        String val = getExtValue(EXT_LAST_WEEKLY_SHARE,"");
        if (StrUtil.isEmpty(val)) return new Date(0);
        Date date;
        try {
            date = TextUtil.normalDateTimeFormat().parse(val);
        } catch (Exception ex) {
            date = new Date(0);
        }
        return date;
    }
    public void setLastWeeklyShare(Date val) {
        if (val == null) val = new Date(0); //time 0
        setExtValue(EXT_LAST_WEEKLY_SHARE, TextUtil.normalDateTimeFormat().format(val));
    }
    /**
     * Same forward-only rule as setLastShareMostRecent.
     */
    public void setLastWeeklyShareMostRecent(Date val) {
        if (val == null) val = new Date(0); //time 0
        Date currentLastWeeklyShare = getLastWeeklyShare();
        if (currentLastWeeklyShare.compareTo(val) < 0) {
            setLastWeeklyShare(val);
        }
    }

    //serialization
    public static void writeObj(Goal obj,ObjectOutputStream out) throws IOException {
        // Always writes the current version, 1; readObj dispatches on that leading int.
        writeObj1(obj, out);
    }
    public static Goal readObj(ObjectInputStream in) throws IOException,ClassNotFoundException {
        // The version int written first selects the reader; any other value fails with IOException
        // instead of misreading the stream.
        int version = in.readInt();
        switch (version) {
            case 1: return readObj1(in);
            default: throw new IOException("Serialized object with version "+version+" is not supported.");
        }
    }
    /**
     * The order of writes is the stream format, and readObj1 must read the same fields in exactly
     * this order. The raw theme JSON is written, then each extra setting again as a typed value.
     */
    private static void writeObj1(Goal obj,ObjectOutputStream out) throws IOException {
        out.writeInt(1); //version
        out.writeObject(obj.name);
        out.writeObject(obj.state);
        out.writeObject(obj.theme);
        out.writeBoolean(obj.reminder_on);
        out.writeObject(obj.reminder_time);
        TimeBitSet.writeObj(obj.tbs,out);
        out.writeObject(obj.dayInclusion);
        out.writeObject(obj.getTheme());
        out.writeObject(obj.getVibrateId());
        out.writeBoolean(obj.getEncouragement());
        out.writeObject(obj.getShareProvider());
        out.writeBoolean(obj.getShareDaily());
        out.writeBoolean(obj.getShareWeekly());
        out.writeObject(obj.getLastShare());
        out.writeObject(obj.getLastWeeklyShare());
    }
    /**
     * Starts from the no-arg constructor, so tbs comes from the stream and theme begins as the
     * default name. The raw theme is assigned first and the setters that follow overwrite its
     * entries with the typed values.
     */
    private static Goal readObj1(ObjectInputStream in) throws IOException,ClassNotFoundException {
        Goal obj = new Goal();
        obj.name = (String) in.readObject();
        obj.state = (State) in.readObject();
        obj.theme = (String) in.readObject();
        obj.reminder_on = in.readBoolean();
        obj.reminder_time = (String) in.readObject();
        obj.tbs = TimeBitSet.readObj(in);
        obj.dayInclusion = (boolean []) in.readObject();
        obj.setTheme((String) in.readObject());
        obj.setVibrateId((String) in.readObject());
        obj.setEncouragement(in.readBoolean());
        obj.setShareProvider((String) in.readObject());
        obj.setShareDaily(in.readBoolean());
        obj.setShareWeekly(in.readBoolean());
        obj.setLastShare((Date) in.readObject());
        obj.setLastWeeklyShare((Date) in.readObject());
        return obj;
    }

    //json
    public void toJson(JsonGenerator jg) throws IOException {
        // Every value, booleans included, is written as a JSON string; fromJson reads them back
        // with nextTextValue.
        jg.writeStartObject();
        jg.writeStringField("name",name);
        jg.writeStringField("state",state.name());
        jg.writeStringField("theme",getTheme());
        jg.writeStringField("vibrateId",getVibrateId());
        jg.writeStringField("encouragement",((Boolean)getEncouragement()).toString());
        jg.writeStringField("shareProvider",getShareProvider());
        jg.writeStringField("shareDaily",((Boolean)getShareDaily()).toString());
        jg.writeStringField("shareWeekly",((Boolean)getShareWeekly()).toString());
        jg.writeStringField("lastShare",TextUtil.normalDateTimeFormat().format(getLastShare()));
        jg.writeStringField("lastWeeklyShare",TextUtil.normalDateTimeFormat().format(getLastWeeklyShare()));
        jg.writeStringField("reminder_on",((Boolean)reminder_on).toString());
        jg.writeStringField("reminder_time", reminder_time);
        jg.writeFieldName("dayInclusion");
        jg.writeStartArray();
        // All eight slots go out, unused slot 0 first, so fromJson can restore them by position.
        for (boolean b : dayInclusion) {
            jg.writeString(((Boolean) b).toString());
        }
        jg.writeEndArray();
        jg.writeFieldName("timeSet");
        jg.writeStartObject();
            // Needs a begin time, which normalizeDefaults provides.
            long unitInMS = tbs.getUnitInMS();
            long beginTimeMS = tbs.getBeginTime().getTime();
            // Scans one unit at a time from the begin to 15 days past now and lists only set units
            // as formatted times; e.g. a day-unit set starting 60 days back checks about 75 slots.
            long endTimeMS = System.currentTimeMillis() + Const.DAY_MS*15;
            jg.writeStringField("beginTime",TextUtil.normalDateTimeFormat().format(tbs.getBeginTime()));
            jg.writeNumberField("unitInMS",unitInMS);
            jg.writeFieldName("dates");
            jg.writeStartArray();
            for (long ts=beginTimeMS;ts < endTimeMS;ts+=unitInMS) {
                if (!tbs.get(ts)) continue;
                Date date = new Date(ts);
                jg.writeString(TextUtil.normalDateTimeFormat().format(date));
            }
            jg.writeEndArray();
        jg.writeEndObject();
        jg.writeEndObject();
    }

    /**
     * Expects the parser on the object's START_OBJECT and consumes through its END_OBJECT. Fields
     * may come in any order, and a field absent from the input keeps its current value. An unknown
     * state name or an unparsable time propagates as an exception.
     */
    public void fromJson(JsonParser jp) throws Exception {
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String field = jp.getCurrentName();
            if ("name".equals(field)) {
                name = jp.nextTextValue();
            } else if ("state".equals(field)) {
                String strVal = jp.nextTextValue();
                state = State.valueOf(strVal);
            } else if ("theme".equals(field)) {
                String strVal = jp.nextTextValue();
                setTheme(strVal);
            } else if ("vibrateId".equals(field)) {
                String strVal = jp.nextTextValue();
                setVibrateId(strVal);
            } else if ("encouragement".equals(field)) {
                String strVal = jp.nextTextValue();
                // Boolean.valueOf gives false for anything but "true" in any case, null included.
                setEncouragement(Boolean.valueOf(strVal));
            } else if ("shareProvider".equals(field)) {
                String strVal = jp.nextTextValue();
                setShareProvider(strVal);
            } else if ("shareDaily".equals(field)) {
                String strVal = jp.nextTextValue();
                setShareDaily(Boolean.valueOf(strVal));
            } else if ("shareWeekly".equals(field)) {
                String strVal = jp.nextTextValue();
                setShareWeekly(Boolean.valueOf(strVal));
            } else if ("lastShare".equals(field)) {
                String strVal = jp.nextTextValue();
                Date date = TextUtil.normalDateTimeFormat().parse(strVal);
                setLastShare(date);
            } else if ("lastWeeklyShare".equals(field)) {
                String strVal = jp.nextTextValue();
                Date date = TextUtil.normalDateTimeFormat().parse(strVal);
                setLastWeeklyShare(date);
            } else if ("reminder_on".equals(field)) {
                String strVal = jp.nextTextValue();
                reminder_on = Boolean.valueOf(strVal);
            } else if ("reminder_time".equals(field)) {
                String strVal = jp.nextTextValue();
                reminder_time = strVal;
            } else if ("dayInclusion".equals(field)) {
                // Steps onto START_ARRAY so the loop reads the elements.
                jp.nextToken();
                int index = 0;
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    String strVal = jp.getText();
                    boolean b = Boolean.valueOf(strVal);
                    // Elements past the eighth are read and dropped; a shorter array leaves later
                    // slots unchanged.
                    if (index >= 8) continue;
                    dayInclusion[index++] = b; //assign values in order
                }
            }  else if ("timeSet".equals(field)) {
                // Replaces the whole set; the unit defaults to a day in case unitInMS is absent,
                // and nextLongValue falls back to the same day length when the value is not an
                // integer.
                tbs = new TimeBitSet();
                tbs.setUnitInMS(Const.DAY_MS); //assume day unit
                jp.nextToken();
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String field2 = jp.getCurrentName();
                    if ("beginTime".equals(field2)) {
                        String strVal = jp.nextTextValue();
                        Date beginTime = TextUtil.normalDateTimeFormat().parse(strVal);
                        tbs.setBeginTime(beginTime);
                    } else if ("unitInMS".equals(field2)) {
                        long unitInMS = jp.nextLongValue(Const.DAY_MS);
                        tbs.setUnitInMS(unitInMS);
                    } else if ("dates".equals(field2)) {
                        jp.nextToken();
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            String dateStr = jp.getText();
                            Date date = TextUtil.normalDateTimeFormat().parse(dateStr);
                            // Each listed time sets its unit's bit; toJson writes beginTime before
                            // dates.
                            tbs.set(date);
                        }
                    }
                }
            }
        }
    }
}
