/*
 * Checks TlsMap, a static key-value store whose entries are kept per thread. Typed getters return
 * false, 0 or null for absent keys. A value put on one thread is not seen by another thread and is
 * not changed by it.
 */
package obvirel.utest;

import junit.framework.Assert;
import junit.framework.TestCase;

import obvirel.sys.TlsMap;

public class TlsMapTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}
	
	public void test_singleThread1() {
		TlsMap.put("key1", "abc");
		assertEquals( TlsMap.get("key1"),  "abc" );
		assertEquals( TlsMap.get("key2"),  null );
	}
	public void test_singleThread2() {
		TlsMap.putBoolean("bool1", true);
		assertTrue( TlsMap.getBoolean("bool1") );
		assertTrue( !TlsMap.getBoolean("bool2") );
		TlsMap.putBoolean("bool1", false);
		assertTrue( !TlsMap.getBoolean("bool1") );

		TlsMap.putInt("int1", 3);
		assertEquals( TlsMap.getInt("int1"), 3 );
		assertEquals( TlsMap.getInt("int2"), 0 );

		// The null check comes before the put, so it needs that nothing earlier on this thread
		// stored str1.
		assertEquals( TlsMap.getString("str1"), null );
		TlsMap.putString("str1", "abc");
		assertEquals( TlsMap.getString("str1"), "abc" );
	}
	public void test_multiThread1() throws Exception {
		TlsMap.put("key1", "abc");
		assertEquals( TlsMap.get("key1"),  "abc" );
		Thread thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Assert.assertEquals is called statically because this Runnable is not a
				// TestCase.
				Assert.assertEquals( TlsMap.get("key1"), null );
				TlsMap.put("key1", "xyz");
				Assert.assertEquals( TlsMap.get("key1"), "xyz" );
			}
		});
		// An assertion error in thread2 ends only that thread; it is kept and failed here.
		final Throwable[] failure = new Throwable[1];
		thread2.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		thread2.start();
		// join waits for thread2, including its exception handler, and makes the write to
		// failure[0] visible here.
		thread2.join();
		assertNull( failure[0] );
		
		// The main thread's value must still be abc after thread2 put xyz under the same key.
		assertEquals( TlsMap.get("key1"),  "abc" );
	}
	public void test_dummy() throws Exception {
		assertEquals( 1, 1 );
		assertEquals( "abc", "abc" );
		assertTrue( true );
	}

	public static void main( String argv[] ) {
		TestUtil.runTests( TlsMapTest.class );
	}	
}
