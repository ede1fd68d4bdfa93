/*
 * Checks that ReflectUtil.run calls a named method on a target with optional arguments and returns
 * its result, using String.length and String.indexOf on "abc".
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.sys.ReflectUtil;

public class ReflectTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}
	
	public void test_Reflect() {
		try {
			Object ret = ReflectUtil.run("abc", "length");
			// Going through toString and Integer.valueOf accepts the result whatever its boxed
			// type, as long as it prints as a decimal integer.
			assertTrue( Integer.valueOf(ret.toString()).intValue() == 3 );

			assertTrue( Integer.valueOf(ReflectUtil.run("abc", "indexOf", "b").toString()).intValue() == 1 );
			assertTrue( Integer.valueOf(ReflectUtil.run("abc", "indexOf", "foobar").toString()).intValue() == -1 );

		} catch (Exception e) {
			e.printStackTrace(System.err);
			fail(e.toString());
		}
	}
	
	public void test_dummy() { assertTrue(true); }

	public static void main( String argv[] ) {
		TestUtil.runTests( ReflectTest.class );
	}	
}
