package obvirel.str;

import java.nio.charset.StandardCharsets;

/**
 * Lower-case hex text of bytes, two digits a byte. Strings go through UTF-8.
 */
public class HexUtil
{
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  public static String bytes2hex(byte[] bytes)
  {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++)
    {
      chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
      chars[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
    }
    return new String(chars);
  }

  /**
   * Either case is read. Throws IllegalArgumentException for an odd length or a non-hex character.
   */
  public static byte[] hex2bytes(String hex)
  {
    if (hex.length() % 2 != 0)
      throw new IllegalArgumentException("Hex string has an odd length: " + hex.length());
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) ((digit(hex, i * 2) << 4) | digit(hex, i * 2 + 1));
    return bytes;
  }

  private static int digit(String hex, int index)
  {
    int value = Character.digit(hex.charAt(index), 16);
    if (value < 0)
      throw new IllegalArgumentException("Not a hex digit at " + index + ": " + hex.charAt(index));
    return value;
  }

  public static String str2hex(String str)
  {
    return bytes2hex(str.getBytes(StandardCharsets.UTF_8));
  }

  public static String hex2str(String hex)
  {
    return new String(hex2bytes(hex), StandardCharsets.UTF_8);
  }
}
