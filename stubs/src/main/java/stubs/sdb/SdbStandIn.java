/*
 * Stand-in for Amazon SimpleDB, for running obvirel.aws.sdb.SdbMgr on this machine: a small HTTP server (JDK
 * com.sun.net.httpserver) on a loopback port that answers the Query API calls SdbMgr makes, with the parameters
 * the AWS SDK sends: CreateDomain, ListDomains, PutAttributes, BatchPutAttributes, GetAttributes,
 * DeleteAttributes and Select. Select takes "select * | itemName() | `a`, `b` from `domain`", then optionally
 * "where" conditions joined by "and" (`a` or itemName() with =, !=, <, <=, >, >= or "between ... and ...",
 * values quoted, compared as strings as SimpleDB does) and "limit N"; results page by NextToken.
 * Data is kept in memory. Signatures are not checked.
 *
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=stubs.sdb.SdbStandIn -Dexec.arguments=PORT
 */
package stubs.sdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdbStandIn
{
	private static final String NS = "http://sdb.amazonaws.com/doc/2009-04-15/";
	private static final Pattern TOKEN = Pattern.compile("\\s*(`(?:[^`]|``)*`|'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|!=|<=|>=|[=<>,*]|itemName\\(\\)|[A-Za-z0-9_.$-]+)");

	/** An answer other than success: an error code the SDK turns into an AmazonSimpleDBException. */
	private static class SdbError extends Exception
	{
		final String code;

		SdbError(String code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	// domain -> item name -> attribute name -> values
	private final Map<String, TreeMap<String, Map<String, List<String>>>> domains = new TreeMap<>();


	/** Starts a server on 127.0.0.1 (port 0 takes a free one); its address tells the port. */
	public static HttpServer start(int port) throws IOException
	{
		SdbStandIn sdb = new SdbStandIn();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try
			{
				Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
				params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				String action = params.get("Action");
				String result;
				synchronized (sdb)
				{
					result = sdb.handle(action, params);
				}
				// BoxUsage is reported as zero and the RequestId is fixed, where SimpleDB reports
				// the machine time each request used.
				send(exchange, 200, "<" + action + "Response xmlns=\"" + NS + "\">" + result
					+ "<ResponseMetadata><RequestId>stand-in</RequestId><BoxUsage>0.0000000000</BoxUsage></ResponseMetadata></" + action + "Response>");
			}
			catch (SdbError e)
			{
				send(exchange, 400, "<Response><Errors><Error><Code>" + e.code + "</Code><Message>" + esc(e.getMessage())
					+ "</Message><BoxUsage>0.0000000000</BoxUsage></Error></Errors><RequestID>stand-in</RequestID></Response>");
			}
			catch (Exception e)
			{
				send(exchange, 500, "<Response><Errors><Error><Code>InternalError</Code><Message>" + esc(String.valueOf(e))
					+ "</Message></Error></Errors><RequestID>stand-in</RequestID></Response>");
			}
			finally
			{
				exchange.close();
			}
		});
		server.start();
		return server;
	}


	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("SimpleDB stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}


	private String handle(String action, Map<String, String> params) throws SdbError
	{
		for (String name : new String[] {"Action", "Version", "AWSAccessKeyId", "Timestamp", "SignatureVersion", "SignatureMethod", "Signature"})
			required(params, name);
		if (!params.get("Version").equals("2009-04-15"))
			throw new SdbError("InvalidParameterValue", "Value (" + params.get("Version") + ") for parameter Version is invalid.");

		// ConsistentRead is never read, and each request runs under the lock on sdb, so every
		// GetAttributes and Select sees all earlier writes. SimpleDB reads are eventually
		// consistent unless ConsistentRead is true.
		switch (action)
		{
			case "CreateDomain":
				String name = required(params, "DomainName");
				if (!name.matches("[A-Za-z0-9_.-]{3,255}"))
					throw new SdbError("InvalidParameterValue", "Value (" + name + ") for parameter DomainName is invalid.");
				// No limit on the number of domains is enforced, unlike SimpleDB, which answers
				// NumberDomainsExceeded.
				domains.putIfAbsent(name, new TreeMap<>());
				return "";
			case "ListDomains":
				List<String> names = new ArrayList<>(domains.keySet());
				return "<ListDomainsResult>" + page(names, params, "MaxNumberOfDomains", 100, 100, n -> "<DomainName>" + esc(n) + "</DomainName>") + "</ListDomainsResult>";
			case "PutAttributes":
				put(domain(params), required(params, "ItemName"), params, "Attribute.");
				return "";
			case "BatchPutAttributes":
				TreeMap<String, Map<String, List<String>>> items = domain(params);
				if (params.containsKey("Item.26.ItemName"))
					throw new SdbError("NumberSubmittedItemsExceeded", "Too many items in a single call. Up to 25 items per call allowed.");
				// Two entries naming the same item are merged into it here, where SimpleDB rejects
				// the whole batch with DuplicateItemName.
				for (int i = 1; params.containsKey("Item." + i + ".ItemName"); i++)
					put(items, params.get("Item." + i + ".ItemName"), params, "Item." + i + ".Attribute.");
				return "";
			case "GetAttributes":
				Map<String, List<String>> item = domain(params).get(required(params, "ItemName"));
				List<String> wanted = new ArrayList<>();
				for (int i = 1; params.containsKey("AttributeName." + i); i++)
					wanted.add(params.get("AttributeName." + i));
				return "<GetAttributesResult>" + (item == null ? "" : attributes(item, wanted.isEmpty() ? null : wanted)) + "</GetAttributesResult>";
			case "DeleteAttributes":
				delete(domain(params), required(params, "ItemName"), params);
				return "";
			case "Select":
				return select(required(params, "SelectExpression"), params);
			default:
				throw new SdbError("InvalidAction", "The action " + action + " is not valid for this web service.");
		}
	}


	private TreeMap<String, Map<String, List<String>>> domain(Map<String, String> params) throws SdbError
	{
		return domain(required(params, "DomainName"));
	}


	private TreeMap<String, Map<String, List<String>>> domain(String name) throws SdbError
	{
		TreeMap<String, Map<String, List<String>>> items = domains.get(name);
		if (items == null)
			throw new SdbError("NoSuchDomain", "The specified domain does not exist.");
		return items;
	}


	// Attributes prefix.N.Name/Value/Replace: a replaced name loses its old values; value pairs are kept once.
	private static void put(TreeMap<String, Map<String, List<String>>> items, String itemName, Map<String, String> params, String prefix) throws SdbError
	{
		// Expected.N conditions are never read, so a conditional put is not checked. The 256-pair
		// limit per item and the 1024-byte limit on item and attribute names are not enforced
		// either, unlike SimpleDB.
		if (!params.containsKey(prefix + "1.Name"))
			throw new SdbError("MissingParameter", "No attributes for item " + itemName + ".");
		Map<String, List<String>> item = items.computeIfAbsent(itemName, k -> new TreeMap<>());
		for (int i = 1; params.containsKey(prefix + i + ".Name"); i++)
			if ("true".equals(params.get(prefix + i + ".Replace")))
				item.remove(params.get(prefix + i + ".Name"));
		for (int i = 1; params.containsKey(prefix + i + ".Name"); i++)
		{
			String value = params.get(prefix + i + ".Value");
			if (value == null)
				throw new SdbError("MissingParameter", "No value for attribute " + params.get(prefix + i + ".Name") + ".");
			if (value.getBytes(StandardCharsets.UTF_8).length > 1024)
				throw new SdbError("InvalidParameterValue", "Value for attribute " + params.get(prefix + i + ".Name") + " is longer than 1024 bytes.");
			List<String> values = item.computeIfAbsent(params.get(prefix + i + ".Name"), k -> new ArrayList<>());
			if (!values.contains(value))
				values.add(value);
		}
	}


	// Without attributes the whole item goes; a name alone drops all its values, a name with a value just that one.
	private static void delete(TreeMap<String, Map<String, List<String>>> items, String itemName, Map<String, String> params)
	{
		// Expected.N conditions are never read here either, so a conditional delete is not
		// checked.
		Map<String, List<String>> item = items.get(itemName);
		if (item == null)
			return;
		if (!params.containsKey("Attribute.1.Name"))
			item.clear();
		for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++)
		{
			String name = params.get("Attribute." + i + ".Name");
			String value = params.get("Attribute." + i + ".Value");
			if (value == null)
				item.remove(name);
			else if (item.containsKey(name))
				item.get(name).remove(value);
			if (item.containsKey(name) && item.get(name).isEmpty())
				item.remove(name);
		}
		if (item.isEmpty())
			items.remove(itemName);
	}


	private String select(String expression, Map<String, String> params) throws SdbError
	{
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(expression);
		int end = 0;
		while (m.find() && m.start() == end)
		{
			tokens.add(m.group(1));
			end = m.end();
		}
		if (!expression.substring(end).isBlank())
			throw invalid(expression);
		for (int i = 0; i < 4; i++)
			tokens.add(""); // ends the expression

		int[] pos = {0};
		keyword(tokens, pos, "select", expression);
		List<String> output = null; // null: every attribute
		if (tokens.get(pos[0]).equals("*"))
			pos[0]++;
		else if (tokens.get(pos[0]).equals("itemName()"))
		{
			output = new ArrayList<>();
			pos[0]++;
		}
		else
		{
			output = new ArrayList<>();
			output.add(name(tokens.get(pos[0]++), expression));
			while (tokens.get(pos[0]).equals(","))
			{
				pos[0]++;
				output.add(name(tokens.get(pos[0]++), expression));
			}
		}
		keyword(tokens, pos, "from", expression);
		TreeMap<String, Map<String, List<String>>> items = domain(name(tokens.get(pos[0]++), expression));

		// each condition: {attribute or null for itemName(), operator, value[, upper value]}
		List<String[]> conditions = new ArrayList<>();
		if (tokens.get(pos[0]).equalsIgnoreCase("where"))
			do
			{
				pos[0]++;
				String lhs = tokens.get(pos[0]).equals("itemName()") ? null : name(tokens.get(pos[0]), expression);
				String op = tokens.get(++pos[0]).toLowerCase();
				pos[0]++;
				if (op.equals("between"))
				{
					String low = value(tokens.get(pos[0]++), expression);
					keyword(tokens, pos, "and", expression);
					conditions.add(new String[] {lhs, op, low, value(tokens.get(pos[0]++), expression)});
				}
				else if (op.matches("=|!=|<|<=|>|>="))
					conditions.add(new String[] {lhs, op, value(tokens.get(pos[0]++), expression)});
				else
					throw invalid(expression);
			}
			while (tokens.get(pos[0]).equalsIgnoreCase("and"));
		// Only the item count ends a page here, whereas SimpleDB also cuts a Select page at 1 MB
		// of response or 5 seconds of work and then returns a NextToken.
		int limit = 100;
		if (tokens.get(pos[0]).equalsIgnoreCase("limit"))
		{
			String n = tokens.get(++pos[0]);
			pos[0]++;
			if (!n.matches("\\d{1,4}") || Integer.parseInt(n) < 1 || Integer.parseInt(n) > 2500)
				throw new SdbError("InvalidParameterValue", "Value (" + n + ") for parameter Limit is invalid.");
			limit = Integer.parseInt(n);
		}
		if (!tokens.get(pos[0]).isEmpty())
			throw invalid(expression);

		List<String> matches = new ArrayList<>();
		for (Map.Entry<String, Map<String, List<String>>> e : items.entrySet())
			if (matches(e.getKey(), e.getValue(), conditions))
				matches.add(e.getKey());
		params.put("Limit", String.valueOf(limit));
		final List<String> outputNames = output;
		return "<SelectResult>" + page(matches, params, "Limit", limit, 2500,
			n -> "<Item><Name>" + esc(n) + "</Name>" + attributes(items.get(n), outputNames) + "</Item>") + "</SelectResult>";
	}


	private static boolean matches(String itemName, Map<String, List<String>> item, List<String[]> conditions)
	{
		for (String[] c : conditions)
		{
			boolean any = false;
			for (String v : c[0] == null ? List.of(itemName) : item.getOrDefault(c[0], List.of()))
			{
				int cmp = v.compareTo(c[2]);
				switch (c[1])
				{
					case "=": any |= cmp == 0; break;
					case "!=": any |= cmp != 0; break;
					case "<": any |= cmp < 0; break;
					case "<=": any |= cmp <= 0; break;
					case ">": any |= cmp > 0; break;
					case ">=": any |= cmp >= 0; break;
					default: any |= cmp >= 0 && v.compareTo(c[3]) <= 0; // between
				}
			}
			if (!any)
				return false;
		}
		return true;
	}


	private static String attributes(Map<String, List<String>> item, List<String> names)
	{
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, List<String>> e : item.entrySet())
			if (names == null || names.contains(e.getKey()))
				for (String value : e.getValue())
					xml.append("<Attribute><Name>").append(esc(e.getKey())).append("</Name><Value>").append(esc(value)).append("</Value></Attribute>");
		return xml.toString();
	}


	// One page of a list from NextToken (an offset here) on, with the next page's token when more remain.
	private static String page(List<String> list, Map<String, String> params, String sizeParam, int size, int maxSize, java.util.function.Function<String, String> xml) throws SdbError
	{
		String sizeValue = params.getOrDefault(sizeParam, String.valueOf(size));
		String token = params.getOrDefault("NextToken", "0");
		if (!sizeValue.matches("\\d{1,4}") || Integer.parseInt(sizeValue) < 1 || Integer.parseInt(sizeValue) > maxSize)
			throw new SdbError("InvalidParameterValue", "Value (" + sizeValue + ") for parameter " + sizeParam + " is invalid.");
		if (!token.matches("\\d{1,9}"))
			throw new SdbError("InvalidNextToken", "The specified next token is not valid.");
		int from = Math.min(Integer.parseInt(token), list.size());
		int to = Math.min(list.size(), from + Integer.parseInt(sizeValue));
		StringBuilder sb = new StringBuilder();
		for (String s : list.subList(from, to))
			sb.append(xml.apply(s));
		if (to < list.size())
			sb.append("<NextToken>").append(to).append("</NextToken>");
		return sb.toString();
	}


	private static void keyword(List<String> tokens, int[] pos, String word, String expression) throws SdbError
	{
		if (!tokens.get(pos[0]++).equalsIgnoreCase(word))
			throw invalid(expression);
	}


	private static String name(String token, String expression) throws SdbError
	{
		if (token.startsWith("`"))
			return token.substring(1, token.length() - 1).replace("``", "`");
		if (!token.matches("[A-Za-z_$][A-Za-z0-9_$]*"))
			throw invalid(expression);
		return token;
	}


	private static String value(String token, String expression) throws SdbError
	{
		if (!token.startsWith("'") && !token.startsWith("\""))
			throw invalid(expression);
		String quote = token.substring(0, 1);
		return token.substring(1, token.length() - 1).replace(quote + quote, quote);
	}


	private static SdbError invalid(String expression)
	{
		return new SdbError("InvalidQueryExpression", "The specified query expression syntax is not valid: " + expression);
	}


	private static String required(Map<String, String> params, String name) throws SdbError
	{
		String value = params.get(name);
		if (value == null || value.isEmpty())
			throw new SdbError("MissingParameter", "The request must contain the parameter " + name + ".");
		return value;
	}


	private static Map<String, String> parseForm(String form) throws IOException
	{
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&"))
			{
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}


	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}


	private static void send(HttpExchange exchange, int status, String xml) throws IOException
	{
		byte[] bytes = ("<?xml version=\"1.0\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
