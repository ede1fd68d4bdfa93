/*
 * Static helpers for null-tolerant string comparison, lenient parsing with fallback defaults,
 * escaping, trimming, zero padding and joining, plus a pair of map codecs. mapToStr writes a map
 * either as a brace-wrapped key=value list or, in hex mode, as a URL-encoded list whose values
 * carry a 0x prefix, and strToMap tells the two shapes apart by checking for the braces. The
 * dumpToStr overloads build on mapToStr, printing lists element by element and other objects
 * through ReflectUtil.objToMap. Shared state is limited to static fields built at class load: the
 * comment regex and its compiled pattern, the space literal behind spaces, and the set of types
 * isBasicType accepts.
 */
package obvirel.str;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import obvirel.sys.ReflectUtil;

// String utility functions
public class StrUtil {
	public static final String sCommentPatternStr = "(?:/\\*(?:[^*]|(?:\\*+[^*/]))*\\*+/)|(?://.*)";
	/**
	 * spaces(count) takes a prefix of this literal, so count must lie between zero and its length.
	 */
	private static final String sSpace80 = "                                                                                ";
	/**
	 * Compiled once from sCommentPatternStr and reused by every removeComment call.
	 */
	public static Pattern sCommentPattern = Pattern.compile(sCommentPatternStr);
	
	/**
	 * Casts each element to String in index order, so any non-String element throws
	 * ClassCastException; an empty vector gives an empty array.
	 */
	public static String[] vector2strings(Vector vv) {
		String[] res = new String[vv.size()];
		for (int ii = 0; ii < vv.size(); ii++) {
			res[ii] = (String)vv.elementAt(ii);;
		}
		return res;
	}

	/**
	 * Copies element references by index into a new array of the same size.
	 */
	public static Object[] vector2array(Vector vv) {
		Object[] res = new Object[vv.size()];
		for (int ii = 0; ii < vv.size(); ii++) {
			res[ii] = vv.elementAt(ii);
		}
		return res;
	}
	
	/**
	 * The parameter doubles as the result and is overwritten only when parseInt succeeds, so null,
	 * "12a" or an out-of-range "3000000000" all return the default.
	 */
	public static int str2int(String val, int defaultval) {
		try {
			defaultval = Integer.parseInt(val);
		} catch (Exception exc) {
		}
		return defaultval;
	}
	
	/**
	 * Compares each element's toString with name and returns the first matching index, or -1; a
	 * null element throws NullPointerException from toString.
	 */
	public static int findIndexByName(Vector vv, String name) {
		int res = -1;
		for (int ii = 0; ii < vv.size(); ii++) {
			if (nullEquals(vv.elementAt(ii).toString(), name)) {
				res = ii;
				break;
			}
		}
		return res;

	}
	
	/**
	 * Decodes backslash escapes: t, r and n after a backslash become tab, CR and LF, any other
	 * escaped char is kept without its backslash (two backslashes give one), and a lone trailing
	 * backslash is kept as is.
	 */
	public static String textEsc2Binary(String ss) {
	    StringBuilder buf = new StringBuilder();
	    for (int ii=0; ii < ss.length(); ii++) {
	    	if (ss.charAt(ii) == '\\') {
	    		// Step past the backslash to the escaped char; the bounds check below covers a
	    		// backslash at the very end.
	    		ii++;
	    		if (ii < ss.length()) {
	    			if (ss.charAt(ii) == 't') {
	    				buf.append("\t");
	    			} else if (ss.charAt(ii) == 'r') {
	    				buf.append("\r");
	    			} else if (ss.charAt(ii) == 'n') {
	    				buf.append("\n");
	    			} else {
	    				buf.append(ss.charAt(ii));
	    			}
		    	} else {
		    		buf.append('\\');
		    	}
	    	} else {
	    		buf.append(ss.charAt(ii));
	    	}
	    }
	    return buf.toString();
	}

