/*
 * Static helpers for servlet code: reading request parameters as typed values or into an object's
 * fields; reading, setting and clearing cookies scoped to path / and to a domain derived from the
 * server name; fetching URLs; building anchor tags; and splitting a content type header. setCookie
 * and clearCookie both call getDomain, so when a request is given a cookie is cleared with the
 * same path and domain it was set with. LoginMgr uses the cookie methods for its login token.
 */
package obvirel.web;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.ConvertUtilsBean;

import obvirel.io.IOUtil;
import obvirel.sys.ReflectUtil;

public class WebUtil
{
	private static final Logger logger = Logger.getLogger(WebUtil.class.getName());
	/**
	 * Shared converter that getParams uses to turn each request string into the target field's
	 * type.
	 */
	private static final ConvertUtilsBean convertUtilsBean = new ConvertUtilsBean();


	public static <T> T getParams(ServletRequest request, T params)
		throws Exception
	{
		// Only names that are keys of the field map are looked up, so extra request parameters are
		// ignored and fields without a matching parameter keep their current value.
		Map<String, Field> fieldMap = ReflectUtil.getFieldMap(params.getClass());
		Set<String> fieldNames = fieldMap.keySet();
		for (String fieldName : fieldNames)
		{
			String paramStr = request.getParameter(fieldName);
			if (paramStr != null)
			{
				Field field = fieldMap.get(fieldName);
				Object value = convertUtilsBean.convert(paramStr, field.getType());
				field.set(params, value);
			}
		}

		return params;
	}


	public static String getParameter(ServletRequest request, String name, String defaultValue)
	{
		String value = request.getParameter(name);
		return (value != null) ? value : defaultValue;
	}


	public static long getParameter(ServletRequest request, String name, long defaultValue)
	{
		String value = request.getParameter(name);
		try
		{
			// A missing parameter gives parseLong a null, which throws NumberFormatException, so
			// absent and malformed values both fall back to the default.
			defaultValue = Long.parseLong(value);
		}
		catch (NumberFormatException ex)
		{
			;
		}
		return defaultValue;
	}


	public static int getParameter(ServletRequest request, String name, int defaultValue)
	{
		String value = request.getParameter(name);
		try
		{
			// As with the long overload, parseInt(null) throws NumberFormatException, so an absent
			// parameter also yields the default.
			defaultValue = Integer.parseInt(value);
		}
		catch (NumberFormatException ex)
		{
			;
		}
		return defaultValue;
	}


	public static double getParameter(ServletRequest request, String name, double defaultValue)
	{
		String value = request.getParameter(name);
		try
		{
			// parseDouble(null) throws NullPointerException instead, which is why this overload
			// catches both exception types.
			defaultValue = Double.parseDouble(value);
		}
		catch (NumberFormatException | NullPointerException ex)
		{
			;
		}
		return defaultValue;
	}


	public static boolean getParameter(ServletRequest request, String name, boolean defaultValue)
	{
		// The default is turned into a string so a missing parameter takes the same path; matching
		// ignores case, so "TRUE" gives true, and any other text, such as "yes" or "1", gives
		// false.
		String value = getParameter(request, name, defaultValue ? "true" : "false");
		return value.toLowerCase().equals("true");
	}


	public static String getCookie(HttpServletRequest request, String name)
	{
		return getCookie(request, name, null);
	}


	public static String getCookie(HttpServletRequest request, String name, String defaultValue)
	{
		Cookie cookie = getCookieObj(request, name);
		return (cookie != null) ? cookie.getValue() : defaultValue;
	}

