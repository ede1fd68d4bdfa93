/*
 * Tests WebUtil's parameter parsing, bean filling and cookie handling on spring-test's mock
 * request and response. It also tests WebUtil's URL loading and ping against a JDK HttpServer
 * bound to a free loopback port. That server is stopped in a finally block, so a failing assertion
 * still releases the port.
 */
package obvirel.utest;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.servlet.http.Cookie;

import junit.framework.TestCase;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import obvirel.web.WebUtil;

/**
 * WebUtil's request and cookie helpers on spring-test's servlet request and response, and its
 * URL fetch and ping against a JDK HTTP server on a loopback port.
 */
public class WebUtilTest extends TestCase
{
	/**
	 * The target for getParams. The test expects name and count to be filled from parameters of
	 * the same name, and untouched, which has no parameter, to keep its initial value.
	 */
	public static class Params
	{
		public String name;
		public int count;
		public String untouched = "keep";
	}

	public void test_requestParams() throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("name", "joe");
		request.setParameter("count", "42");
		// This value is not a number, so the int lookup below must fall back to its default of 7.
		request.setParameter("bad", "4x");
		// The later asserts expect "TRUE" to read as true and "1" to read as false rather than as
		// the default true.
		request.setParameter("flag", "TRUE");
		request.setParameter("one", "1");

		Params params = WebUtil.getParams(request, new Params());
		assertEquals("joe", params.name);
		assertEquals(42, params.count);
		assertEquals("keep", params.untouched);

		assertEquals(42L, WebUtil.getParameter(request, "count", 7L));
		assertEquals(7, WebUtil.getParameter(request, "bad", 7));
		assertEquals(1.5, WebUtil.getParameter(request, "missing", 1.5), 0.0);
		assertEquals("dflt", WebUtil.getParameter(request, "missing", "dflt"));
		assertTrue(WebUtil.getParameter(request, "flag", false));
		assertFalse(WebUtil.getParameter(request, "one", true));
	}

	public void test_cookies()
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName("www.example.com");
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebUtil.setCookie(request, response, "a", "1");
		Cookie set = response.getCookie("a");
		assertEquals("1", set.getValue());
		assertEquals(".example.com", set.getDomain());
		assertEquals(365 * 86400, set.getMaxAge());

		request.setCookies(new Cookie("b", "2"));
		assertEquals("2", WebUtil.getCookie(request, "b"));
		// Cookie a was only added to the response and never to the request, so the default is
		// returned.
		assertEquals("none", WebUtil.getCookie(request, "a", "none"));

		// Without a request the cookie is cleared with no domain.
		response = new MockHttpServletResponse();
		WebUtil.clearCookie(response, "b");
		assertEquals(0, response.getCookie("b").getMaxAge());
		assertNull(response.getCookie("b").getDomain());
		// With a request, an absent cookie is left alone.
		WebUtil.clearCookie(request, response, "a");
		assertNull(response.getCookie("a"));
	}

	public void test_fetchAndPing() throws Exception
	{
		final byte[] body = "line1\r\nline2".getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		try
		{
			String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
			// The body uses CRLF, but the result is expected with each line ended by a single LF,
			// including the last line.
			assertEquals("line1\nline2\n", WebUtil.loadUrlAsString(url));
			// The expected count equals the body's byte length, which is 12 for two five-letter
			// lines and one CRLF.
			assertEquals(body.length, WebUtil.sendUrlRequest(url));
		}
		finally
		{
			server.stop(0);
		}
	}

	public static void main(String[] argv)
	{
		TestUtil.runTests(WebUtilTest.class);
	}
}