	/**
	 * Only tab, CR and LF are escaped and backslashes pass through unchanged, so textEsc2Binary
	 * restores the input exactly only when it holds no backslash.
	 */
	public static String textBinary2Esc(String ss) {
	    StringBuilder buf = new StringBuilder();
	    for (int ii=0; ii < ss.length(); ii++) {
			if (ss.charAt(ii) == '\t') {
				buf.append("\\t");
			} else if (ss.charAt(ii) == '\r') {
				buf.append("\\r");
			} else if (ss.charAt(ii) == '\n') {
				buf.append("\\n");
			} else {
				buf.append(ss.charAt(ii));
			}
	    }
	    return buf.toString();
	}
	
	/**
	 * Aliases that delegate to nullEquals and nullEqualsNoCase.
	 */
	public static boolean equals(String str1, String str2) {
		return nullEquals(str1, str2);
	}

	public static boolean iequals(String str1, String str2) {
		return nullEqualsNoCase(str1, str2);
	}
	
	/**
	 * The same reference, including two nulls, is equal; a null first argument is unequal, and a
	 * null second argument reaches String.equals, which returns false.
	 */
	public static boolean nullEquals(String str1, String str2) {
		return (str1 == str2) ? true : ((str1 == null || str1 == null) ? false : str1.equals(str2));
	}
	
	/**
	 * Starts from true and clears it on a one-sided null or when compareToIgnoreCase finds a
	 * difference.
	 */
	public static boolean nullEqualsNoCase(String str1, String str2) {
		boolean res = true;
		if (str1 != str2) {
			if (str1 == null || str2 == null) {
				res = false;
			} else {
				if (str1.compareToIgnoreCase(str2) != 0) {
					res = false;
				}
			}
		}
		return res;  
	}
	
	/**
	 * Orders null before any string and treats two nulls as equal; non-null pairs use natural
	 * String order.
	 */
	public static int nullCompare(String str1, String str2) {
		return (str1 == str2) ? 0 : ((str1 == null) ? -1 : ((str2 == null) ? 1 : str1.compareTo(str2)));
	}
	
	public static int nullCompareNoCase(String str1, String str2) {
		return (str1 == str2) ? 0 : ((str1 == null) ? -1 : ((str2 == null) ? 1 : str1.compareToIgnoreCase(str2)));
	}
	
	/**
	 * Same null ordering as nullCompare, applied to toString results, so Integers 10 and 9 compare
	 * as "10" against "9" and give a negative result.
	 */
	public static int nullObjCompare(Object str1, Object str2) {
		return (str1 == str2) ? 0 : ((str1 == null) ? -1 : ((str2 == null) ? 1 : str1.toString().compareTo(str2.toString())));
	}
	
	public static int nullObjCompareNoCase(Object str1, Object str2) {
		return (str1 == str2) ? 0 : ((str1 == null) ? -1 : ((str2 == null) ? 1 : str1.toString().compareToIgnoreCase(str2.toString())));
	}
	
	/**
	 * Returns -1 when either side is null, else the position of str2's text inside str1's text.
	 */
	public static int nullIndexOf(Object str1, Object str2) {
		return (str1 == null || str2 == null) ? -1 : str1.toString().indexOf(str2.toString()); 
	}
	
