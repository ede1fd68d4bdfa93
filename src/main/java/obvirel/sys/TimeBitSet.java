package obvirel.sys;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;

/**
 * One bit per time unit counted from a begin time: bit n covers [begin + n*unit, begin + (n+1)*unit).
 * The unit is one day unless set otherwise.
 */
public class TimeBitSet implements Serializable
{
  static final long serialVersionUID = 1L;

  private long unitInMS = 86400000L;
  private Date beginTime;
  private BitSet timeBits = new BitSet();

  public TimeBitSet()
  {
  }

  public TimeBitSet(Date beginTime)
  {
    this.beginTime = beginTime;
  }

  public void copyFrom(TimeBitSet b)
  {
    unitInMS = b.unitInMS;
    beginTime = (b.beginTime != null) ? new Date(b.beginTime.getTime()) : null;
    timeBits = (b.timeBits != null) ? (BitSet) b.timeBits.clone() : null;
  }

  /**
   * False when the bit storage is missing, as in a stored form that lacks it.
   */
  public boolean hasTimeBits()
  {
    return timeBits != null;
  }

  public long getUnitInMS()
  {
    return unitInMS;
  }

  public void setUnitInMS(long unitInMS)
  {
    this.unitInMS = unitInMS;
  }

  public Date getBeginTime()
  {
    return beginTime;
  }

  public void setBeginTime(Date beginTime)
  {
    this.beginTime = beginTime;
  }

  /**
   * The number of units the bits cover, up to the last set one.
   */
  public int getLogicalSize()
  {
    return timeBits.length();
  }

  /**
   * Clears every bit; the begin time stays.
   */
  public void clear()
  {
    timeBits.clear();
  }

  /**
   * The bit of the unit holding ms; false before the begin time or past the stored bits.
   */
  public boolean get(long ms)
  {
    int index = indexOf(ms);
    return index >= 0 && timeBits.get(index);
  }

  /**
   * Sets the bit of the unit holding date, growing the bits as needed. A set without a begin time
   * begins at date. Throws IllegalArgumentException for a date before the begin time.
   */
  public void set(Date date)
  {
    if (beginTime == null)
      beginTime = new Date(date.getTime());
    int index = indexOf(date.getTime());
    if (index < 0)
      throw new IllegalArgumentException(date + " is before the begin time " + beginTime);
    timeBits.set(index);
  }

  private int indexOf(long ms)
  {
    if (beginTime == null || ms < beginTime.getTime())
      return -1;
    return (int) ((ms - beginTime.getTime()) / unitInMS);
  }

  // Bit access by unit index, for TimeBitSetJoda.
  boolean getBit(int index)
  {
    return index >= 0 && timeBits.get(index);
  }

  void setBit(int index, boolean value)
  {
    timeBits.set(index, value);
  }

  public static void writeObj(TimeBitSet obj, ObjectOutputStream out) throws IOException
  {
    writeObj1(obj, out);
  }

  /**
   * Every stream starts with an int version; only version 1 is readable.
   */
  public static TimeBitSet readObj(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    int version = in.readInt();
    switch (version)
    {
      case 1: return readObj1(in);
      default: throw new IOException("Serialized object with version " + version + " is not supported.");
    }
  }

  // The field order must match readObj1 exactly.
  private static void writeObj1(TimeBitSet obj, ObjectOutputStream out) throws IOException
  {
    out.writeInt(1); //version
    out.writeLong(obj.unitInMS);
    out.writeObject(obj.beginTime);
    out.writeObject(obj.timeBits != null ? obj.timeBits.toByteArray() : null);
  }

  private static TimeBitSet readObj1(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    TimeBitSet obj = new TimeBitSet();
    obj.unitInMS = in.readLong();
    obj.beginTime = (Date) in.readObject();
    byte[] bytes = (byte[]) in.readObject();
    obj.timeBits = (bytes != null) ? BitSet.valueOf(bytes) : null;
    return obj;
  }
}
