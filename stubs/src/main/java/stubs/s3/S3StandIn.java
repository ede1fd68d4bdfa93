/*
 * Stand-in for Amazon S3, for running obvirel.aws's S3 helpers on this machine: a small HTTP server (JDK
 * com.sun.net.httpserver) on a loopback port that answers, path-style, only the calls those helpers and their
 * tests make: CreateBucket, PutObject, GetObject, ListObjects (prefix, delimiter, marker, max-keys),
 * ListObjectVersions (prefix, key-marker, version-id-marker, max-keys) and DeleteObjects (by key and version id).
 * Objects are kept in memory; every bucket keeps every version put (each PutObject makes a new version).
 * Signatures are not checked.
 *
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=stubs.s3.S3StandIn -Dexec.arguments=PORT
 */
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obvirel.str.HexUtil;

public class S3StandIn
{
	private static final String NS = "http://s3.amazonaws.com/doc/2006-03-01/";

	private static class Version
	{
		String id;
		byte[] data;
		String contentType;
		String etag;
		Date lastModified = new Date();
	}

	// bucket -> key -> versions, newest first
	private final Map<String, TreeMap<String, List<Version>>> buckets = new HashMap<>();
	private final AtomicLong versionCounter = new AtomicLong();


	/** Starts a server on 127.0.0.1 (port 0 takes a free one); its address tells the port. */
	public static HttpServer start(int port) throws IOException
	{
		S3StandIn s3 = new S3StandIn();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try
			{
				s3.handle(exchange);
			}
			catch (Exception e)
			{
				send(exchange, 500, error("InternalError", String.valueOf(e)));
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
		System.out.println("S3 stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}


	private synchronized void handle(HttpExchange exchange) throws Exception
	{
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		String method = exchange.getRequestMethod();
		int slash = path.indexOf('/', 1);
		String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
		String key = slash < 0 ? "" : path.substring(slash + 1);
		byte[] body = exchange.getRequestBody().readAllBytes();

		if (bucket.isEmpty())
		{
			send(exchange, 400, error("InvalidRequest", "path-style requests name a bucket"));
			return;
		}
		if (method.equals("PUT") && key.isEmpty())
		{
			buckets.putIfAbsent(bucket, new TreeMap<>());
			exchange.getResponseHeaders().add("Location", "/" + bucket);
			send(exchange, 200, "");
			return;
		}
		TreeMap<String, List<Version>> objects = buckets.get(bucket);
		if (objects == null)
			send(exchange, 404, error("NoSuchBucket", "The specified bucket does not exist"));
		else if (method.equals("PUT"))
			putObject(exchange, objects, key, body);
		else if (method.equals("GET") && !key.isEmpty())
			getObject(exchange, objects, key);
		else if (method.equals("GET") && params.containsKey("versions"))
			send(exchange, 200, listVersions(bucket, objects, params));
		else if (method.equals("GET"))
			send(exchange, 200, listObjects(bucket, objects, params));
		else if (method.equals("POST") && params.containsKey("delete"))
			deleteObjects(exchange, objects, body);
		else
			send(exchange, 501, error("NotImplemented", method + " " + path + " is not answered by this stand-in"));
	}


	private void putObject(HttpExchange exchange, TreeMap<String, List<Version>> objects, String key, byte[] body) throws Exception
	{
		// A Content-MD5 header is never compared with the body here, while S3 rejects a PutObject
		// whose Content-MD5 does not match with BadDigest.
		String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
		if (sha != null && sha.startsWith("STREAMING-"))
			body = decodeChunked(body);
		String length = exchange.getRequestHeaders().getFirst("x-amz-decoded-content-length");
		if (length != null && Long.parseLong(length) != body.length)
		{
			send(exchange, 400, error("IncompleteBody", "body length differs from x-amz-decoded-content-length"));
			return;
		}
		Version v = new Version();
		v.id = "v" + versionCounter.incrementAndGet();
		v.data = body;
		v.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		v.etag = HexUtil.bytes2hex(MessageDigest.getInstance("MD5").digest(body));
		objects.computeIfAbsent(key, k -> new ArrayList<>()).add(0, v);
		exchange.getResponseHeaders().add("ETag", "\"" + v.etag + "\"");
		exchange.getResponseHeaders().add("x-amz-version-id", v.id);
		send(exchange, 200, "");
	}


	private void getObject(HttpExchange exchange, TreeMap<String, List<Version>> objects, String key) throws IOException
	{
		List<Version> versions = objects.get(key);
		if (versions == null)
		{
			send(exchange, 404, error("NoSuchKey", "The specified key does not exist."));
			return;
		}
		// The newest version is always answered, so a versionId query parameter is ignored, unlike
		// S3, which returns the named version. A Range header is ignored too, so the whole object
		// is sent instead of a 206 partial answer.
		Version v = versions.get(0);
		// An object put without a Content-Type comes back with no Content-Type header, where S3
		// answers binary/octet-stream.
		if (v.contentType != null)
			exchange.getResponseHeaders().add("Content-Type", v.contentType);
		exchange.getResponseHeaders().add("ETag", "\"" + v.etag + "\"");
		exchange.getResponseHeaders().add("x-amz-version-id", v.id);
		exchange.getResponseHeaders().add("Last-Modified", httpDate(v.lastModified));
		exchange.sendResponseHeaders(200, v.data.length == 0 ? -1 : v.data.length);
		exchange.getResponseBody().write(v.data);
	}


	private String listObjects(String bucket, TreeMap<String, List<Version>> objects, Map<String, String> params)
	{
		String prefix = params.getOrDefault("prefix", "");
		String delimiter = params.get("delimiter");
		String marker = params.get("marker");
		// max-keys has no upper cap here, unlike S3, which returns at most 1000 keys in a page
		// whatever larger number is asked.
		int maxKeys = Integer.parseInt(params.getOrDefault("max-keys", "1000"));
		boolean url = "url".equals(params.get("encoding-type"));

		StringBuilder contents = new StringBuilder();
		List<String> prefixes = new ArrayList<>();
		String last = null;
		boolean truncated = false;
		int n = 0;
		for (Map.Entry<String, List<Version>> e : objects.tailMap(marker == null ? "" : marker, false).entrySet())
		{
			String key = e.getKey();
			if (!key.startsWith(prefix))
				continue;
			int cut = delimiter == null ? -1 : key.indexOf(delimiter, prefix.length());
			String common = cut < 0 ? null : key.substring(0, cut + delimiter.length());
			// keys that roll into a prefix already listed (this page or the one before) are passed over
			if (common != null && (common.equals(last) || (marker != null && common.compareTo(marker) <= 0)))
				continue;
			if (n++ == maxKeys)
			{
				truncated = true;
				break;
			}
			if (common != null)
				prefixes.add(last = common);
			else
			{
				Version v = e.getValue().get(0);
				contents.append("<Contents><Key>").append(enc(key, url)).append("</Key><LastModified>")
					.append(isoDate(v.lastModified)).append("</LastModified><ETag>&quot;").append(v.etag)
					.append("&quot;</ETag><Size>").append(v.data.length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
				last = key;
			}
		}
		StringBuilder xml = new StringBuilder("<ListBucketResult xmlns=\"" + NS + "\"><Name>" + bucket + "</Name><Prefix>" + enc(prefix, url) + "</Prefix>");
		xml.append("<Marker>").append(marker == null ? "" : enc(marker, url)).append("</Marker><MaxKeys>").append(maxKeys).append("</MaxKeys>");
		if (delimiter != null)
			xml.append("<Delimiter>").append(enc(delimiter, url)).append("</Delimiter>");
		if (url)
			xml.append("<EncodingType>url</EncodingType>");
		xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
		if (truncated && delimiter != null)
			xml.append("<NextMarker>").append(enc(last, url)).append("</NextMarker>");
		xml.append(contents);
		for (String p : prefixes)
			xml.append("<CommonPrefixes><Prefix>").append(enc(p, url)).append("</Prefix></CommonPrefixes>");
		return xml.append("</ListBucketResult>").toString();
	}


	private String listVersions(String bucket, TreeMap<String, List<Version>> objects, Map<String, String> params)
	{
		String prefix = params.getOrDefault("prefix", "");
		String keyMarker = params.get("key-marker");
		String versionMarker = params.get("version-id-marker");
		int maxKeys = Integer.parseInt(params.getOrDefault("max-keys", "1000"));
		boolean url = "url".equals(params.get("encoding-type"));

		// every version under the prefix, keys in order and each key's newest first
		List<String[]> all = new ArrayList<>();
		for (Map.Entry<String, List<Version>> e : objects.tailMap(prefix).entrySet())
			if (e.getKey().startsWith(prefix))
				for (Version v : e.getValue())
					all.add(new String[] {e.getKey(), v.id});
		int from = 0;
		if (keyMarker != null)
		{
			// resumes after the marker's key, or right after the version the two markers name
			while (from < all.size() && all.get(from)[0].compareTo(keyMarker) <= 0)
				from++;
			for (int i = 0; versionMarker != null && i < all.size(); i++)
				if (all.get(i)[0].equals(keyMarker) && all.get(i)[1].equals(versionMarker))
					from = i + 1;
		}
		int to = Math.min(all.size(), from + maxKeys);
		boolean truncated = to < all.size();

		StringBuilder xml = new StringBuilder("<ListVersionsResult xmlns=\"" + NS + "\"><Name>" + bucket + "</Name><Prefix>" + enc(prefix, url) + "</Prefix>");
		xml.append("<KeyMarker>").append(keyMarker == null ? "" : enc(keyMarker, url)).append("</KeyMarker><VersionIdMarker>")
			.append(versionMarker == null ? "" : esc(versionMarker)).append("</VersionIdMarker><MaxKeys>").append(maxKeys).append("</MaxKeys>");
		if (url)
			xml.append("<EncodingType>url</EncodingType>");
		xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
		if (truncated)
			xml.append("<NextKeyMarker>").append(enc(all.get(to - 1)[0], url)).append("</NextKeyMarker><NextVersionIdMarker>").append(all.get(to - 1)[1]).append("</NextVersionIdMarker>");
		for (String[] kv : all.subList(from, to))
		{
			List<Version> versions = objects.get(kv[0]);
			Version v = versions.stream().filter(x -> x.id.equals(kv[1])).findFirst().get();
			xml.append("<Version><Key>").append(enc(kv[0], url)).append("</Key><VersionId>").append(v.id)
				.append("</VersionId><IsLatest>").append(v == versions.get(0)).append("</IsLatest><LastModified>")
				.append(isoDate(v.lastModified)).append("</LastModified><ETag>&quot;").append(v.etag)
				.append("&quot;</ETag><Size>").append(v.data.length).append("</Size><StorageClass>STANDARD</StorageClass></Version>");
		}
		return xml.append("</ListVersionsResult>").toString();
	}


	private void deleteObjects(HttpExchange exchange, TreeMap<String, List<Version>> objects, byte[] body) throws Exception
	{
		String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
		if (md5 == null || !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body))))
		{
			send(exchange, 400, error("InvalidDigest", "Content-MD5 is missing or does not match the body"));
			return;
		}
		Element delete = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		boolean quiet = "true".equals(text(delete, "Quiet"));
		NodeList list = delete.getElementsByTagName("Object");
		if (list.getLength() > 1000)
		{
			send(exchange, 400, error("MalformedXML", "at most 1000 keys per request"));
			return;
		}
		StringBuilder xml = new StringBuilder("<DeleteResult xmlns=\"" + NS + "\">");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element o = (Element) list.item(i);
			String key = text(o, "Key"), id = text(o, "VersionId");
			List<Version> versions = objects.get(key);
			// S3 would delete the current object for an entry without a VersionId, and in a
			// versioned bucket it would do so by adding a delete marker. Here the entry only gets
			// an error element.
			if (id == null)
			{
				xml.append("<Error><Key>").append(esc(key)).append("</Key><Code>NotImplemented</Code><Message>this stand-in deletes by version id only</Message></Error>");
				continue;
			}
			if (versions != null)
			{
				versions.removeIf(v -> v.id.equals(id));
				if (versions.isEmpty())
					objects.remove(key);
			}
			if (!quiet)
				xml.append("<Deleted><Key>").append(esc(key)).append("</Key><VersionId>").append(esc(id)).append("</VersionId></Deleted>");
		}
		send(exchange, 200, xml.append("</DeleteResult>").toString());
	}


	// The SDK signs the payload of a PutObject over plain HTTP in chunks: "hex-size;chunk-signature=...\r\n" data "\r\n".
	private static byte[] decodeChunked(byte[] body)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		while (pos < body.length)
		{
			int eol = pos;
			while (body[eol] != '\r')
				eol++;
			String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
			int size = Integer.parseInt(header.substring(0, header.indexOf(';')), 16);
			out.write(body, eol + 2, size);
			pos = eol + 2 + size + 2;
			if (size == 0)
				break;
		}
		return out.toByteArray();
	}


	private static String text(Element parent, String name)
	{
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}


	private static Map<String, String> parseQuery(String query) throws IOException
	{
		Map<String, String> params = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}


	private static String enc(String s, boolean url)
	{
		return url ? URLEncoder.encode(s, StandardCharsets.UTF_8) : esc(s);
	}


	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}


	private static String isoDate(Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}


	private static String httpDate(Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}


	private static String error(String code, String message)
	{
		return "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>stand-in</RequestId></Error>";
	}


	private static void send(HttpExchange exchange, int status, String xml) throws IOException
	{
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > 0)
			exchange.getResponseHeaders().add("Content-Type", "application/xml");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
	}
}
