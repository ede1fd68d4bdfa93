/*
 * Measures wall-clock milliseconds between start and stop and turns an item count into rates per
 * millisecond, second or minute. start sets the end equal to the start, so elapsed reads 0 until
 * stop is called. The setters return this so calls can be chained.
 */
package obvirel.sys;

import java.io.PrintStream;

public class PerfTimer
{
  private long startTime;
  private long endTime;

  public PerfTimer() { start(); }

  public PerfTimer start()
  {
    this.startTime = System.currentTimeMillis();
    this.endTime = this.startTime;
    return this;
  }

  public PerfTimer stop()
  {
    this.endTime = System.currentTimeMillis();
    return this;
  }

  public long getElapsed()
  {
    return this.endTime - this.startTime;
  }

  // elapsed time, at least 1 so it can be used as a divisor
  public long getElapsed1()
  {
    long elapsed = getElapsed();
    if (elapsed == 0) elapsed = 1;
    return elapsed;
  }

  public long getPerMSec (long items)
  {
    // The long forms use integer division: 5 items over 2 ms gives 2.
    return (items/getElapsed1());
  }

  public double getPerMSec (double items)
  {
    return (items/getElapsed1());
  }

  public long getPerSec (long items)
  {
    // Multiplying before dividing keeps precision: 500 items in 250 ms gives 500000/250 = 2000 per
    // second.
    return (items*1000)/getElapsed1();
  }

  public double getPerSec (double items)
  {
    return (items*1000)/getElapsed1();
  }

  public double getPerMinute (double items)
  {
    return (items*1000*60)/getElapsed1();
  }

  public long getPerMinute (long items)
  {
    return (items*1000*60)/getElapsed1();
  }

  public String dump()
  {
    return "start: " + this.startTime + " end: " + this.endTime + " elapsed: " + getElapsed();
  }

  public String dump (long items)
  {
    return "start: " + this.startTime + " end: " + this.endTime + " elapsed: " + getElapsed()+ " n/sec: " + getPerSec(items);
  }

  public PrintStream dump (PrintStream ps)
  {
    ps.print (dump());
    return ps;
  }

  public PrintStream dump (PrintStream ps, long items)
  {
    ps.print (dump(items));
    return ps;
  }

}
