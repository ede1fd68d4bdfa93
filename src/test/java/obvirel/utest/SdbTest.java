/*
 * Drives SdbMgr through SimpleDB operations on two annotated model classes. The steps are domain
 * creation and listing, single and batch puts, get and delete, then queries chained from select,
 * filter, filterBetween and limit before run. Later tests read rows that earlier ones store, so
 * suite() fixes the order and supplies the endpoint for the whole run. Each test gets a new SdbMgr
 * from setUp with both models registered.
 */
package obvirel.utest;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

import com.sun.net.httpserver.HttpServer;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import obvirel.aws.sdb.SdbMgr;
import obvirel.str.StrUtil;
import stubs.sdb.SdbStandIn;

public class SdbTest extends TestCase {
	/**
	 * Read from the environment and null when the variables are unset; they are passed to SdbMgr
	 * as they are.
	 */
	private static String key = System.getenv("AWS_ACCESS_KEY_ID");
	private static String secret  = System.getenv("AWS_SECRET_ACCESS_KEY");
	
    private SdbMgr sdbMgr;
    
	protected void setUp() throws Exception {
        // Built per test, after the suite-level setUp has set the endpoint property.
        sdbMgr = new SdbMgr(key, secret);
        sdbMgr.registerModel( Model1.class );
        sdbMgr.registerModel( Model2.class );
	}
	
	protected void tearDown() {
	}
	
	@Table( name="model1" )
	static public class Model1 {
		public Model1() {}
		public Model1(String name, int age) { this.name=name; this.age=age; }
		
		@Id
		public String name;
		public Integer age;
	}
	
	static public class Model2 {
		public Model2() {}
		public Model2(String name, int count, double price) { this.name=name; this.count = count; this.price = price; }

		@Id
		public String name;
		@Column(name="MaxCount")
		public int count;
		public double price;
		/**
		 * Set at construction, so each Model2 in test_batchput2 carries the moment it was built.
		 */
		public Date mdate = new Date();
	}
	
	static public class Model3 {
		@Id
		public Float name;
		public Integer age;
	}


	public void test_model() throws Exception {
		sdbMgr = new SdbMgr(key, secret);
        sdbMgr.registerModel( Model1.class );
        sdbMgr.registerModel( Model2.class );
        System.out.println( sdbMgr.getModelDomain(Model1.class) );
        System.out.println( sdbMgr.getModelDomain(Model2.class) );
	}
	
	public void test_domain_create() throws Exception {
	    // Comes before every put in the suite order, so the domains are created before any data is
	    // written to them.
	    sdbMgr.createDomain( Model1.class );
	    sdbMgr.createDomain( Model2.class );
	}

	public void test_domain_list() throws Exception {
		List<String> domains = sdbMgr.listDomains();	
		System.out.println("domains: "+StrUtil.toString(domains));
	}
	
	public void test_put() throws Exception {
		{
			Model1 dataObj1 = new Model1("abc", 25);
			sdbMgr.put( dataObj1 );
		}
	}

	public void test_batchput() throws Exception {
		sdbMgr.batchPut( new Model1[]{
				new Model1("bb", 26),
				new Model1("cc", 27),
				new Model1("dd", 20)
		} );
	}
	
	public void test_batchput2() throws Exception {
		sdbMgr.batchPut( new Model2[]{
				new Model2("p1", 10, 1.2),
				new Model2("p2", 20, 3.0),
				new Model2("p3", 9, 0.7)
		} );
	}

	public void test_get() throws Exception {
		// Reads the row with id abc that test_put stored earlier in the suite order.
		Model1 dataObj1 = sdbMgr.get( Model1.class, "abc" );
		System.out.println(StrUtil.dumpToStr(dataObj1));
		
	}
	
	public void test_get_non_exist() throws Exception {
		assertEquals( sdbMgr.get( Model1.class, "non_exist" ), null );
		
	}
	
	public void test_delete() throws Exception {
		Model1 dataObj1 = new Model1("delete123", 25);
		sdbMgr.put( dataObj1 );
		// The object is put, deleted after a two-second pause, then read back; either outcome is
		// only printed, so the test passes whether or not the read still finds it.
		Thread.sleep(2000);
		sdbMgr.delete( Model1.class, "delete123" );
		Model1 dataObj3 = sdbMgr.get( Model1.class, "delete123" );
		if (dataObj3==null) {
			System.out.println("obj deleted.");
		} else {
			System.out.println("Deleted obj still exists.  "+StrUtil.dumpToStr(dataObj3));
		}
	}
	
