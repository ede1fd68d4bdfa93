package obvirel.utest;

import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Runs a TestCase class's tests from its main, printing the results.
 */
public class TestUtil
{
	public static void runTests(Class<? extends junit.framework.TestCase> testClass)
	{
		TestResult result = TestRunner.run(new TestSuite(testClass));
		if (!result.wasSuccessful())
			System.exit(1);
	}
}
