/*
 * Feeds UsageTime intervals and prints its state for inspection; apart from the trivial test1,
 * nothing is asserted. Each update covers the 400 ms ending at the current time, and the sleeps
 * between updates change how the recorded intervals sit relative to each other.
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.sys.UsageTime;

public class UsageTimeTest
    extends TestCase
{
	protected void setUp()
	{

	}

	protected void tearDown()
	{

	}

	public void test_ut1()
		throws Exception
	{
		UsageTime ut = new UsageTime(10, 100, 1);
		ut.update(System.currentTimeMillis() - 400, System.currentTimeMillis());
		System.out.println(ut.toString());
	}

	public void test_ut2()
		throws Exception
	{
		UsageTime ut = new UsageTime(10, 100, 1);
		ut.update(System.currentTimeMillis() - 400, System.currentTimeMillis());
		// With a 300 ms sleep, the second 400 ms interval overlaps the first by about 100 ms.
		Thread.sleep(300);
		ut.update(System.currentTimeMillis() - 400, System.currentTimeMillis());
		System.out.println(ut.toString());
	}

	public void test_ut3()
		throws Exception
	{
		UsageTime ut = new UsageTime(10, 100, 1);
		ut.update(System.currentTimeMillis() - 400, System.currentTimeMillis());
		// After 1000 ms the second interval begins about 600 ms after the first one ended, leaving
		// a gap between them.
		Thread.sleep(1000);
		ut.update(System.currentTimeMillis() - 400, System.currentTimeMillis());
		System.out.println(ut.toString());
	}

	public void test_ut4()
		throws Exception
	{
		UsageTime ut = new UsageTime(10, 100, 2);
		ut.update(System.currentTimeMillis() - 400, System.currentTimeMillis());
		// Asks for loads at the current time with a second argument of 10, then prints every
		// element returned.
		int loads[] = ut.getLoads(System.currentTimeMillis(), 10);
		System.out.println(ut.toString());
		System.out.print("Loads:");
		for (int load : loads)
			System.out.print(" " + load);
		System.out.println("");
	}

	public void test1()
	{
		assertEquals(1, 1);
		assertEquals("abc", "abc");
		assertTrue(true);
	}


	public static void main(String[] argv)
	{
		TestUtil.runTests(UsageTimeTest.class);
	}
}
