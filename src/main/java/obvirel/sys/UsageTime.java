package obvirel.sys;

import java.io.Serializable;

/**
 * Ring of per-interval usage totals. An interval starting at S lands in slot (S / intervalTimeMS)
 * % intervals. slotTime holds the interval start last written to each slot, so a total left over
 * from an interval one full ring earlier is never read as current.
 */
public class UsageTime implements Serializable
{
    private long[]  usageSlot;
    private long[]  slotTime;  // epoch time slot currently occupying
    private int     intervals; 
    private long    intervalTimeMS;
  
    private int   computingUnits = 1;

    // @intervals: number of measurement
    // @intervalTimeMS: how many millisecond in each measurement
    // @computingUnits: how many execution units can be simultaneously used
    public UsageTime(int intervals, long intervalTimeMS, int computingUnits)  // eg. 180,1000,?
    {
      this.intervals = intervals;
      this.intervalTimeMS = intervalTimeMS;
      // A zero or negative unit count keeps the default of 1, so the divisor in getLoad is never
      // made zero by this argument.
      if (computingUnits > 0)
      {
        this.computingUnits = computingUnits;
      }
      usageSlot = new long[intervals];
      slotTime = new long[intervals];
    }

    // add to the total observed time.   We will break out of the usageTime into 
    // multiple slot of intervalTimeMS millisecond.  Only if the present intervalTime
    // is completed and no new update contributes to the intervalTime, we can say
    // the intervalTime is no longer "accumulatable"
    public void update(long usageBeginTime,
                       long usageEndTime)    // epoch time in ms
    {
      if (usageBeginTime > usageEndTime)
      {
        throw new IllegalArgumentException();
      }

      // Rounds down to the start of the interval holding usageBeginTime. With intervalTimeMS 1000,
      // a begin of 2500 gives 2000 and an exclusive end of 3000.
      long intervalBeginMS = (usageBeginTime / intervalTimeMS) * intervalTimeMS;
      long intervalEndMS = intervalBeginMS + intervalTimeMS;   // exclusive
      // Usage 2500..3200 with 1000 ms intervals adds 500 to interval 2000 and 200 to interval
      // 3000. A usage ending exactly on an interval start still visits that interval, adds 0 and
      // claims its slot.
      while (intervalBeginMS <= usageEndTime)
      {
        long beginDiscount = usageBeginTime - intervalBeginMS; 
        long endDiscount = intervalEndMS - usageEndTime;    
        long currentIntervalAmount = intervalTimeMS;
        if (beginDiscount > 0)
        {
          currentIntervalAmount -= beginDiscount;
        }
        if (endDiscount > 0)   // discount in case the usage ends before the end of the slot
        {
          currentIntervalAmount -= endDiscount;
        }

        // this usage number is valid only for  intervalBeginMS..intervalEndMS, exclusive
        int intervalIndex = (int) ((intervalBeginMS / intervalTimeMS) % intervals);
        // The slot still holds an older interval that maps to the same index, so its total must be
        // dropped before adding.
        if (slotTime[intervalIndex] != intervalBeginMS)
        {
          // the epoch time no longer valid.. perhaps we have wrap over 
          // reinitialize
          usageSlot[intervalIndex] = 0;
        }
        usageSlot[intervalIndex] += currentIntervalAmount;
        slotTime[intervalIndex] = intervalBeginMS; // remember the slot time
        intervalBeginMS += intervalTimeMS;
        intervalEndMS += intervalTimeMS;
      }      
    }

    public int getIntervals()
    {
      return intervals;
    }

    public long getIntervalTimeMS()
    {
      return intervalTimeMS;
    }

    /**
     * Returns the internal array itself, so the caller sees later updates and can change the
     * stored totals.
     */
    public long[] getUsageSlots()
    {
      return usageSlot;
    }

    // beginTimeMS: e.g. 10:10:10.000
    public int getLoad(long beginTimeMS)  // how many percentage of intervalSec is used up
    {
      long intervalBeginMS = (beginTimeMS/intervalTimeMS) * intervalTimeMS; 
      int intervalIndex = (int) ((intervalBeginMS / intervalTimeMS) % intervals);
      // The slot was never written for this interval or has since been reused, so no usage counts.
      // Times older than the ring's span read as 0.
      if (slotTime[intervalIndex] != intervalBeginMS)
      {
        return 0;
      }
      else
      {
        long totalTimeInInterval = intervalTimeMS * computingUnits;
        // Example: 1500 ms of usage in a 1000 ms interval with 2 units gives 150000 / 2000 = 75.
        // Overlapping usages beyond the unit count can push this above 100.
        return (int) ((usageSlot[intervalIndex] * 100) / totalTimeInInterval);
      }
    }

    // loads of the interval at beginTimeMS and the previous intervals, newest first
    public int[] getLoads(long beginTimeMS, int previousIntervals)  // how many percentage of intervalSec is used up
    {
      int[] loads = new int[previousIntervals];
      // Index 0 is the interval containing beginTimeMS. Each later index is one interval earlier.
      for (int i = 0; i < previousIntervals; i++)
      {
        loads[i] = getLoad(beginTimeMS);
        beginTimeMS -= intervalTimeMS;
      }
      return loads;
    }

    // display in string format
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("intervals: " + intervals + " intervalTimeMS: " + intervalTimeMS + "\n");
      for (int i = 0; i < intervals; i++)
      {
        sb.append("  usage[").append(i).append("]: ").append(usageSlot[i]).append("\n");
      }
      return sb.toString();
    }
}
