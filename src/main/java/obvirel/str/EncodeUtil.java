package obvirel.str;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtil
{
  /**
   * The MD5 digest of str's UTF-8 bytes as 32 lower-case hex digits.
   */
  public static String md5(String str)
  {
    try
    {
      return HexUtil.bytes2hex(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
    }
    catch (NoSuchAlgorithmException e)
    {
      // every Java platform has MD5
      throw new IllegalStateException(e);
    }
  }
}
