package obvirel.data;

/**
   The Debounce pattern is a common method used in computer games to check
   keys that are held down. It uses the principle that if a key
   is held down for a fixed time duration then an action can legitimately
   be performed. The classes therefore sets a timer and test the timer
   each time the key is pressed.
   
   <p>It is also possible to quantise the timing to a given time interval such
   as 10ms. This is useful if to ensure that the shortest action time is 
   predictable regardless of how long the key is held down.
*/
public class Debounce<T>
{
   // The application time duration in ms for the key to be held down.
   private long waitMS;
   // The quantization interval. If time intervals are involved then
   // the start time and key waits are forced to run on a time interval that
   // matches mod 0, intervalMS, 2*interval etc.
   private long intervalMS;
   // The time that the key hold down wait was initiated.
   private long startTimeMS;
   // The next quantized time that the key will be processed.
   private long nextTimeMS;
   // Optional callback context.
   public T ctx;

   /**
      Constructor method.
      @param waitMS the time duration to established when the key has been
       held down. Once the key hold down event is fired, the method routine 
       arms itself for the next event by resetting the start time to
       the first whole wait interval after the current start time.
   */
   public Debounce(long waitMS)
   {
      this(waitMS, waitMS, null);
   }
   
   /**
      Constructor method.
      @param waitMS the time duration to established when the key has been
       held down. The wait time is also used as the rounding interval.
      @param ctx callback context.
   */
   public Debounce(long waitMS, T ctx)
   {
      this(waitMS, waitMS, ctx);
   }

   /**
      Constructor method.
      @param waitMS the time duration to established when the key has been
       held down. Once the key hold down event is fired, the method routine 
       arms itself for the next event by resetting the start time to
       the current time. As a result the next interval will be
       at least the wait time away.
      @param roundingIntervalMS the time interval which each wait should conform to. 
       Normally this is the same as the wait time if the routine is to fire
       regularly at its maximum rate. It is possible however to have any
       wait time but have back to back fires possible.
   */
   public Debounce(long waitMS, long roundingIntervalMS)
   {
      this(waitMS, roundingIntervalMS, null);
   }
   
   /**
      Constructor method.
      @param waitMS the time duration to established when the key has been
       held down. Once the key hold down event is fired, the method routine 
       arms itself for the next event by resetting the start time to
       the current time. As a result the next interval will be
       at least the wait time away.
      @param roundingIntervalMS the time interval which each wait should conform to. 
       Normally this is the same as the wait time if the routine is to fire
       regularly at its maximum rate. It is possible however to have any
       wait time but have back to back fires possible.
      @param ctx callback context.
   */
   public Debounce(long waitMS, long roundingIntervalMS, T ctx)
   {
      this.waitMS = waitMS;
      this.intervalMS = roundingIntervalMS;
      this.ctx = ctx;
      // Capped at the wait. With waitMS 0 the interval becomes 0 and check fires on every call.
      if (intervalMS > this.waitMS)
         intervalMS = this.waitMS;
      
      // Arm the first check.
      startTimeMS = System.currentTimeMillis();

      // If time is being rounded then truncate the current time
      // to the nearest rounded interval.
      if (intervalMS > 0)
         startTimeMS = (startTimeMS / intervalMS) * intervalMS;
      // Example: wait 100, interval 100, clock at 1234 gives start 1200 and first fire at 1300. So
      // the first wait can be shorter than waitMS.
      nextTimeMS = startTimeMS + waitMS;
   }

   /**
      Check if the next wait period has arrived.
      @return true if the wait period has transpired. If true is returned
         then the start of the next wait is advanced to the start of the
         next time interval based on the rounding time.
   */
   public boolean check()
   {
      long currentTime = System.currentTimeMillis();
      boolean fire;

      if (currentTime < nextTimeMS)
         fire = false;
      else
      {
         if (intervalMS > 0)
         {
            // Jumping to the rounded current time drops missed intervals, so a late check fires
            // once rather than catching up. Example: start 1200, wait 100, check at 1550 sets
            // start 1500 and next fire 1600.
            long roundedTime = (currentTime / intervalMS) * intervalMS;
            // Stepping by one interval keeps the start moving forward when rounding alone would
            // not advance it.
            if (roundedTime <= startTimeMS)
               startTimeMS += intervalMS;
            else
               startTimeMS = roundedTime;
         }
         else
         {
            // Without rounding, the next wait is measured from the actual fire time.
            startTimeMS = currentTime;
         }
         
         nextTimeMS = startTimeMS + waitMS;
         fire = true;
      }

      return fire;
   }
}
