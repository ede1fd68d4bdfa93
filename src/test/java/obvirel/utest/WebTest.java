/*
 * Manual checks of WebUtil's URL helpers against a server expected at localhost:8080: one request
 * whose result is printed, one body fetched as text, and a 5,000-request timing loop. Exceptions,
 * including a refused connection when nothing listens there, are printed rather than rethrown.
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.web.WebUtil;

public class WebTest
    extends TestCase
{
	protected void setUp()
	{

	}

	protected void tearDown()
	{

	}

	public void test_sendUrlRequest()
	{
		System.out.println("Run test_sendUrlRequest");
		try
		{
			String url = "http://localhost:8080";
			System.out.println(url + " returns " + WebUtil.sendUrlRequest(url));
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public void test_loadUrlAsString()
	{
		System.out.println("Run test_loadUrlAsString");
		try
		{
			String url = "http://localhost:8080";
			System.out.println(url + " returns " + WebUtil.loadUrlAsString(url));
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}

	public void test_sendUrlRequest_loop()
	{
		System.out.println("Run test_sendUrlRequest_loop");
		try
		{
			int loop = 5000;
			String url = "http://localhost:8080";
			long startTime = System.currentTimeMillis();
			for (int i=0;i<loop;i++)
				WebUtil.sendUrlRequest(url);
			long endTime = System.currentTimeMillis();
			// Clamping to 1 ms avoids dividing by zero when the loop finishes within one clock
			// tick; for example, 2,500 ms gives 1000*5000/2500 = 2,000 req/sec.
			long msElapsed = (endTime - startTime) > 0 ? (endTime - startTime) : 1;
			long rps = (1000*loop)/msElapsed;
			System.out.println(loop + " requests in " + msElapsed + "ms.  req/sec: " + rps);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(System.err);
		}
	}


	public static void main(String[] argv)
	{
		TestUtil.runTests(WebTest.class);
	}
}