	private static Cookie getCookieObj(HttpServletRequest request, String name)
	{
		// getCookies may return null when the request carries no cookies, hence the check; the
		// first cookie with a matching name wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null)
		{
			for (Cookie cookie : cookies)
			{
				if (cookie.getName().equals(name))
					return cookie;
			}
			return null;
		}
		else  // no cookies
		{
			return null;
		}
	}


	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value, int maxAge)
	{
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		cookie.setDomain(getDomain(request));
		response.addCookie(cookie);
	}


	/**
	 * Sets a cookie that expires after one year.
	 */
	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value)
	{
		// 60*60*24*365 = 31,536,000 seconds.
		int oneYear = 60*60*24*365;
		setCookie(request, response, name, value, oneYear);
	}


	/**
	 * Session cookies are deleted when the browser is close.
	 */
	public static void setSessionCookie(HttpServletRequest request, HttpServletResponse response, String name, String value)
	{
		// A negative max age makes this a browser-session cookie under the servlet Cookie API.
		setCookie(request, response, name, value, -1);
	}


	public static void clearCookie(HttpServletResponse response, String name)
	{
		clearCookie(null, response, name);
	}

	/**
	 * With a request given, nothing is sent if the cookie is absent. Max age 0 tells the browser
	 * to delete the cookie. The path and domain match setCookie so the same cookie is targeted.
	 * Without a request no domain is set.
	 */
	public static void clearCookie(HttpServletRequest request, HttpServletResponse response, String name)
	{
		if (request != null)
		{
			Cookie cookie = getCookieObj(request, name);
			if (cookie == null)
				return;  // cookie does not exist
		}
		Cookie cookieToClear = new Cookie(name, "");
		cookieToClear.setMaxAge(0);
		cookieToClear.setPath("/");
		if (request != null)
			cookieToClear.setDomain(getDomain(request));
		response.addCookie(cookieToClear);
	}


	public static String getDomain(HttpServletRequest request)
	{
		String server = request.getServerName().toLowerCase();
		int startSearch = server.length() - 5;
		if (startSearch >= 0)
		{
			int index = server.lastIndexOf('.', startSearch);
			if (index >= 0)
				return server.substring(index);
			else
				return "";
		}
		else
			return "";
	}


	public static String loadUrlAsString(String urlPath)
		throws Exception
	{
		URL url = new URL(urlPath);
		URLConnection conn = url.openConnection();
		StringBuilder sb = new StringBuilder(1024);
		String input;
		// Lines are read in the platform default charset and each gets a trailing newline, so the
		// result ends with one even if the body did not.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream())))
		{
			while ((input = in.readLine()) != null)
				sb.append(input).append("\n");
		}

		return sb.toString();
	}


	public static int sendUrlRequest(String urlPath)
			throws Exception
	{
		URL url = new URL(urlPath);
		URLConnection conn = url.openConnection();
		// The stream is closed after IOUtil.drain has read it, and drain's int result is returned
		// as it stands.
		try (InputStream is = conn.getInputStream())
		{
			return IOUtil.drain(is);
		}
	}


	public static StringBuilder makeHref(StringBuilder sb, String url, String text)
	{
		// url and text are appended as given, with no escaping.
		sb.append("<a href='").append(url).append("'>").append(text).append("</a>");
		return sb;
	}


	public static StringBuilder makeHref(StringBuilder sb, String url, String param1, String text)
	{
		sb.append("<a href='").append(url).append(param1).append("'>").append(text).append("</a>");
		return sb;
	}


	/**
	 * Parse the first part(type) and second part(charset) of a content type header.
	 * @param contentType
	 * @return array [type, charset]
	 */
	public static String[] parseContentType(String contentType)
	{
		String result[] = new String[2];
		if (contentType != null)
		{
			// Example: "text/html; charset=UTF-8" gives [text/html, UTF-8], and "text/html; utf-8"
			// with no equals sign keeps utf-8. A null header leaves both entries null, and a
			// header with no semicolon leaves the charset null.
			String tokens[] = contentType.split(";");
			result[0] = tokens[0].trim();
			if (tokens.length > 1)
			{
				String tokens2[] = tokens[1].trim().split("=");
				if (tokens2.length == 1)
					result[1] = tokens2[0].trim();
				else
					result[1] = tokens2[1].trim();
			}
		}
		return result;
	}
}