	/**
	 * Sorting groups equal chars, so comparing with the last kept letter is enough to drop
	 * duplicates; non-letters are skipped and case is kept. Example: "banana 2" sorts to space, 2,
	 * a, a, a, b, n, n and gives "abn".
	 */
	public static String toSortedName(String name) {
		StringBuilder buf = new StringBuilder();
		char prevChar = '\0';
		char[] chars = name.toCharArray();
		Arrays.sort(chars);
		for (int ii = 0; ii < chars.length; ii++) {
			if (Character.isLetter(chars[ii])) {
				if (prevChar != chars[ii]) {
					buf.append(chars[ii]);
					prevChar = chars[ii];
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Maps every char of the argument to the whole argument, so a repeated char just rewrites the
	 * same value; "ab" maps both a and b to "ab".
	 */
	public static Hashtable buildCharsMap(String tlds) {
		Hashtable res = new Hashtable();
		for (int ii = 0; ii < tlds.length(); ii++) {
			res.put(new Character(tlds.charAt(ii)), tlds);
		}
		return res;
	}
	
	/**
	 * Any exception while opening, loading or closing yields null instead of a partly loaded
	 * object; try-with-resources closes the stream on both paths.
	 */
	public static Properties readProperties(File ff) {
		Properties res = null;
		try (FileInputStream ins = new FileInputStream(ff)) {
			res = new Properties();
			res.load(ins);
		} catch (Exception exc) {
			res = null;
		}
		return res;
	}
	
	/**
	 * Skips the delimiter past the match. Example: "a.b.c" with "." gives "c". With no delimiter, the
	 * whole string comes back.
	 */
	public static String parseLastPart(String xx, String dd) {
		// lastIndexOf picks the final occurrence, so a delimiter at the end yields an empty
		// string, e.g. "abc." gives "".
		int ind = xx.lastIndexOf(dd);
		if (ind != -1) {
			return xx.substring(ind + dd.length());
		} else {
			return xx;
		}
	}
	
	/**
	 * Uses a dot, so a qualified name such as a.b.C gives C.
	 */
	public static String parseLastPart(String xx) {
		return parseLastPart(xx, ".");
	}
	
	/**
	 * Taking off the delimiter's length too drops it. Example: "a.b.c" gives "a.b" and "abc." gives "abc".
	 */
	public static String trimLastPart(String xx, String dd) {
		String ll = parseLastPart(xx, dd);
		// An unchanged length means no delimiter was found. Example: "x/yy" with "/" has last part
		// "yy", so 4 - 2 - 1 = 1 char is kept, giving "x".
		if (ll.length() != xx.length()) {
			return xx.substring(0, xx.length() - ll.length() - dd.length());
		}
		return xx;
	}

	/**
	 * Advances while both strings have a char at ind and the chars match, so ind ends as the
	 * prefix length: "prefix" and "preset" stop at 3 and give "pre".
	 */
	public static String commonPrefix(String str1, String str2) {
		int ind = 0;
		while (ind < str1.length() && ind < str2.length() && str1.charAt(ind) == str2.charAt(ind)) {
			ind++;
		}
		if (ind == 0) {
			return "";
		} else {
			return str1.substring(0, ind);
		}
	}

	/**
	 * Returns the first offset where sss occurs in buffer, or -1. The inner loop stops at a
	 * mismatch or at the buffer end, and only a run of full length counts, so a match cut off by
	 * the end is rejected. Example: buffer {1,2,3,2,3} and sss {2,3} give 1.
	 */
	public static int scanBytes(byte[] buffer, byte[] sss) {
		for (int ii = 0; ii < buffer.length; ii++) {
			int nn = 0;
			while (nn < sss.length && ii + nn < buffer.length) {
				if (buffer[ii + nn] == sss[nn]) {
					nn++;
				} else {
					break;
				}
			}
			if (nn == sss.length) {
				return ii;
			}
		}
		return -1;
	}

	/**
	 * Removes only the first indicator and only when a char follows it, so "&File" with '&' gives
	 * "File" while "File&" comes back unchanged.
	 */
	public static String getMnemonicStr(String ss, char indicator) {
		int ndx = ss.indexOf(indicator);
		if (ndx != -1 && ndx != ss.length() - 1) {
			String part1 = ss.substring(0, ndx);
			String part2 = ss.substring(ndx + 1);
			ss = part1 + part2;
		}
		return ss;
	}
	
	/**
	 * Returns the char after the first indicator, or 0 when there is no indicator, it ends the
	 * string, or the next char is the indicator again as in "A&&B". Example: "Sa&ve" with '&'
	 * gives 'v'.
	 */
	public static char getMnemonic(String ss, char indicator) {
		char res;
		int ndx = ss.indexOf(indicator);
		if (ndx == -1) {
			res = 0;
		} else if (ndx == ss.length() - 1) {
			res = 0;
		} else {
			res = ss.charAt(ndx+1);
			if (res == indicator) {
				res = 0;
			}
		}
		return res;
	}
	
	/**
	 * Deletes every match of sCommentPattern, e.g. "x = 1; // note" becomes "x = 1; ".
	 */
	public static String removeComment(String text) {
		return sCommentPattern.matcher(text).replaceAll("");
	}

	/**
	 * A null object becomes the text "null" rather than throwing.
	 */
	public static String toString(Object obj) {
		return obj == null ? "null" : obj.toString();
	}

	public static String toString(List ss) {
		return toString(ss, ',');
	}
	
	/**
	 * A null list gives an empty string. A delimiter is added only once the builder holds text, so
	 * leading elements that print as empty get none: "" followed by a gives "a", not ",a". Null
	 * elements print as null.
	 */
	public static String toString(List ss, char delimit) {
		if (ss == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (Object elem : ss) {
				if (sb.length() > 0) {
					sb.append(delimit);
				}
				sb.append(elem);
			}
			return sb.toString();
		}
	}

	/**
	 * Unlike the other overloads, a flag decides the delimiter, so empty elements still get one;
	 * it appends to the caller's builder and returns it for chaining, and a null list throws.
	 */
	public static StringBuilder toString(List ss, char delimit, StringBuilder sb) {
		boolean first = true;
		for (Object elem : ss) {
			if (first) {
				first = false;
			} else {
				sb.append(delimit);
			}
			sb.append(elem);
		}
		return sb;
	}
	
	public static String toString(String[] ss) {
		return toString(ss, ',');
	}
	
	/**
	 * Same joining rule as the List overload, including the null and empty-element cases.
	 */
	public static String toString(String[] ss, char delimit) {
		if (ss == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (String elem : ss) {
				if (sb.length() > 0) {
					sb.append(delimit);
				}
				sb.append(elem);
			}
			return sb.toString();
		}
	}
	
	/**
	 * The default is returned as given; the numeric overloads below format it with String.valueOf,
	 * e.g. 2.5f gives "2.5".
	 */
	public static String toStr(Object obj, String defaultVal) {
		return (obj != null) ? obj.toString() : defaultVal;
	} 
	
	public static String toStr(Object obj, int defaultVal) {
		return (obj == null) ? String.valueOf(defaultVal) : obj.toString();
	}
	
	public static String toStr(Object obj, long defaultVal) {
		return (obj == null) ? String.valueOf(defaultVal) : obj.toString();
	}
	
	public static String toStr(Object obj, float defaultVal) {
		return (obj == null) ? String.valueOf(defaultVal) : obj.toString();
	}
	
	public static String toStr(Object obj, double defaultVal) {
		return (obj == null) ? String.valueOf(defaultVal) : obj.toString();
	}

	/**
	 * Unlike toStr, an empty string also falls back to the default.
	 */
	public static String defaultStr(String obj, String defaultVal) {
		return !isEmpty(obj) ? obj : defaultVal;
	}
	
	/**
	 * Null and empty skip parsing; any parse failure, such as "1.5" or an overflowing value, keeps
	 * the default.
	 */
	public static int toInt(String obj, int defaultInt) {
		try {
			if (obj != null && obj.length() != 0) {
				defaultInt = Integer.parseInt(obj);
			}
		} catch (Exception exc) {
		}
		return defaultInt;
	}
	
	/**
	 * Same rules as toInt, with long range.
	 */
	public static long toLong(String obj, long defaultLong) {
		try {
			if (obj != null && obj.length() != 0) {
				defaultLong = Long.parseLong(obj);
			}
		} catch (Exception exc) {
		}
		return defaultLong;
	}
	
	/**
	 * Boolean.valueOf treats only case-insensitive "true" as true, so any other non-empty text
	 * such as "yes" gives false rather than the default; only null or empty return the default.
	 */
	public static boolean toBool(String obj, boolean defaultBool) {
		try {
			if (obj != null && obj.length() != 0) {
				defaultBool = Boolean.valueOf(obj);
			}
		} catch (Exception exc) {
		}
		return defaultBool;
	}
	
	/**
	 * Null or empty text yields null instead of an exception, while a bad pattern or unparsable
	 * text throws; a new SimpleDateFormat is built on each call.
	 */
	public static Date toDate(String obj, String formatStr) throws Exception {
		Date date;
		if (obj == null || obj.length() == 0) {
			date = null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			date = sdf.parse(obj);
		}
		return date;
	}
	
	/**
	 * Null and zero length count as empty; whitespace does not.
	 */
	public static boolean isEmpty(String obj) {
		return obj == null || obj.length() == 0;
	}
	
	/**
	 * Judged by toString, so an object whose text is empty counts as empty.
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null || (obj.toString().length() == 0);
	}
	
	/**
	 * Counts matches over the whole line and compares with its length, so an empty line gives
	 * true.
	 */
	public static boolean isAllChar(String line, char testChar) {
		int count = 0;
		for (int ii = 0; ii < line.length(); ii++) {
			if (line.charAt(ii) == testChar) {
				count++;
			}
		}
		return count == line.length();
	}
	
	/**
	 * Two nulls match; one null, or either string shorter than len, gives false. Example: "abcd"
	 * and "abxy" give true with len 2 and false with len 3.
	 */
	public static boolean samePrefix(String pre1, String pre2, int len) {
		boolean res = false;
		if (pre1 == null && pre2 == null) {
			res = true;
		} else if (pre1 != null && pre2 != null && pre1.length() >= len && pre2.length() >= len) {
			res = pre1.substring(0,len).equals(pre2.substring(0,len));
		}
		return res;
	}
	
	/**
	 * Strips spaces, tabs, CR and LF from both ends.
	 */
	public static String trimSpaces(String string) {
		return trim(string, " \t\r\n");
	}
	
	/**
	 * Removes chars listed in tirmChars from the front, then from the back, one char per substring
	 * call; null or empty input is returned as is.
	 */
	public static String trim(String string, String tirmChars) {
		if (!isEmpty(string)) {
			while (string.length() > 0 && (tirmChars.indexOf(string.charAt(0)) >= 0)) {
				string = string.substring(1);
			}
			
			int len;
			while ((len = string.length()) > 0 && (tirmChars.indexOf(string.charAt(len - 1)) >= 0)) {
				string = string.substring(0, len - 1);
			}
		}
		return string;
	}

	/**
	 * Adds a slash only when path1 lacks a trailing one, and a leading slash on path2 stays, so
	 * "a/" and "/b" give "a//b".
	 */
	public static String concatPath(String path1, String path2) {
		return path1.endsWith("/") ? (path1 + path2) : (path1 + "/" + path2);
	}
	
	// convert object member field to map 
	public static Map<String,Object> objToMap(Object obj) {
		return ReflectUtil.objToMap(obj);
	}
	
	/**
	 * Braced input is only unwrapped; other input is URL-decoded first. Pairs are split on commas,
	 * trimmed, then split on =, so "a=b=c" stores b, and "a" or "a=" maps a to an empty string.
	 */
	public static Map<String,Object> strToMap(String mapstr) {
		if (mapstr.startsWith("{") && mapstr.endsWith("}")) {
			mapstr = mapstr.substring(1);
			mapstr = mapstr.substring(0, mapstr.length() - 1);
		} else {
			mapstr = URLDecoder.decode(mapstr);
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		for (String pairstr: mapstr.split(",")) {
			String[] pairs = pairstr.trim().split("=");
			if (pairs.length > 1) {
				String val = pairs[1];
				// The 0x prefix is the marker mapToStr writes in hex mode; if HexUtil.hex2str
				// throws, the raw text including 0x is kept.
				if (val.startsWith("0x")) {
					try {
						val = HexUtil.hex2str(val.substring(2));
					}
					catch (Exception err) { }
				}
				map.put(pairs[0], val);
			} else {
				map.put(pairs[0], "");
			}
		}
		
		return map;
	}
	
	public static String mapToStr(Map<String,?> map) {
		return mapToStr(map, true);
	}
	/**
	 * In hex mode each value becomes 0x plus HexUtil.str2hex of its text and the joined list is
	 * URL-encoded with no braces; otherwise plain values go inside braces. Entries follow the
	 * map's iteration order.
	 */
	public static String mapToStr(Map<String,?> map, boolean toHexVal) {
		StringBuilder sb = new StringBuilder();
		boolean isFirst=true;
		if (!toHexVal) {
			sb.append("{");
		}
		
		for (Map.Entry<String,?> entry: map.entrySet()) {
			if (isFirst) {
				isFirst=false;
			} else {
				sb.append(",");
			}
			
			// Concatenation turns a null value into "null" instead of throwing.
			String val = "" + entry.getValue();
			if (toHexVal) {
				val = "0x" + HexUtil.str2hex(val);
			}
			
			sb.append(entry.getKey())
				.append("=").append(val);
		}
		
		// Hex mode writes no braces, so strToMap sends this form to URL decoding.
		if (toHexVal) {
			return URLEncoder.encode(sb.toString());
		} else {
			sb.append("}");
			return sb.toString();
		}
	}
	
	/**
	 * Copies entries into a new HashMap to widen the value type to Object.
	 */
	public static Map<String,Object> strMapToMap(Map<String,String> smap) {
		Map<String,Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, String> entry: smap.entrySet()) {
			map.put(entry.getKey(), entry.getValue());
		}
		
		return map;
	}
	
	/**
	 * Plain brace form with unencoded values.
	 */
	public static String dumpToStr(Map<String,?> map) {
		return mapToStr(map, false);
	}
	
	/**
	 * Elements are joined by ", "; a null element shows as null, other non-basic elements are
	 * dumped through their fields.
	 */
	public static String dumpToStr(List olist) {
		if (olist == null) {
			return "null";
		}
		else {
			StringBuilder sb = new StringBuilder();
			for (Object obj: olist) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				// isBasicType calls getClass, so the null check must come first.
				if (obj == null || isBasicType(obj)) {
					sb.append(obj);
				} else {
					sb.append(dumpToStr(obj));
				}
			}
			return sb.toString();
		}
	}
	
	public static String dumpToStr(Object[] olist) {
		return dumpToStr(Arrays.asList(olist));
	}
	
	/**
	 * Turns the object's fields into a map through ReflectUtil and prints it in brace form.
	 */
	public static String dumpToStr(Object obj) {
		return mapToStr(objToMap(obj), false);
	}

	/**
	 * Null yields an empty list; split drops trailing empty items, so "a,,b," gives a, an empty
	 * item, then b.
	 */
	public static List<String> strToList(String listStr) {
		List<String> res = new ArrayList<String>();
		if (listStr != null) {
			for (String str: listStr.split(",")) {
				res.add(str);
			}
		}
		return res;
	}

	/**
	 * Example: spaces(3) gives three spaces.
	 */
	public static String spaces(int count) {
		return sSpace80.substring(0, count);
	}

	/**
	 * Digit pieces are gathered into num and flushed, left-padded with zeros to padLen, when a
	 * non-digit piece or the end arrives; a digit run "7" with padLen 3 becomes "007", and a run
	 * longer than padLen gets no zeros since lenp is then negative.
	 */
	public static String padNumberLeading0(String ss, int padLen) {
		String slist[] = ss.split("(?<=\\d+)|(?=\\d+)");
		StringBuilder buf = new StringBuilder();
		StringBuilder num = new StringBuilder();
		for (int ii = 0; ii < slist.length; ii++) {
			// A piece counts as a digit only when it is a single digit char; anything else first
			// flushes the pending digits.
			if (slist[ii].length() != 1 || !Character.isDigit(slist[ii].charAt(0))) {
				if (num.length() > 0) {
					int lenp = padLen - num.length();
					for (int jj = 0; jj < lenp; jj++) {
						buf.append('0');
					}
					buf.append(num);
					num.setLength(0);
				}
				buf.append(slist[ii]);
			} else {
				if (Character.isDigit(slist[ii].charAt(0))) {
					num.append(slist[ii]);
				}
			}
		}
		// Flush digits still pending when the input ends with a number.
		if (num.length() > 0) {
			int lenp = padLen - num.length();
			for (int jj = 0; jj < lenp; jj++) {
				buf.append('0');
			}
			buf.append(num);
			num.setLength(0);
		}
		return buf.toString();
	}

	/**
	 * Same padding as padNumberLeading0, but non-digit pieces pass through blankOutNonAscii, so
	 * spaces, control chars and non-ASCII chars become spaces.
	 */
	public static String padNumberLeading0Blank(String ss, int padLen) {
		String slist[] = ss.split("(?<=\\d+)|(?=\\d+)");
		StringBuilder buf = new StringBuilder();
		StringBuilder num = new StringBuilder();
		for (int ii = 0; ii < slist.length; ii++) {
			if (slist[ii].length() != 1 || !Character.isDigit(slist[ii].charAt(0))) {
				if (num.length() > 0) {
					int lenp = padLen - num.length();
					for (int jj = 0; jj < lenp; jj++) {
						buf.append('0');
					}
					buf.append(num);
					num.setLength(0);
				}
				buf.append(blankOutNonAscii(slist[ii]));
			} else {
				if (slist[ii].length() > 0 && Character.isDigit(slist[ii].charAt(0))) {
					num.append(slist[ii]);
				}
			}
		}
		if (num.length() > 0) {
			int lenp = padLen - num.length();
			for (int jj = 0; jj < lenp; jj++) {
				buf.append('0');
			}
			buf.append(num);
			num.setLength(0);
		}
		return buf.toString();
	}

	/**
	 * Keeps printable ASCII from '!' to '~' (codes 33 to 126); every other char, including the
	 * space itself, becomes one space, so the length is preserved.
	 */
	public static String blankOutNonAscii(String ss) {
		StringBuilder buf = new StringBuilder();
		for (int ii = 0; ii < ss.length(); ii++) {
			char ch = ss.charAt(ii);
			if (ch > ' ' && ch < 127) {
				buf.append(ch);
			} else {
				buf.append(' ');
			}
		}
		return buf.toString();
	}

	/**
	 * Returns a new array holding data followed by data2.
	 */
	public static String[] joinArrays(String data[], String data2[]) {
		String res[] = new String[data.length + data2.length];
		System.arraycopy(data, 0, res, 0, data.length);
		System.arraycopy(data2, 0, res, data.length, data2.length);
		return res;
	}

	/**
	 * Calls equals on val, so null entries in list are harmless but a null val throws
	 * NullPointerException.
	 */
	public static boolean contains(String list[], String val) {
		boolean res = false;
		for (String elem: list) {
			if (val.equals(elem)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Same matching rule as the array overload.
	 */
	public static boolean contains(List<String> list, String val) {
		boolean res = false;
		for (String elem: list) {
			if (val.equals(elem)) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Exact, case-sensitive match on "true": Boolean.TRUE and the string "true" pass, "TRUE" does
	 * not.
	 */
	public static boolean isTrue(Object obj) {
		return obj == null ? false : obj.toString().equals("true");
	}

	/**
	 * Keeps the last two dot-separated labels of the host, so host a.b.c gives b.c while a
	 * two-label host stays whole; a malformed URL comes back unchanged because url is only
	 * reassigned after parsing succeeds.
	 */
	public static String getHostDomain(String url) {
		try {
			URL nurl = new URL(url);
			url= nurl.getHost();
			String[] parts = url.split("\\.");
			if (parts.length >= 3) {
		      url = parts[parts.length - 2] + "." + parts[parts.length - 1];
			}
		} catch (Exception exc) {
		}
		return url;
	}
	
	/**
	 * isBasicType looks up the exact class: the eight boxed primitive types and String.
	 */
	private static final Set<Class> BASIC_TYPES = new HashSet<Class>(
		    Arrays.asList(Boolean.class,
		    		Character.class,
		    		Byte.class,
		    		Short.class,
		    		Integer.class,
		    		Long.class,
		    		Float.class,
		    		Double.class,
		    		String.class
		    		));
	
	/**
	 * obj must be non-null, since getClass is called on it.
	 */
	public static boolean isBasicType(Object obj) {
		return BASIC_TYPES.contains(obj.getClass());
	}
}