	public void test_select_all() throws Exception {
		List<Model1> items = sdbMgr.query( Model1.class ).run();
		for (Model1 item : items) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}
	
	public void test_select_field() throws Exception {
		for (Object item : sdbMgr.query( Model1.class ).select("age").run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}
	
	public void test_select_id() throws Exception {
		for (Object item : sdbMgr.query( Model1.class ).select("name").run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}
	
	public void test_filter_age() throws Exception {
		// The stored ages are abc 25, bb 26, cc 27, dd 20, plus delete123 at 25 if it is still
		// present; compared as numbers, age > 25 matches bb and cc.
		for (Object item : sdbMgr.query( Model1.class ).filter("age", ">", 25).run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}

	public void test_filter_between() throws Exception {
		for (Object item : sdbMgr.query( Model1.class ).filterBetween("age", 25, 26).run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}

	public void test_filter_id() throws Exception {
		for (Object item : sdbMgr.query( Model1.class ).filter("name", "=", "abc").run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}

	public void test_filter_id_and_age() throws Exception {
		// Among the stored Model1 rows, only abc at 25 meets both conditions.
		for (Object item : sdbMgr.query( Model1.class ).filter("name", "=", "abc").filter("age", "=", 25).run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}


    public void test_select_limit() throws Exception {
        for (Object item : sdbMgr.query( Model1.class ).limit(2).run()) {
            System.out.println(StrUtil.dumpToStr(item));
        }
    }
	
	public void test_select_all_2() throws Exception {
		for (Model2 item : sdbMgr.query( Model2.class ).run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}
	
	public void test_select_field_2() throws Exception {
		for (Object item : sdbMgr.query( Model2.class ).select("count").run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}
	
	public void test_filter_count() throws Exception {
		// Of p1 (10), p2 (20) and p3 (9), only p2 has a count above 10, since 10 itself is not
		// greater.
		for (Object item : sdbMgr.query( Model2.class ).filter("count", ">", 10).run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}

	public void test_filter_id_and_count() throws Exception {
		for (Object item : sdbMgr.query( Model2.class ).filter("name", "=", "p2").filter("count", "=", 20).run()) {
			System.out.println(StrUtil.dumpToStr(item));
		}
	}

    public void test_dummy() { assertTrue(true); }

	/**
	 * The methods run in the order written: later ones read what earlier ones store. Unless aws.sdb.endpoint
	 * names a server, they run against the SimpleDB stand-in on a free loopback port.
	 */
	public static Test suite() {
		// Naming each test keeps the order the data needs. A method not listed here does not run
		// through suite(), and a listed name with no matching method becomes a test that fails
		// when run.
		TestSuite suite = new TestSuite();
		for (String name : new String[] { "test_model", "test_domain_create", "test_domain_list", "test_put",
				"test_batchput", "test_batchput2", "test_get", "test_get_non_exist", "test_delete", "test_select_all",
				"test_select_field", "test_select_id", "test_filter_age", "test_filter_between", "test_filter_id",
				"test_filter_id_and_age", "test_select_limit", "test_select_all_2", "test_select_field_2",
				"test_filter_count", "test_filter_id_and_count", "test_dummy" })
			suite.addTest(TestSuite.createTest(SdbTest.class, name));
		// TestSetup runs its setUp once before the whole suite and its tearDown once after it, not
		// around each test.
		return new TestSetup(suite) {
			private HttpServer server;

			protected void setUp() throws Exception {
				if (System.getProperty(SdbMgr.ENDPOINT_PROPERTY) == null) {
					// Port 0 lets the system assign a free port, and the endpoint is built from
					// the port the server actually bound.
					server = SdbStandIn.start(0);
					System.setProperty(SdbMgr.ENDPOINT_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
				}
			}

			protected void tearDown() {
				if (server != null) {
					server.stop(0);
					System.clearProperty(SdbMgr.ENDPOINT_PROPERTY);
				}
			}
		};
	}

	public static void main( String argv[] ) {
		TestUtil.runTests( SdbTest.class );
	}	
}
