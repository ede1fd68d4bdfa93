package obvirel.str;

public class ArrayUtil
{
  /**
   * Compares len bytes of a from aOffset with b from bOffset. A range past either end is unequal.
   */
  public static boolean equalBytes(byte[] a, int aOffset, byte[] b, int bOffset, int len)
  {
    if (a == null || b == null || aOffset + len > a.length || bOffset + len > b.length)
      return false;
    for (int i = 0; i < len; i++)
    {
      if (a[aOffset + i] != b[bOffset + i])
        return false;
    }
    return true;
  }

  /**
   * Two nulls are equal; a null and an array are not.
   */
  public static boolean equalBytes(byte[] a, byte[] b)
  {
    if (a == null || b == null)
      return a == b;
    return a.length == b.length && equalBytes(a, 0, b, 0, a.length);
  }
}
