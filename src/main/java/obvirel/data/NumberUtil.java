package obvirel.data;

/**
   A class for conveniently converting between primitive and object
   number types. Java does not automaticly convert between the two but
   many functions in Java use the primitive versions only.
*/
public class NumberUtil
{
   /**
      Convert an object number to a primitive number.
      @param values the object number array to convert.
        @return the primitive number array.
   */
   static public int[] toPrimitive(Integer[] values)
   {
      int[] retValues = new int[values.length];
      int i = 0;
      // Unboxing a null element throws NullPointerException. An empty array gives an empty array.
      for (Integer v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert an object number to a primitive number.
      @param values the object number array to convert.
        @return the primitive number array.
   */
   static public long[] toPrimitive(Long[] values)
   {
      long[] retValues = new long[values.length];
      int i = 0;
      // A null element throws NullPointerException.
      for (Long v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert an object number to a primitive number.
      @param values the object number array to convert.
        @return the primitive number array.
   */
   static public float[] toPrimitive(Float[] values)
   {
      float[] retValues = new float[values.length];
      int i = 0;
      // A null element throws NullPointerException.
      for (Float v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert an object number to a primitive number.
      @param values the object number array to convert.
        @return the primitive number array.
   */
   static public double[] toPrimitive(Double[] values)
   {
      double[] retValues = new double[values.length];
      int i = 0;
      // A null element throws NullPointerException.
      for (Double v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert an object number to a primitive number.
      @param values the object number array to convert.
        @return the primitive number array.
   */
   static public boolean[] toPrimitive(Boolean[] values)
   {
      boolean[] retValues = new boolean[values.length];
      int i = 0;
      // A null element throws NullPointerException.
      for (Boolean v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert a primitive number to an object number.
      @param values the primitive number array to convert.
        @return the object number array.
   */
   static public Integer[] fromPrimitive(int[] values)
   {
      Integer[] retValues = new Integer[values.length];
      int i = 0;
      // Autoboxing goes through Integer.valueOf, so small values may share cached objects.
      for (int v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert a primitive number to an object number.
      @param values the primitive number array to convert.
        @return the object number array.
   */
   static public Long[] fromPrimitive(long[] values)
   {
      Long[] retValues = new Long[values.length];
      int i = 0;
      // Long.valueOf also caches small values, so equal elements may be the same object.
      for (long v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert a primitive number to an object number.
      @param values the primitive number array to convert.
        @return the object number array.
   */
   static public Float[] fromPrimitive(float[] values)
   {
      Float[] retValues = new Float[values.length];
      int i = 0;
      // Each element is boxed separately; NaN and -0.0 are kept as they are.
      for (float v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert a primitive number to an object number.
      @param values the primitive number array to convert.
        @return the object number array.
   */
   static public Double[] fromPrimitive(double[] values)
   {
      Double[] retValues = new Double[values.length];
      int i = 0;
      // Each element is boxed separately; NaN and -0.0 are kept as they are.
      for (double v: values)
         retValues[i++] = v;
      return retValues;
   }

   /**
      Convert a primitive number to an object number.
      @param values the primitive number array to convert.
        @return the object number array.
   */
   static public Boolean[] fromPrimitive(boolean[] values)
   {
      Boolean[] retValues = new Boolean[values.length];
      int i = 0;
      // Boxing yields the shared Boolean.TRUE and Boolean.FALSE objects.
      for (boolean v: values)
         retValues[i++] = v;
      return retValues;
   }
}
