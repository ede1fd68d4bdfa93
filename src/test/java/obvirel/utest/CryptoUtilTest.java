/*
 * Checks CryptoUtil's static encryption and password-hash helpers through round trips. Byte, hex
 * and string forms each encrypt then decrypt with the same password, and a wrong password is
 * expected to yield null rather than throw. The password test computes a hash from user and
 * password bytes and checks that verifyPassword accepts that pair and rejects a changed password
 * or a changed user.
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.security.CryptoUtil;
import obvirel.str.ArrayUtil;

public class CryptoUtilTest extends TestCase
{
    protected void setUp()
    {
    }

    protected void tearDown()
    {
    }

    public void test_bytes() throws Exception
    {
      byte[] password1 = "pass1".getBytes("UTF-16");
      byte[] plainData = { 1, 2, 3, 4 };
      // This form takes the password as bytes; the hex and string tests pass it as a String.
      byte[] encryptedData = CryptoUtil.encrypt(password1, plainData);
      byte[] plainData2 = CryptoUtil.decrypt(password1, encryptedData);
      assertTrue(ArrayUtil.equalBytes(plainData, plainData2));
    }
    
    public void test_hex() throws Exception
    {
      byte[] plainData = { 1, 2, 3, 4 };
      String cipherHex = CryptoUtil.encryptToHex("pass1", plainData);
      System.out.println(cipherHex);
      byte[] plainData2 = CryptoUtil.decryptFromHex("pass1", cipherHex);
      assertTrue(ArrayUtil.equalBytes(plainData, plainData2));
    }

    public void test_hex2() throws Exception
    {
      byte[] plainData = { 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4 };
      String cipherHex = CryptoUtil.encryptToHex("pass1", plainData);
      System.out.println(cipherHex);
      // Decrypting the same hex four times must give the same bytes each time, so decryption must
      // not depend on earlier calls.
      assertTrue(ArrayUtil.equalBytes(plainData, CryptoUtil.decryptFromHex("pass1", cipherHex)));
      assertTrue(ArrayUtil.equalBytes(plainData, CryptoUtil.decryptFromHex("pass1", cipherHex)));
      assertTrue(ArrayUtil.equalBytes(plainData, CryptoUtil.decryptFromHex("pass1", cipherHex)));
      assertTrue(ArrayUtil.equalBytes(plainData, CryptoUtil.decryptFromHex("pass1", cipherHex)));
    }
    
    public void test_hex_mismatch() throws Exception
    {
      byte[] plainData = { 1, 2, 3, 4 };
      String cipherHex = CryptoUtil.encryptToHex("pass1", plainData);
      System.out.println(cipherHex);
      // Unlike the AesCryptor tests, a wrong password here must produce null; an exception would
      // fail the test.
      assertEquals(null, CryptoUtil.decryptFromHex("pass2", cipherHex));
    }
    
    public void test_hex3() throws Exception
    {
      String plainData = "this is a test.  testing 1 2 3.  More test.";
      String cipherHex = CryptoUtil.encryptStr("pass1", plainData);
      System.out.println(cipherHex);
      assertEquals(plainData, CryptoUtil.decryptStr("pass1", cipherHex));
      assertEquals(null, CryptoUtil.decryptStr("pass2", cipherHex));
    }
    
    public void test_userpassword1() throws Exception
    {
      String user = "user1";
      String password = "pass1";
      String passwordHash = CryptoUtil.computePasswordHash(user.getBytes("UTF-8"), 
                                                       password.getBytes("UTF-8"));
      System.out.println(passwordHash);
      assertTrue(CryptoUtil.verifyPassword(user.getBytes("UTF-8"),
                                           password.getBytes("UTF-8"), passwordHash));
      assertTrue(!CryptoUtil.verifyPassword(user.getBytes("UTF-8"),
                                            (password + "abc").getBytes("UTF-8"), 
                                            passwordHash));
      // Appending to the user alone must fail verification, so the user bytes are part of what the
      // hash checks.
      assertTrue(!CryptoUtil.verifyPassword((user + "abc").getBytes("UTF-8"),
                                            password.getBytes("UTF-8"), passwordHash));
    }

    public void test_dummy()
    {
      assertTrue(true);
    }
    
    public static void main(String[] argv)
    {
      TestUtil.runTests(CryptoUtilTest.class);
    }
}
