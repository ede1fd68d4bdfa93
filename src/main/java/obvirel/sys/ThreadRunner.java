package obvirel.sys;

import java.io.IOException;
import java.io.InterruptedIOException;

public abstract class ThreadRunner extends Thread
{
    private boolean running = false;
    /**
     * Starts true, so isShutdown() reports true before startup().
     */
    private volatile boolean shutdown = true;

    public ThreadRunner startup()
    {
      // The check and set happen under one lock, so repeated or concurrent calls start the thread
      // once. A Thread starts only once, so startup() after shutdown() throws
      // IllegalThreadStateException.
      synchronized (this)
      {
        if (running) // already running
            return this;
        else
        {
          this.running = true;
          this.shutdown = false;
        }
      }
      super.start();
      return this;
    }

    /**
     * Remember non-blocking functions return ASAP, while blocking functions
     * throw InterruptedException.  Under the Thread.interrupt() mechanism,
     * the interrupt() function of thread is called, therefore, it causes
     * blocking thread functions to exit properly through InterruptedException.
     * For non-blocking thread functions (such as thread's run()), it needs to
     * decide, after each loop iteration, to exit cleanly.  Do this check with
     * the isShutdown() function.
     *
     * @param waitTimeMS Wait time to exit thread.
     * @return This pointer.
     */
    public ThreadRunner shutdown (long waitTimeMS)
    {
      synchronized(this)
      {
        // A second call returns at once, as does a call made before startup().
        if (isShutdown()) // already shutting down
          return (this);
        else
          this.shutdown = true;
      }

      // Once shutdown is set to true (through synchronized block), the thread's
      // run() function should, if possible, watch this flag and quit ASAP.

      super.interrupt(); // if the thread run() is blocked at I/O, exception handlers will detect interruption and exits ASAP.
      // Runs on the caller's thread after interrupt(), for blocking calls that interrupt() does
      // not end.
      onShutdown(); // let subclass cleans up its own I/O (typical console I/O to exit run())

      // join(0) waits without limit. An interrupt of the caller while waiting is swallowed.
      try { super.join(waitTimeMS); } catch (Throwable e) { }

      // mark that the thread is no longer running
      synchronized (this)
      {
        // Cleared even if the thread did not end within the wait.
        this.running = false;
      }

      return this;
    }
    public boolean isShutdown() { return (this.shutdown); }

    protected void onShutdown() { }

    static public void main (String[] args)
    {
      // Test non-blocking thread that terminates on shutdown flag
      ThreadRunner tr1 = new ThreadRunner()
      {
        public void run ()
        {
          System.out.println ("run() enters");
          while (!isShutdown())
          {
            try { Thread.sleep(200); } catch (InterruptedException e)
            {
              System.out.println ("Interrupted.  Check isShutdown.");
              // Restores the interrupt flag. shutdown is already true when interrupt() is sent, so
              // the loop ends at its next check.
              Thread.currentThread().interrupt();
            }
          }
          System.out.println ("run() exits");
        } // run()
      };

      tr1.startup();

      try { Thread.sleep(2000); } catch (Exception e) { }

      tr1.shutdown(0);

      // Runs a thread once and it exits.
      new ThreadRunner()
      {
        public void run()
        {
          System.out.println("Run once in a thread");
        }
      }.startup();

      // Test blocking thread to emulate blocking I/O
      ThreadRunner tr2 = new ThreadRunner()
      {
        public void run ()
        {
          System.out.println ("run() enters");
          while (!isShutdown())
          {
            // A read from System.in may not end on interrupt(); onShutdown() closes the stream to
            // unblock it.
            try { System.in.read(); } // throws InterruptedIOException
            catch (InterruptedIOException e)
            {
              System.out.println ("Interrupted Blocking IO.  Check isShutdown.");
              Thread.currentThread().interrupt();
            }
            catch (IOException e)
            {
              System.out.println (e);
            }
          }
          System.out.println ("run() exits");
        } // run()

        protected void onShutdown ()
        {
          System.out.println ("onShutdown()");
          try { System.in.close(); } catch (Exception e) { System.out.println (e); }
        }

      };

      tr2.startup();

      try { Thread.sleep(2000); } catch (Exception e) { }

      tr2.shutdown(0);
    } // main()
}
