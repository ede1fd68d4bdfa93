/*
 * Wraps an ExecutorService so that at most capacity submitted tasks are queued or running at once;
 * execute blocks the caller on a semaphore until a permit frees up.
 */
package obvirel.sys;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

public class BlockingExecutor
{
  private final ExecutorService executor;
  private final Semaphore semaphore;

  public BlockingExecutor (ExecutorService executor, final int capacity)
  {
    this.executor = executor;
    this.semaphore = new Semaphore (capacity);
  }

  public void execute (final Runnable task)
          throws InterruptedException, RejectedExecutionException
  {
    this.semaphore.acquire();
    // If the executor is shut down, the task is not submitted; the permit is given back and the
    // call returns without running it.
    if (!executor.isShutdown() && !executor.isTerminated())
    {
      try
      {
        executor.execute(new Runnable()
        {
          public void run()
          {
            try
            {
              task.run();
            }
            finally
            {
              // Returning the permit in finally keeps the count right even when the task throws.
              semaphore.release();
            }
          }
        });
      }
      catch (final RejectedExecutionException e)
      {
        semaphore.release();
        throw e;
      }
    }
    else
        semaphore.release();
  } // execute()

  public Executor getExecutor() { return this.executor; }
}
