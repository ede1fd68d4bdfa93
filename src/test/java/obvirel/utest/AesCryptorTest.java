/*
 * Exercises AesCryptor round trips: data encrypted with one password must decrypt to the same
 * bytes with that password, and must not come back unchanged with another password or another
 * first constructor argument. The two constructor arguments are swept across ranges, including
 * zero, to cover what the test names call salt and iteration. Mismatch tests accept either a
 * thrown exception or differing output, while null-input tests require IllegalArgumentException.
 * Hex variants repeat the round trip through encryptToHex and decryptFromHex, and one test reuses
 * a single no-argument instance over payloads from 0 to 999 bytes.
 */
package obvirel.utest;

import java.util.Arrays;

import junit.framework.TestCase;

import obvirel.security.AesCryptor;

public class AesCryptorTest extends TestCase
{
    protected void setUp()
    {
    }

    protected void tearDown()
    {
    }
    
    public void test_match() throws Exception
    {
      AesCryptor ac = new AesCryptor(4, 10);
      // Java's UTF-16 encoder writes a big-endian byte-order mark first, so "pass1" becomes 12
      // bytes: 2 for the mark and 2 for each of the 5 characters; every test here builds its
      // passwords the same way, so the mark is part of every password passed in.
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      byte[] cipherData = ac.encrypt(password1, plainData);
      byte[] plainData2 = ac.decrypt(password1, cipherData);
      assertTrue(Arrays.equals(plainData, plainData2));
    }
    
