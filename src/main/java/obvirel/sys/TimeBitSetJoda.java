package obvirel.sys;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Reads and writes a day-unit TimeBitSet by whole local days (default time zone): any time within a
 * day stands for that day, whatever its length across a daylight-saving change. Day n is the n-th
 * local day after the begin time's day.
 */
public class TimeBitSetJoda
{
  private static int dayIndex(TimeBitSet tbs, Date time)
  {
    return Days.daysBetween(new LocalDate(tbs.getBeginTime().getTime()), new LocalDate(time.getTime())).getDays();
  }

  /**
   * True for a time in a day before the begin time's day.
   */
  public static boolean earlierThanStart(TimeBitSet tbs, Date time)
  {
    return dayIndex(tbs, time) < 0;
  }

  /**
   * True for a time after the begin time.
   */
  public static boolean laterThanStart(TimeBitSet tbs, DateTime time)
  {
    return time.isAfter(tbs.getBeginTime().getTime());
  }

  /**
   * False for a day before the begin time's day or past the stored bits.
   */
  public static boolean get(TimeBitSet tbs, Date time)
  {
    return tbs.getBit(dayIndex(tbs, time));
  }

  /**
   * set, clear and flip throw IllegalArgumentException for a day before the begin time's day.
   */
  public static void set(TimeBitSet tbs, Date time)
  {
    tbs.setBit(checkedDayIndex(tbs, time), true);
  }

  public static void clear(TimeBitSet tbs, Date time)
  {
    tbs.setBit(checkedDayIndex(tbs, time), false);
  }

  public static void flip(TimeBitSet tbs, Date time)
  {
    int index = checkedDayIndex(tbs, time);
    tbs.setBit(index, !tbs.getBit(index));
  }

  private static int checkedDayIndex(TimeBitSet tbs, Date time)
  {
    int index = dayIndex(tbs, time);
    if (index < 0)
      throw new IllegalArgumentException(time + " is before the day of the begin time " + tbs.getBeginTime());
    return index;
  }

  /**
   * A new set with tbs's unit that begins at begin and holds tbs's bits of the days from begin's
   * day to end's day.
   */
  public static TimeBitSet cloneDayRegion(TimeBitSet tbs, Date begin, Date end)
  {
    TimeBitSet region = new TimeBitSet(new Date(begin.getTime()));
    region.setUnitInMS(tbs.getUnitInMS());
    LocalDate endDay = new LocalDate(end.getTime());
    int index = 0;
    for (LocalDate day = new LocalDate(begin.getTime()); !day.isAfter(endDay); day = day.plusDays(1), index++)
    {
      if (get(tbs, day.toDateTimeAtStartOfDay().toDate()))
        region.setBit(index, true);
    }
    return region;
  }
}
