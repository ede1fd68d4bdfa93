/*
 * Named date-time patterns exposed in pairs: one method returns the SimpleDateFormat for a pattern
 * and its companion formats a Date with it. Every format comes from getSDFormat, which asks TlsMap
 * for the entry keyed by the pattern string and hands it sTimeStrFactory to build one from that
 * key.
 */
package obvirel.str;

import java.text.SimpleDateFormat;
import java.util.Date;

import obvirel.sys.TlsMap;

public class TextUtil {
	/**
	 * Casts the key to String and uses it as the pattern, so any other key type throws
	 * ClassCastException.
	 */
	private static TlsMap.Factory<SimpleDateFormat> sTimeStrFactory = new TlsMap.Factory<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat create(Object key) {
			String formatStr = (String)key;
			return new SimpleDateFormat(formatStr);
		}
	};

	/**
	 * The pattern string serves both as the TlsMap key and as the factory's input.
	 */
	public static SimpleDateFormat getSDFormat(String timeStr) {
		return TlsMap.get(timeStr, sTimeStrFactory);
	}
	
	public static SimpleDateFormat yearDateFormat() {
		return getSDFormat("yyyy-MM-dd");
	}

	public static String yearDateStr(Date time) {
		return yearDateFormat().format(time);
	}

	public static SimpleDateFormat fullDateTimeMSFormat() {
		// S prints milliseconds without padding, so 5 ms prints as .5 and 50 ms as .50.
		return getSDFormat("yyyy-MM-dd HH:mm:ss.S");
	}

	public static String fullDateTimeMSStr(Date time) {
		return fullDateTimeMSFormat().format(time);
	}

	public static SimpleDateFormat fullDateTimeFormat() {
		return getSDFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static String fullDateTimeStr(Date time) {
		return fullDateTimeFormat().format(time);
	}

	public static SimpleDateFormat normalDateTimeFormat() {
		// z appends the time zone name, such as UTC.
		return getSDFormat("yyyy-MM-dd HH:mm:ss z");
	}

	public static String normalDateTimeStr(Date time) {
		return normalDateTimeFormat().format(time);
	}

	public static SimpleDateFormat yearMinuteAmPmFormat() {
		// hh is the 1-12 hour and a the AM/PM marker, so 1:05 PM prints 01:05PM in an English
		// locale.
		return getSDFormat("yyyy-MM-dd hh:mma");
	}

	public static String yearMinuteAmPmStr(Date time) {
		return yearMinuteAmPmFormat().format(time);
	}

	public static SimpleDateFormat fullDateTimeNameFormat() {
		// Only digits and one underscore, with no spaces or colons.
		return getSDFormat("yyyyMMdd_HHmmss");
	}

	public static String fullDateTimeNameStr(Date time) {
		return fullDateTimeNameFormat().format(time);
	}

	public static SimpleDateFormat monthTimeNameFormat() {
		return getSDFormat("MMdd_HHmmss");
	}

	public static String monthTimeNameStr(Date time) {
		return monthTimeNameFormat().format(time);
	}

	public static SimpleDateFormat monthNameDayFormat() {
		// MMM gives the locale's short month name.
		return getSDFormat("MMM dd");
	}

	public static String monthNameDayStr(Date time) {
		return monthNameDayFormat().format(time);
	}
}
