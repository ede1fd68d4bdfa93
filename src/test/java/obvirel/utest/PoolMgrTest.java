/*
 * Exercises the pool manager against an embedded Derby database reached through the pool named
 * derby1. setUp loads the test properties and calls PoolMgr.init once per JVM. Each test then
 * borrows connections from the pool, and test_stress times pooled connects against plain
 * DriverManager connects.
 */
package obvirel.utest;

import java.sql.Connection;
import java.sql.DriverManager;

import junit.framework.TestCase;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

import obvirel.db.DbPool;
import obvirel.db.DbUtil;
import obvirel.db.PoolMgr;
import obvirel.sys.CfgUtil;
import obvirel.sys.Debug;

public class PoolMgrTest extends TestCase {
	/**
	 * Static, so the load and PoolMgr.init happen once across all test instances; null means
	 * initialisation has not yet succeeded.
	 */
	static Configuration cfg;
	
	protected void setUp() {
		try {
			if (cfg == null) {
				PropertiesConfiguration appinstanceCfg = new PropertiesConfiguration();
				System.setProperty("apptype", "web");
				System.setProperty("farm", "dev");
				cfg = CfgUtil.loadProperties(appinstanceCfg, "obvirel/utest/properties");
				PoolMgr.init(cfg);
				// Loading the embedded driver class registers it with DriverManager, which the
				// direct connects in test_stress rely on.
				Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			}
			
		} catch (Exception e) {
			e.printStackTrace(System.err);
			
			// Resetting cfg makes the next test's setUp retry the whole initialisation instead of
			// skipping it.
			cfg = null;
			fail(e.toString());
		}
	}
	protected void tearDown() {
	}
	
	public void test_getPool() throws Exception {
		DbPool pool = PoolMgr.getPool("derby1");
		assertTrue( pool != null );
	}
	public void test_getConnection() throws Exception {
		Connection conn = null;
		try {
			DbPool pool = PoolMgr.getPool("derby1");
			conn = pool.getConnection();
			assertTrue( conn != null );
		} finally {
			DbUtil.close(conn);
		}
	}
	public void test_query() throws Exception {
		Connection conn = null;
		try {
			conn = PoolMgr.getPool("derby1").getConnection();
			// Derby's sysibm.sysdummy1 has exactly one row, so the query yields the literal 1; the
			// cast throws ClassCastException unless the value comes back as an Integer.
			Integer value = (Integer)DbUtil.queryFirstColumn(conn, "select 1 from sysibm.sysdummy1", null);
			System.out.println("value="+value);
			assertTrue( value != null );
		} finally {
			DbUtil.close(conn);
		}
	}
	public void test_stress() throws Exception {
		Connection conn = null;
		try {
			DbPool pool = PoolMgr.getPool("derby1");
			int round = 500;

			// Both loops run 500 open/close rounds, and the timestamped messages around each let
			// the pooled and direct costs be compared.
			System.out.println(Debug.getStartTimedMsg("Pool.connect starts"));
			for (int i=0;i<round;i++) {
				conn = pool.getConnection();
				conn.close();
				// Nulling conn after each close means the finally block only ever closes a
				// connection whose own close threw.
				conn = null;
			}
			System.out.println(Debug.getStartTimedMsg("Pool.connect ends"));
			
			System.out.println(Debug.getStartTimedMsg("DriverManager.connect starts"));
			for (int i=0;i<round;i++) {
				// create=true makes Derby create the DBTEST.DB database if it does not exist yet.
				conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB;create=true");
				conn.close();
				conn = null;
			}
			System.out.println(Debug.getStartTimedMsg("DriverManager.connect ends"));			
			
		} finally {
			DbUtil.close(conn);
		}
	}
	public void test_dummy() throws Exception { assertTrue(true); }
	
	public static void main( String argv[] ) {
		TestUtil.runTests( PoolMgrTest.class );
	}
}
