package obvirel.str;

import java.math.BigInteger;
import java.util.UUID;

/**
 * Non-negative integers written in the base of an alphabet: its first character is digit 0, its
 * second digit 1 and so on, most significant digit first.
 */
public class BaseXUtil
{
  private static final String ALPHABET62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  /** Leaves out 0, 1, O and l, which are easily mistaken for one another. */
  private static final String ALPHABET58 = "23456789ABCDEFGHIJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
  // 58^22 exceeds 2^128, so 22 digits hold any UUID.
  private static final int UUID58_LENGTH = 22;

  /**
   * Zero gives the alphabet's first character. Throws IllegalArgumentException for a negative
   * value.
   */
  public static String encode(BigInteger value, String alphabet)
  {
    if (value.signum() < 0)
      throw new IllegalArgumentException("Negative value: " + value);
    BigInteger base = BigInteger.valueOf(alphabet.length());
    StringBuilder sb = new StringBuilder();
    do
    {
      BigInteger[] qr = value.divideAndRemainder(base);
      sb.append(alphabet.charAt(qr[1].intValue()));
      value = qr[0];
    } while (value.signum() > 0);
    return sb.reverse().toString();
  }

  /**
   * Throws IllegalArgumentException for a character outside the alphabet.
   */
  public static BigInteger decode(String str, String alphabet)
  {
    BigInteger base = BigInteger.valueOf(alphabet.length());
    BigInteger value = BigInteger.ZERO;
    for (int i = 0; i < str.length(); i++)
    {
      int digit = alphabet.indexOf(str.charAt(i));
      if (digit < 0)
        throw new IllegalArgumentException("'" + str.charAt(i) + "' is not in the alphabet " + alphabet);
      value = value.multiply(base).add(BigInteger.valueOf(digit));
    }
    return value;
  }

  public static String encode62(BigInteger value)
  {
    return encode(value, ALPHABET62);
  }

  public static BigInteger decode62(String str)
  {
    return decode(str, ALPHABET62);
  }

  public static String encode58(BigInteger value)
  {
    return encode(value, ALPHABET58);
  }

  public static BigInteger decode58(String str)
  {
    return decode(str, ALPHABET58);
  }

  /**
   * The 128 bits of uuid as an unsigned number in base 58, left-padded to 22 characters.
   */
  public static String uuidToBase58(UUID uuid)
  {
    BigInteger value = new BigInteger(1, toBytes(uuid));
    StringBuilder sb = new StringBuilder(encode58(value));
    while (sb.length() < UUID58_LENGTH)
      sb.insert(0, ALPHABET58.charAt(0));
    return sb.toString();
  }

  private static byte[] toBytes(UUID uuid)
  {
    byte[] bytes = new byte[16];
    long msb = uuid.getMostSignificantBits();
    long lsb = uuid.getLeastSignificantBits();
    for (int i = 0; i < 8; i++)
    {
      bytes[i] = (byte) (msb >>> (56 - 8 * i));
      bytes[8 + i] = (byte) (lsb >>> (56 - 8 * i));
    }
    return bytes;
  }

  /**
   * A random id of 16 base-58 characters, the last 16 of a random UUID's base-58 form.
   */
  public static String uuid16()
  {
    return uuidToBase58(UUID.randomUUID()).substring(UUID58_LENGTH - 16);
  }

  /**
   * A random id of 8 base-58 characters, the last 8 of a random UUID's base-58 form.
   */
  public static String uuid8()
  {
    return uuidToBase58(UUID.randomUUID()).substring(UUID58_LENGTH - 8);
  }
}
