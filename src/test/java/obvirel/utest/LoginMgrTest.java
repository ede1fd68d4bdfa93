/*
 * Exercises login handling against an embedded Derby database. A static block loads configuration,
 * sets up pools, builds a database-backed authentication provider and rebuilds a wc_user table
 * holding two users, all shared by every test. Each test gets a fresh LoginMgr, and the tests
 * cover password checks and error codes, cookie login and logout with Spring mock requests, and
 * rejection of expired, idle or unreadable tokens.
 */
package obvirel.utest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;

import junit.framework.TestCase;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import obvirel.authentication.AuthenticationProvider;
import obvirel.authentication.AuthenticationResponse;
import obvirel.authentication.DbAuthenticationProvider;
import obvirel.db.DbUtil;
import obvirel.db.PoolMgr;
import obvirel.security.CryptoUtil;
import obvirel.security.LoginToken;
import obvirel.str.StrUtil;
import obvirel.sys.CfgUtil;
import obvirel.sys.ReflectUtil;
import obvirel.web.LoginMgr;

public class LoginMgrTest extends TestCase
{
    private LoginMgr loginMgr;

    private static AuthenticationProvider authProvider;

    private static Configuration cfg;

    /**
     * Runs once when the class loads; any failure becomes an ExceptionInInitializerError, so the
     * class cannot be used and each test errors.
     */
    static
    {
        try
        {
            final PropertiesConfiguration appinstanceCfg = new PropertiesConfiguration();
            // The system properties are set before CfgUtil.loadProperties runs, and PoolMgr.init
            // must follow it because the provider and tests look up the pool named derby1.
            System.setProperty("apptype", "st");
            System.setProperty("farm", "dev");
            cfg = CfgUtil.loadProperties(appinstanceCfg, "obvirel/utest/properties");
            PoolMgr.init(cfg);

            authProvider = new DbAuthenticationProvider("derby1",
                "select user_id as userid, password_hash as password, suspended as suspended from wc_user where user_name = ? ");

            // Loading the embedded driver class registers it with DriverManager before dbSetup
            // opens its jdbc:derby URL.
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
            dbSetup();
        }
        catch (final Exception e)
        {
            e.printStackTrace(System.err);
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void dbSetup()
    {
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            // create=true makes Derby create the database on first use and open the existing one
            // on later runs.
            conn = DriverManager.getConnection("jdbc:derby:/tmp/DBTEST.DB;create=true");

            // drop table
            try
            {
                // Errors are ignored because the table is absent on a first run; dropping it
                // otherwise lets the inserts below succeed despite the unique user_name
                // constraint.
                stmt = conn.prepareStatement("drop table wc_user");
                stmt.executeUpdate();
            }
            catch (final Exception e)
            {
            }
            finally
            {
                DbUtil.close(stmt);
                stmt = null;
            }

            // create table
            stmt = conn.prepareStatement("create table wc_user ( user_id integer not null generated always as identity, user_name varchar(10) not null, password_hash varchar(64) not null, suspended int not null default 0, primary key (user_id), unique(user_name) )");
            stmt.executeUpdate();

            // Each stored hash is computed from both the user name and the password, the same
            // pairs the tests later log in with; suspended takes its default of 0.
            DbUtil.executeUpdate(conn, "insert into wc_user (user_name, password_hash) values (?, ?)", new Object[]
            { "user1", CryptoUtil.computePasswordHash("user1", "pass1") });

            DbUtil.executeUpdate(conn, "insert into wc_user (user_name, password_hash) values (?, ?)", new Object[]
            { "user2", CryptoUtil.computePasswordHash("user2", "pass2") });
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        finally
        {
            DbUtil.close(stmt, conn);
        }
    }

    protected void setUp() throws Exception
    {
        // A new LoginMgr per test keeps one test's state out of the next; tearDown calls cleanup
        // on it.
        loginMgr = new LoginMgr(cfg, authProvider);
    }

    protected void tearDown()
    {
        loginMgr.cleanup();
    }

    public void test_queryUser() throws Exception
    {
        Connection conn = null;
        try
        {
            conn = DriverManager.getConnection("jdbc:derby:/tmp/DBTEST.DB");
            final List<ArrayList> rows = new ArrayList<ArrayList>();
            final List<String> headers = new ArrayList<String>();
            DbUtil.queryRows(conn, "select * from wc_user", null, 0, rows, headers);
            System.out.println(StrUtil.toString(headers));
            System.out.println("--------------------------");
            for (final Iterator<ArrayList> iter = rows.iterator(); iter.hasNext();)
            {
                final List row = iter.next();
                System.out.println(StrUtil.toString(row));
            }
        }
        finally
        {
            DbUtil.close(conn);
        }
    }

    public void test_authenticationProvider()
    {
        AuthenticationResponse ar;
        ar = authProvider.authenticate("user1", "pass1");
        assertTrue(ar.getStatus());
        assertTrue(!authProvider.authenticate("user1", "pass2").getStatus());
    }

    public void test_loginAuth() throws Exception
    {
        final LoginToken token = loginMgr.authenticate("user1", "pass1", null);
        assertTrue(token != null);
    }

    public void test_cookieLogin() throws Exception
    {
        final MockHttpServletRequest request = new MockHttpServletRequest();
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertNull(loginMgr.verifyLoginToken(request));
        // A failed login returns false and must not set the cookie; the successful one sets it,
        // and the cookie is then copied onto the request as a browser would send it back.
        assertFalse(loginMgr.login(request, response, "user1", "pass2"));
        assertNull(response.getCookie("login_token"));
        assertTrue(loginMgr.login(request, response, "user1", "pass1"));
        request.setCookies(response.getCookie("login_token"));

        final LoginToken token = loginMgr.verifyLoginToken(request);
        final Connection conn = PoolMgr.getPool("derby1").getConnection();
        try
        {
            // The user id carried by the decoded token must equal the user_id the derby1 pool
            // returns for user1.
            assertEquals(((Number) DbUtil.queryFirstColumn(conn, "select user_id from wc_user where user_name = ?", new Object[]
            { "user1" })).longValue(), token.getUserId());
        }
        finally
        {
            DbUtil.close(conn);
        }

        response = new MockHttpServletResponse();
        loginMgr.logout(request, response);
        // Logout is checked on a fresh response; a max age of 0 is the servlet way to tell the
        // browser to delete the cookie.
        assertEquals(0, response.getCookie("login_token").getMaxAge());
    }

    public void test_authenticationErrors() throws Exception
    {
        assertEquals(AuthenticationResponse.ERROR_INVALID_ACCOUNT, authProvider.authenticate("nobody", "pass1").getError());
        final AuthenticationResponse response = new AuthenticationResponse();
        // LoginMgr.authenticate returns null on failure and writes the reason into the response
        // object passed in.
        assertNull(loginMgr.authenticate("user1", "pass2", response));
        assertEquals(AuthenticationResponse.ERROR_INVALID_PASSWORD, response.getError());

        final Connection conn = PoolMgr.getPool("derby1").getConnection();
        try
        {
            // user2 is suspended only for this check; the finally block clears the flag so the
            // shared table stays as dbSetup made it for later tests.
            DbUtil.executeUpdate(conn, "update wc_user set suspended = 1 where user_name = ?", new Object[]
            { "user2" });
            assertEquals(AuthenticationResponse.ERROR_SUSPENDED_ACCOUNT, authProvider.authenticate("user2", "pass2").getError());
        }
        finally
        {
            DbUtil.executeUpdate(conn, "update wc_user set suspended = 0 where user_name = ?", new Object[]
            { "user2" });
            DbUtil.close(conn);
        }
    }

    /**
     * A request carrying the token, its last activity moved back by the given days.
     */
    private static MockHttpServletRequest requestWithToken(final LoginToken token, final long idleDays) throws Exception
    {
        // The field is set through reflection; one day is 86400000 ms, so idleDays 8 moves the
        // time back 691200000 ms.
        ReflectUtil.getFieldMap(LoginToken.class).get("lastActivityTime").set(token, System.currentTimeMillis() - idleDays * 86400000L);
        final MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie("login_token", token.toEncryptedString()));
        return request;
    }

    public void test_expiredAndIdleTokens() throws Exception
    {
        // A token built with -1 as its second argument is rejected even with no idle time.
        assertNull(loginMgr.verifyLoginToken(requestWithToken(new LoginToken(1, -1), 0)));
        // With 30*86400 as second argument, 8 idle days must fail and 6 must pass, so the idle
        // limit these tests expect lies between 6 and 8 days.
        assertNull(loginMgr.verifyLoginToken(requestWithToken(new LoginToken(1, 30 * 86400), 8)));
        assertNotNull(loginMgr.verifyLoginToken(requestWithToken(new LoginToken(1, 30 * 86400), 6)));

        // A valid token seen with a response gets its last activity renewed in a new cookie.
        final MockHttpServletResponse response = new MockHttpServletResponse();
        // The overload taking a response must write a new login_token cookie whose last activity
        // is within 60000 ms of now.
        loginMgr.verifyLoginToken(requestWithToken(new LoginToken(1, 30 * 86400), 6), response);
        final LoginToken renewed = new LoginToken(response.getCookie("login_token").getValue());
        assertTrue(System.currentTimeMillis() - renewed.getLastActivityTime() < 60000);

        final MockHttpServletRequest request = new MockHttpServletRequest();
        // A cookie value that is not an encrypted token must give null rather than an exception.
        request.setCookies(new Cookie("login_token", "garbage"));
        assertNull(loginMgr.verifyLoginToken(request));
    }

    public void test_dummy()
    {
        assertTrue(true);
    }

    public static void main(final String[] argv)
    {
        TestUtil.runTests(LoginMgrTest.class);
    }
}
