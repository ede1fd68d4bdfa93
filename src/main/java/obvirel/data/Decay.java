/*
 * Produces a sequence of numbers, one per step, starting from an initial value and moving it down
 * or up by an amount that stays fixed or doubles after each step. step returns the value held
 * before the change. reset restores the starting value and amount so the same sequence can be
 * produced again.
 */
package obvirel.data;

public class Decay
{
   public enum Method
   {
      LINEAR, LINEAR_INC, LINEAR_DOUBLE, LINEAR_DOUBLE_INC
   }
   private double initValue;
   private double initAmount;
   private double value;
   private double amount;
   private Method method = Method.LINEAR;

   public Decay(double value, double amount, Method method)
   {
      this.initValue = value;
      this.initAmount = amount;
      this.method = method;
      reset();
   }

   public Decay(double value, double amount)
   {
      this(value, amount, Method.LINEAR);
   }

   public Decay reset()
   {
      this.value = this.initValue;
      this.amount = this.initAmount;
      return this;
   }

   public double step()
   {
      double currValue = this.value;
      switch (method)
      {
         case LINEAR:
            this.value -= amount;
            break;
         case LINEAR_INC:
            this.value += amount;
            break;
         case LINEAR_DOUBLE:
            this.value -= amount;
            // Example: value 10 and amount 1 give 10, 9, 7, 3, then -5.
            this.amount *= 2;
            break;
         case LINEAR_DOUBLE_INC:
            this.value += amount;
            this.amount *= 2;
            break;
         default:
            break;
      }
      return currValue;
   }

   public int i()
   {
      // The cast truncates toward zero, so a step value of 2.9 returns 2 and -2.9 returns -2.
      return (int)step();
   }

   public long l()
   {
      return (long)step();
   }

   public float f()
   {
      return (float)step();
   }

   public double d()
   {
      return step();
   }
}
