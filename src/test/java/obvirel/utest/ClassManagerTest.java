/*
 * Tests the class managers in obvirel.classutil and obvirel.loader against a temporary tree made
 * in setUp: classes/p/Hello.class holding "v1", and lib/lib-a.jar holding p/Hello.class as "jar"
 * and p/res.txt as "res". Each test builds managers on these paths and checks the bytes they
 * return, how they reload, how they expand wildcards and whether they still work after Java
 * serialization. tearDown deletes the whole tree after each test.
 */
package obvirel.utest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import obvirel.io.FileUtil;
import obvirel.io.IOUtil;

/**
 * Class data read from a directory and a jar made by the test. The "class files" hold plain text,
 * which the managers read as bytes without checking.
 */
public class ClassManagerTest extends TestCase {
	private File root;
	private File classDir;
	private File jar;

	protected void setUp() throws Exception {
		root = Files.createTempDirectory("classmanagertest").toFile();
		classDir = new File(root, "classes");
		new File(classDir, "p").mkdirs();
		FileUtil.writeStr(new File(classDir, "p/Hello.class"), "v1");
		File libDir = new File(root, "lib");
		libDir.mkdirs();
		jar = new File(libDir, "lib-a.jar");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar));
		zos.putNextEntry(new ZipEntry("p/Hello.class"));
		zos.write("jar".getBytes());
		zos.putNextEntry(new ZipEntry("p/res.txt"));
		zos.write("res".getBytes());
		zos.close();
	}
	protected void tearDown() throws Exception {
		// Paths are sorted in reverse so each file is deleted before the directory that holds it.
		Files.walk(root.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	private static String read(URL url) throws Exception {
		InputStream is = url.openStream();
		try {
			// Asks for 3 bytes, the length of "res", the only content read through this helper.
			return new String(IOUtil.readBytes(is, 3));
		} finally {
			IOUtil.close(is);
		}
	}

	// A changed class is read again after reparse(); a jar's resource URL opens.
	public void test_classutilReload() throws Exception {
		final obvirel.classutil.ClassManager cm = new obvirel.classutil.ClassManager();
		cm.addClasspath(classDir.getPath());
		cm.addClasspath(jar.getPath());
		// With the directory added first and the jar second, the class still comes back with the
		// jar's bytes.
		assertEquals("jar", new String(cm.readClass("p.Hello").getClassBytes()));
		final obvirel.classutil.ClassManager dirCm = new obvirel.classutil.ClassManager();
		dirCm.addClasspath(classDir.getPath());
		obvirel.classutil.ClassData first = dirCm.readClass("p.Hello");
		assertEquals("v1", new String(first.getClassBytes()));
		File classFile = new File(classDir, "p/Hello.class");
		FileUtil.writeStr(classFile, "v2");
		// Moving the time 2000 ms past the recorded one makes the change visible even where the
		// file system keeps times coarsely.
		classFile.setLastModified(first.getLastModifiedTime() + 2000);
		// Before reparse() the manager still returns the old bytes although the file now holds
		// "v2".
		assertEquals("v1", new String(dirCm.readClass("p.Hello").getClassBytes()));
		Thread reparse = new Thread(new Runnable() {
			public void run() {
				dirCm.reparse();
			}
		});
		// A daemon thread joined with a 5-second limit turns a hang in reparse() into a failed
		// assertion instead of a stuck run.
		reparse.setDaemon(true);
		reparse.start();
		reparse.join(5000);
		assertFalse("reparse() still running", reparse.isAlive());
		assertEquals(1, dirCm.getClasspathStrs().size());
		// Passing the earlier ClassData makes the manager compare against it, and it now returns
		// "v2".
		assertEquals("v2", new String(dirCm.readClass("p.Hello", first).getClassBytes()));
		assertEquals("res", read(cm.findResource("p/res.txt")));
		assertNull(cm.findResource("p/none.txt"));
		// A reader made on a directory instead of a jar can be closed without error.
		new obvirel.classutil.ClassJarReader(classDir.getPath()).close();
	}

	// A wildcard may stand anywhere in the last part of a path.
	public void test_loaderWildcards() throws Exception {
		for (String wildcard : new String[] {"lib-*.jar", "*.jar", "lib*"}) {
			obvirel.loader.ClassManager cm = new obvirel.loader.ClassManager();
			cm.addClasspath(new File(root, "lib").getPath() + File.separator + wildcard);
			// Each of the three patterns matches only lib-a.jar, so exactly one classpath entry
			// results.
			assertEquals(wildcard, 1, cm.getClasspaths().size());
			assertEquals("jar", new String(cm.readClass("p.Hello").getClassBytes()));
			assertEquals("res", read(cm.findResource("p/res.txt")));
		}
		obvirel.loader.ClassManager cm = new obvirel.loader.ClassManager();
		// No file matches, so the manager holds no paths and readClass returns null.
		cm.addClasspath(new File(root, "lib").getPath() + File.separator + "other-*.jar");
		assertEquals(0, cm.getClasspaths().size());
		assertNull(cm.readClass("p.Hello"));
	}

	/**
	 * Writes obj through Java serialization into memory and reads it back as a separate object.
	 */
	private static Object copy(Object obj) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	// Managers and readers work after a serialize round trip.
	public void test_serialized() throws Exception {
		obvirel.classutil.ClassManager cm = new obvirel.classutil.ClassManager();
		cm.addClasspath(jar.getPath());
		cm = (obvirel.classutil.ClassManager) copy(cm);
		assertEquals("jar", new String(cm.readClass("p.Hello").getClassBytes()));
		assertEquals("res", read(cm.findResource("p/res.txt")));
		obvirel.loader.ClassManager lm = new obvirel.loader.ClassManager();
		lm.addClasspath(jar.getPath());
		lm = (obvirel.loader.ClassManager) copy(lm);
		assertEquals("jar", new String(lm.readClass("p.Hello").getClassBytes()));
		assertEquals("res", read(lm.findResource("p/res.txt")));
		Object reader = copy(new obvirel.classutil.ClassJarReader(classDir.getPath()));
		assertEquals(1, ((obvirel.classutil.ClassJarReader) reader).getClassList().size());
		obvirel.loader.ClassJarReader lr = (obvirel.loader.ClassJarReader) copy(new obvirel.loader.ClassJarReader(jar.getPath()));
		lr.listClasses();
		// After listClasses the jar reader lists 2 entries, the class and the resource; the
		// directory reader above lists 1.
		assertEquals(2, lr.getClassList().size());
	}

	public static void main(String argv[]) {
		TestUtil.runTests(ClassManagerTest.class);
	}
}
