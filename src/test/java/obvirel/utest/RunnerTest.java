/*
 * Checks that Runner invokes a named method on a target with zero, one or two arguments. Each
 * TestClass1 method only sets bRun, so a true flag after run() shows that the named method was
 * called.
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.sys.Runner;

public class RunnerTest extends TestCase {
	public static class TestClass1 {
		boolean bRun = false;
		public void method1() {
			bRun = true;
		}
		public void method1a(String arg1) {
			bRun = true;
		}
		public void method1b(Long arg1) {
			bRun = true;
		}
		
		public void method2(String arg1, Long arg2) {
			bRun = true;
		}
		
	}
	
	protected void setUp() {
	}
	protected void tearDown() {
	}
	
	public void test_runner1() {
		{
			// A fresh TestClass1 in each block keeps an earlier call's flag from satisfying a
			// later assertion.
			TestClass1 tc = new TestClass1();
			new Runner(tc, "method1").run();
			// The flag is read right after run(), so the call must have finished on this thread by
			// then.
			assertTrue(tc.bRun);
		}
		
		{
			TestClass1 tc = new TestClass1();
			new Runner(tc, "method1a", "arg1").run();
			assertTrue(tc.bRun);
		}
		{
			TestClass1 tc = new TestClass1();
			new Runner(tc, "method1b", new Long(1)).run();
			assertTrue(tc.bRun);
		}

		{
			TestClass1 tc = new TestClass1();
			new Runner(tc, "method2", "arg1", new Long(2)).run();
			assertTrue(tc.bRun);
		}

	}
	
	public void test1() {
		assertEquals( 1, 1 );
		assertEquals( "abc", "abc" );
		assertTrue( true );
	}
	
	public void test2() throws Exception {
		return;
	}
	

	public static void main( String argv[] ) {
		TestUtil.runTests( RunnerTest.class );
	}	
}
