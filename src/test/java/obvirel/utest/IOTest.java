/*
 * Covers the io helpers: JSON round trips through strings and files, an HTTP download whose body
 * breaks off, layered configuration chosen by system properties, file-name and extension rules,
 * and stream copying. setUp makes a new temporary directory for each test; tearDown deletes its
 * files and the directory, then clears the apptype and farm properties so one test's settings do
 * not leak into the next. tearDown deletes only the directory's direct children, so a test that
 * made a subdirectory would leave the directory behind.
 */
package obvirel.utest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

import obvirel.io.FileUtil;
import obvirel.io.IOUtil;
import obvirel.io.JsonUtil;
import obvirel.io.NetUtil;
import obvirel.sys.CfgUtil;

public class IOTest extends TestCase {
	/**
	 * Temporary directory for the running test, made anew in setUp.
	 */
	private File dir;

	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("iotest").toFile();
	}
	protected void tearDown() {
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
		System.clearProperty("apptype");
		System.clearProperty("farm");
	}

	public void test_jsonNewline() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// A real newline and a backslash followed by n must both survive escaping and come back
		// distinct.
		map.put("text", "a\nb\\nc");
		String json = JsonUtil.toJson(map);
		// mapType builds the target type, so the result is a HashMap of String to String that
		// equals the original map.
		assertEquals(map, JsonUtil.fromJson(json, JsonUtil.mapType(HashMap.class, String.class, String.class)));
		File file = new File(dir, "map.json");
		JsonUtil.saveJson(file, map);
		assertEquals(map, JsonUtil.loadJson(file, JsonUtil.mapType(HashMap.class, String.class, String.class)));
		// An object the mapper cannot write fails, and no empty file is left.
		try {
			JsonUtil.saveJson(new File(dir, "obj.json"), new Object());
			fail("no serializer");
		} catch (RuntimeException e) {
		}
		assertFalse(new File(dir, "obj.json").exists());
	}

	// A 200 response whose body breaks off fails instead of giving "".
	public void test_downloadCutShort() throws Exception {
		// Port 0 picks a free port; a backlog of 1 on the loopback address is enough for the
		// single client.
		final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = ss.accept()) {
				// Reading the request first lets the client finish sending before the reply
				// arrives.
				s.getInputStream().read(new byte[4096]);
				// The reply declares chunked encoding and sends one 3-byte chunk but no closing
				// zero-length chunk; the socket then closes, ending the body early.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n".getBytes());
			} catch (IOException e) {
			}
		}).start();
		try {
			NetUtil.downloadString("http://" + ss.getInetAddress().getHostAddress() + ":" + ss.getLocalPort() + "/");
			fail("body cut short");
		} catch (IOException e) {
		} finally {
			// Closing in finally frees the port whether or not the download threw.
			ss.close();
		}
	}

	// apptype and farm from system properties pick the layers: farm.frm1.st, farm.frm1, app.st,
	// app.base, each answering the keys the ones before it lack.
	public void test_cfgSystemProperties() throws Exception {
		System.setProperty("apptype", "st");
		System.setProperty("farm", "frm1");
		PropertiesConfiguration instance = new PropertiesConfiguration();
		// The instance's own apptype loses to the system property, as the first assertion shows.
		instance.setProperty("apptype", "other");
		// The layer files are read as resources under obvirel/utest/cfg.
		Configuration cfg = CfgUtil.loadProperties(instance, "obvirel/utest/cfg");
		assertEquals("st", cfg.getString("apptype"));
		assertEquals("farm.frm1.st", cfg.getString("k1"));
		assertEquals("farm.frm1", cfg.getString("k2"));
		assertEquals("app.st", cfg.getString("k3"));
		assertEquals("app.base", cfg.getString("k4"));
		// A null instance is accepted, and the layers alone still answer k1.
		assertEquals("farm.frm1.st", CfgUtil.loadProperties((String) null, "obvirel/utest/cfg").getString("k1"));
		// With either required property cleared, loading fails with a message naming the missing
		// one.
		System.clearProperty("farm");
		try {
			CfgUtil.loadProperties(new PropertiesConfiguration(), "obvirel/utest/cfg");
			fail("no farm");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Missing farm"));
		}
		System.setProperty("farm", "frm1");
		System.clearProperty("apptype");
		try {
			CfgUtil.loadProperties(new PropertiesConfiguration(), "obvirel/utest/cfg");
			fail("no apptype");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Missing apptype"));
		}
	}

	// App.saveAppSettingFS takes the first free name; App.getAppSettingFiles matches extensions.
	public void test_files() throws Exception {
		// When no file is taken, the bare base name comes back. Once b.dly, b.1.dly and b.2.dly
		// exist it throws, so 2 is the highest suffix tried, joined with the "." separator.
		assertEquals("b", FileUtil.ensureNewFile(dir, "b", ".dly", ".", 2));
		FileUtil.writeStr(new File(dir, "b.dly"), "");
		FileUtil.writeStr(new File(dir, "b.1.dly"), "");
		assertEquals("b.2", FileUtil.ensureNewFile(dir, "b", ".dly", ".", 2));
		FileUtil.writeStr(new File(dir, "b.2.dly"), "");
		try {
			FileUtil.ensureNewFile(dir, "b", ".dly", ".", 2);
			fail("all names taken");
		} catch (IllegalStateException e) {
		}
		// Only the last dot counts, and a name whose only dot is its first character, like
		// .profile, has no extension.
		assertEquals(".dly", FileUtil.getFileExt(new File(dir, "b.1.dly")));
		assertEquals("", FileUtil.getFileExt(new File(dir, ".profile")));
		assertEquals("", FileUtil.getFileExt(new File(dir, "README")));
		File from = new File(dir, "from.txt");
		File to = new File(dir, "to.txt");
		FileUtil.writeStr(from, "abc 123\nabc_x\n");
		Map<String, String> strMap = new LinkedHashMap<String, String>();
		strMap.put("abc", "x");
		strMap.put("123", "456");
		// Replacements run in the map's order over the whole text, so abc_x becomes x_x; the
		// LinkedHashMap fixes that order.
		FileUtil.replaceStrs(from, to, strMap);
		assertEquals("x 456\nx_x\n", new String(Files.readAllBytes(to.toPath()), "UTF-8"));
	}

	public void test_streams() throws Exception {
		byte[] data = new byte[20000];
		// The 7 in the last byte shows the tail of the data is copied too, not just the leading
		// buffers.
		data[19999] = 7;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(20000L, IOUtil.copy(new ByteArrayInputStream(data), out));
		assertEquals(7, out.toByteArray()[19999]);
		// drain reads to the end and returns how many bytes it read.
		assertEquals(20000, IOUtil.drain(new ByteArrayInputStream(data)));
		assertEquals(3, IOUtil.readBytes(new ByteArrayInputStream(data), 3).length);
		try {
			// readBytes needs the full count: a 2-byte stream asked for 3 throws EOFException
			// instead of returning a short array.
			IOUtil.readBytes(new ByteArrayInputStream(new byte[2]), 3);
			fail("short stream");
		} catch (EOFException e) {
		}
	}

	public static void main(String argv[]) {
		TestUtil.runTests(IOTest.class);
	}
}
