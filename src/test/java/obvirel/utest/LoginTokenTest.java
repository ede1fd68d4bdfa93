/*
 * Checks that a LoginToken survives being turned into an encrypted string and parsed back, and
 * prints tokens and strings for inspection.
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.security.LoginToken;

public class LoginTokenTest extends TestCase
{
    protected void setUp()
    {
    }

    protected void tearDown()
    {
    }

    public void test_login1() throws Exception
    {
        System.out.println("### test_login1");
        // 30L sits in the same argument position that LoginMgrTest fills with 30*86400.
        final LoginToken lt = new LoginToken(1L, 30L);
        System.out.println(lt);
        // The same token is encrypted three times; each string is decoded separately and must give
        // back the same user id, expiration time and last-activity time.
        final String encryptedTokenStr1 = lt.toEncryptedString();
        final String encryptedTokenStr2 = lt.toEncryptedString();
        final String encryptedTokenStr3 = lt.toEncryptedString();
        System.out.println(encryptedTokenStr1);
        System.out.println(encryptedTokenStr2);
        System.out.println(encryptedTokenStr3);

        final LoginToken lt1 = new LoginToken(encryptedTokenStr1);
        final LoginToken lt2 = new LoginToken(encryptedTokenStr2);
        final LoginToken lt3 = new LoginToken(encryptedTokenStr3);

        System.out.println(lt1);
        System.out.println(lt2);
        System.out.println(lt3);

        assertEquals(lt.getUserId(), lt1.getUserId());
        assertEquals(lt.getUserId(), lt2.getUserId());
        assertEquals(lt.getUserId(), lt3.getUserId());

        assertEquals(lt.getExpirationTime(), lt1.getExpirationTime());
        assertEquals(lt.getExpirationTime(), lt2.getExpirationTime());
        assertEquals(lt.getExpirationTime(), lt3.getExpirationTime());

        assertEquals(lt.getLastActivityTime(), lt1.getLastActivityTime());
        assertEquals(lt.getLastActivityTime(), lt2.getLastActivityTime());
        assertEquals(lt.getLastActivityTime(), lt3.getLastActivityTime());
    }

    public void test_login2() throws Exception
    {
        System.out.println("### test_login2");
        final LoginToken lt1 = new LoginToken(1L, 30L);
        final String encryptedTokenStr1 = lt1.toEncryptedString();

        // The copy constructor gives a second token whose last-activity time is then updated, so
        // the two printed tokens and strings can be compared.
        final LoginToken lt2 = new LoginToken(lt1);
        lt2.updateLastActivityTime();
        final String encryptedTokenStr2 = lt2.toEncryptedString();

        System.out.println(lt1);
        System.out.println(lt2);
        System.out.println(encryptedTokenStr1);
        System.out.println(encryptedTokenStr2);

        // This test only prints, and passes unless construction, encryption or decoding throws.
        final LoginToken dlt1 = new LoginToken(encryptedTokenStr1);
        final LoginToken dlt2 = new LoginToken(encryptedTokenStr2);
        System.out.println(dlt1);
        System.out.println(dlt2);
    }

    public void test_dummy()
    {
        assertTrue(true);
    }

    public static void main(final String[] argv)
    {
        TestUtil.runTests(LoginTokenTest.class);
    }
}
