package obvirel.utest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

import obvirel.authentication.AuthenticationProvider;
import obvirel.authentication.AuthenticationResponse;
import obvirel.authentication.DbAuthenticationProvider;
import obvirel.db.DbUtil;
import obvirel.db.PoolMgr;
import obvirel.security.CryptoUtil;
import obvirel.security.LoginToken;
import obvirel.str.StrUtil;
import obvirel.sys.CfgUtil;
import obvirel.web.LoginMgr;

public class LoginMgrTest extends TestCase
{
    private LoginMgr loginMgr;

    private static AuthenticationProvider authProvider;

    private static Configuration cfg;

    static
    {
        try
        {
            final PropertiesConfiguration appinstanceCfg = new PropertiesConfiguration();
            System.setProperty("apptype", "st");
            System.setProperty("farm", "dev");
            cfg = CfgUtil.loadProperties(appinstanceCfg, "obvirel/utest/properties");
            PoolMgr.init(cfg);

            authProvider = new DbAuthenticationProvider("derby1",
                "select user_id as userid, password_hash as password, suspended as suspended from wc_user where user_name = ? ");

            Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
            dbSetup();
        }
        catch (final Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    private static void dbSetup()
    {
        Connection conn = null;
        PreparedStatement stmt = null;

        try
        {
            conn = DriverManager.getConnection("jdbc:derby:/tmp/DBTEST.DB;create=true");

            // drop table
            try
            {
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

            DbUtil.executeUpdate(conn, "insert into wc_user (user_name, password_hash) values (?, ?)", new Object[]
            { "user1", CryptoUtil.computePasswordHash("user1", "pass1") });

            DbUtil.executeUpdate(conn, "insert into wc_user (user_name, password_hash) values (?, ?)", new Object[]
            { "user2", CryptoUtil.computePasswordHash("user2", "pass2") });
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DbUtil.close(stmt, conn);
        }
    }

    protected void setUp() throws Exception
    {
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
                final List row = (ArrayList) iter.next();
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

    public void test_dummy()
    {
        assertTrue(true);
    }

    public static void main(final String[] argv)
    {
        TestUtil.runTests(LoginMgrTest.class);
    }
}
