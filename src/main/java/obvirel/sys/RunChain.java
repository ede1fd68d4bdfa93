/*
 * Runs a list of Runnables in the order they were added, then the optional lastCall, as one
 * Runnable. A RuntimeException from any step goes to the exception handler, or is dropped when
 * none is set, and the following steps still run.
 */
package obvirel.sys;

import java.util.ArrayList;
import java.util.List;

public class RunChain implements Runnable
{
  public interface ExceptionHandler
  {
    void handle (RuntimeException e);
  }

  private ExceptionHandler exceptionHandler;
  private Runnable lastCall;
  private List<Runnable> chain;

  public RunChain()
  {
    this.chain = new ArrayList<Runnable>();
  }

  public RunChain(Runnable ... runnables)
  {
    this.chain = new ArrayList<Runnable>();
    for (Runnable r : runnables)
      this.chain.add(r);
  }

  public RunChain add (Runnable r)
  {
    this.chain.add(r);
    return this;
  }

  public Runnable getLastCall() { return lastCall; }
  public RunChain setLastCall (Runnable value)
  {
    this.lastCall = value;
    return this;
  }

  public ExceptionHandler getExceptionHandler() { return exceptionHandler; }
  public RunChain setExceptionHandler (ExceptionHandler value)
  {
    this.exceptionHandler = value;
    return this;
  }

  public int getCount()
  {
    int size = this.chain.size();
    // lastCall counts as one more step when it is set.
    return ((lastCall == null) ? 0 : 1) + size;
  }

  public void run()
  {
    for (Runnable r : this.chain)
    {
      try
      {
        r.run();
      }
      catch (RuntimeException e)
      {
        if (exceptionHandler != null)
          exceptionHandler.handle(e);
      }
    }

    // lastCall runs after every chain step, even if some of them threw.
    if (lastCall != null)
    {
      try
      {
        lastCall.run();
      }
      catch (RuntimeException e)
      {
        if (exceptionHandler != null)
          exceptionHandler.handle(e);
      }
    }
  } // run()
}
