package obvirel.data;

import java.io.Serializable;

/**
 * A double value held within [min, max]. Its mean is the middle of the range; the default range is
 * unbounded with mean 0.
 */
public class RangeDouble implements Serializable
{
   static final long serialVersionUID = 1L;

   private double value;
   private double min;
   private double max;

   public RangeDouble()
   {
      this(0, -Double.MAX_VALUE, Double.MAX_VALUE);
   }

   /**
    * value is clamped into [min, max].
    */
   public RangeDouble(double value, double min, double max)
   {
      this.min = min;
      this.max = max;
      set(value);
   }

   public void copy(RangeDouble b)
   {
      value = b.value;
      min = b.min;
      max = b.max;
   }

   public double get()
   {
      return value;
   }

   /**
    * Clamps value into [min, max].
    */
   public void set(double value)
   {
      this.value = Math.max(min, Math.min(max, value));
   }

   public double getMin()
   {
      return min;
   }

   public double getMax()
   {
      return max;
   }

   /**
    * True when the value lies within offset of min or of max.
    */
   public boolean withinEdge(double offset)
   {
      return value <= min + offset || value >= max - offset;
   }

   /**
    * Adds delta to the value, clamped into the range.
    */
   public void update(double delta)
   {
      set(value + delta);
   }

   /**
    * Sets the value to the middle of the range.
    */
   public void revertToMean()
   {
      set(min / 2 + max / 2);
   }
}