    public void test_mismatch() throws Exception
    {
      AesCryptor ac = new AesCryptor(4, 10);
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] password2 = "pass2".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      byte[] cipherData = ac.encrypt(password1, plainData);
      // The catch takes only Exception, and a failing assertTrue throws a JUnit Error rather than
      // an Exception, so a match still fails the test; the test passes if decrypt either throws or
      // returns different bytes.
      try
      {
        byte[] plainData2 = ac.decrypt(password2, cipherData);
        assertTrue(!Arrays.equals(plainData, plainData2));
      }
      catch (Exception ignore)
      {
        // if exception, pass
      }
    }
    
    public void test_match_loop() throws Exception
    {
      // A fresh instance on each pass repeats the same round trip 1000 times, so an outcome that
      // varies between runs gets 1000 chances to show a failure.
      for (int i = 0; i < 1000; i++)
      {
        AesCryptor ac = new AesCryptor(4, 10);
        byte[] password1 = "pass1".getBytes("UTF-16");
        byte[] plainData = { 1, 2, 3, 4 };
        byte[] cipherData = ac.encrypt(password1, plainData);
        byte[] plainData2 = ac.decrypt(password1, cipherData);
        assertTrue(Arrays.equals(plainData, plainData2));
      }
    }
    
    public void test_mismatch_loop() throws Exception
    {
      for (int i = 0; i < 1000; i++)
      {
        AesCryptor ac = new AesCryptor(4, 10);
        byte[] password1 = "pass1".getBytes("UTF-16");
        byte[] password2 = "pass2".getBytes("UTF-16");
        byte[] plainData = { 1, 2, 3, 4 };
        byte[] cipherData = ac.encrypt(password1, plainData);
        try
        {
          byte[] plainData2 = ac.decrypt(password2, cipherData);
          assertTrue(!Arrays.equals(plainData, plainData2));
        }
        catch (Exception ignore)
        {
          // if exception, pass
        }
      }
    }
    
    public void test_no_salt_match() throws Exception
    {
      // A first argument of 0 covers the lower edge of the range that the var_salt tests sweep.
      AesCryptor ac = new AesCryptor(0, 10);
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      byte[] cipherData = ac.encrypt(password1, plainData);
      byte[] plainData2 = ac.decrypt(password1, cipherData);
      assertTrue(Arrays.equals(plainData, plainData2));
    }
    
    public void test_no_salt_mismatch() throws Exception
    {
      AesCryptor ac = new AesCryptor(0, 10);
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] password2 = "pass2".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      byte[] cipherData = ac.encrypt(password1, plainData);
      try
      {
        byte[] plainData2 = ac.decrypt(password2, cipherData);
        assertTrue(!Arrays.equals(plainData, plainData2));
      }
      catch (Exception ignore)
      {
        // if exception, pass
      }
    }
    
    public void test_var_salt_match() throws Exception
    {
      for (int i = 0; i < 1000; i++)
      {
        // The first argument runs from 0 to 999 here, so the round trip must work at every value
        // in that range, not just at the 4 used elsewhere.
        AesCryptor ac = new AesCryptor(i, 10);
        byte[] password1 = "pass1".getBytes("UTF-16");
        byte[] plainData = { 1, 2, 3, 4 };
        byte[] cipherData = ac.encrypt(password1, plainData);
        byte[] plainData2 = ac.decrypt(password1, cipherData);
        assertTrue(Arrays.equals(plainData, plainData2));
      }
    }
    
    public void test_var_salt_mismatch() throws Exception
    {
      for (int i = 0; i < 1000; i++)
      {
        AesCryptor ac = new AesCryptor(i, 10);
        byte[] password1 = "pass1".getBytes("UTF-16");
        byte[] password2 = "pass2".getBytes("UTF-16");
        byte[] plainData = { 1, 2, 3, 4 };
        byte[] cipherData = ac.encrypt(password1, plainData);
        try
        {
          byte[] plainData2 = ac.decrypt(password2, cipherData);
          assertTrue(!Arrays.equals(plainData, plainData2));
        }
        catch (Exception ignore)
        {
          // if exception, pass
        }
      }
    }
    
    public void test_var_salt_iteration_match() throws Exception
    {
      for (int i = 0; i < 10; i++)
      {
        // 10 values of i times 100 values of j gives 1000 instances, including the case with both
        // arguments at 0.
        for (int j = 0; j < 100; j++)
        {
          AesCryptor ac = new AesCryptor(i, j);
          byte[] password1 = "pass1".getBytes("UTF-16");
          byte[] plainData = { 1, 2, 3, 4 };
          byte[] cipherData = ac.encrypt(password1, plainData);
          byte[] plainData2 = ac.decrypt(password1, cipherData);
          assertTrue(Arrays.equals(plainData, plainData2));
        }
      }
    }
    
    public void test_var_salt_iteration_mismatch() throws Exception
    {
      for (int i = 0; i < 10; i++)
      {
        for (int j = 0; j < 100; j++)
        {
          AesCryptor ac = new AesCryptor(i, j);
          byte[] password1 = "pass1".getBytes("UTF-16");
          byte[] password2 = "pass2".getBytes("UTF-16");
          byte[] plainData = { 1, 2, 3, 4 };
          byte[] cipherData = ac.encrypt(password1, plainData);
          try
          {
            byte[] plainData2 = ac.decrypt(password2, cipherData);
            assertTrue(!Arrays.equals(plainData, plainData2));
          }
          catch (Exception ignore)
          {
            // if exception, pass
          }
        }
      }
    }
    
    public void test_mismatch_salt() throws Exception
    {
      AesCryptor ac1 = new AesCryptor(4, 10);
      AesCryptor ac2 = new AesCryptor(8, 10);
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      byte[] cipherData = ac1.encrypt(password1, plainData);
      try
      {
        // Same password, but this instance was built with 8 instead of 4, so the test passes only
        // if the first constructor argument changes the decrypted output or makes decrypt throw.
        byte[] plainData2 = ac2.decrypt(password1, cipherData);
        assertTrue(!Arrays.equals(plainData, plainData2));
      }
      catch (Exception ignore)
      {
        // if exception, pass
      }
    }
    
    public void test_null_password() throws Exception
    {
      // assertTrue(false) is reached only if neither call throws; any exception other than
      // IllegalArgumentException escapes the catch and errors the test. Here the null password
      // goes to encrypt, so the expected throw comes from that call, before decrypt runs.
      try
      {
        AesCryptor ac = new AesCryptor();
        byte[] password1 = "pass1".getBytes("UTF-16");
        byte[] cipherData = ac.encrypt(null, new byte[] { 1, 2, 3, 4 });
        ac.decrypt(password1, cipherData);
        assertTrue(false);
      }
      catch (IllegalArgumentException ignore)
      {
        // empty password
      }
    }
    
    public void test_null_data() throws Exception
    {
      try
      {
        AesCryptor ac = new AesCryptor();
        byte[] password1 = "pass1".getBytes("UTF-16");
        byte[] plainData = { 1, 2, 3, 4 };
        byte[] cipherData = ac.encrypt(password1, null);
        ac.decrypt(password1, cipherData);
        assertTrue(false);
      }
      catch (IllegalArgumentException ignore)
      {
        // empty data
      }
    }
    
    public void test_null_password2() throws Exception
    {
      try
      {
        AesCryptor ac = new AesCryptor();
        byte[] password1 = "pass1".getBytes("UTF-16");
        byte[] cipherData = ac.encrypt(password1, new byte[] { 1, 2, 3, 4 });
        ac.decrypt(null, cipherData);
        assertTrue(false);
      }
      catch (IllegalArgumentException ignore)
      {
        // empty password
      }
    }
    
    public void test_null_data2() throws Exception
    {
      try
      {
        AesCryptor ac = new AesCryptor();
        byte[] password1 = "pass1".getBytes("UTF-16");
        ac.encrypt(password1, new byte[] { 1, 2, 3, 4 });
        // The ciphertext from encrypt is discarded, so decrypt receives null directly and must
        // throw IllegalArgumentException for the test to pass.
        ac.decrypt(password1, null);
        assertTrue(false);
      }
      catch (IllegalArgumentException ignore)
      {
        // empty data
      }
    }
    
    public void test_hex_match() throws Exception
    {
      AesCryptor ac = new AesCryptor(4, 10);
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      String cipherData = ac.encryptToHex(password1, plainData);
      byte[] plainData2 = ac.decryptFromHex(password1, cipherData);
      assertTrue(Arrays.equals(plainData, plainData2));
    }
    
    public void test_hex_mismatch() throws Exception
    {
      AesCryptor ac = new AesCryptor(4, 10);
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] password2 = "pass2".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      String cipherData = ac.encryptToHex(password1, plainData);
      try
      {
        byte[] plainData2 = ac.decryptFromHex(password2, cipherData);
        assertTrue(!Arrays.equals(plainData, plainData2));
      }
      catch (Exception ignore)
      {
        // if exception, pass
      }
    }
    
    public void test_var_data_match_loop() throws Exception
    {
      // One instance serves all 1000 payloads, so encrypt and decrypt must not leave state that
      // spoils later calls on the same object.
      AesCryptor ac = new AesCryptor();
      for (int i = 0; i < 1000; i++)
      {
        byte[] password1 = "pass1".getBytes("UTF-16");
        // At i = 0 this is an empty array, so empty input must round-trip too.
        byte[] plainData = new byte[i];
        for (int j = 0; j < i; j++)
        {
          // The cast wraps above 127: j = 200 stores -56, so payloads longer than 128 bytes
          // include negative byte values.
          plainData[j] = (byte) j;
        }
        byte[] cipherData = ac.encrypt(password1, plainData);
        byte[] plainData2 = ac.decrypt(password1, cipherData);
        assertTrue(Arrays.equals(plainData, plainData2));
      }
    }
    
    public void test_dummy()
    {
      assertTrue(true);
    }
    
    public static void main(String[] argv)
    {
      // Passes this class to TestUtil.runTests so the tests can be started from main.
      TestUtil.runTests(AesCryptorTest.class);
    }
}
