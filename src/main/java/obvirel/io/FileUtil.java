package obvirel.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * File helpers. Text is read and written as UTF-8.
 */
public class FileUtil {
	/**
	 * Closes c when it is not null, ignoring any failure.
	 */
	public static void close(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	public static void writeStr(File file, String str) throws IOException {
		Files.write(file.toPath(), str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the text of from to to, with every occurrence of each key of strMap replaced by its
	 * value. The keys are applied one after another, in the map's order.
	 */
	public static void replaceStrs(File from, File to, Map<String, String> strMap) throws IOException {
		String str = new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8);
		for (Map.Entry<String, String> entry : strMap.entrySet())
			str = str.replace(entry.getKey(), entry.getValue());
		writeStr(to, str);
	}

	/**
	 * Returns a base name that with ext names no file in dir: base itself, else base + sep + n for
	 * n from 1 to maxTries. Throws IllegalStateException when all of them are taken.
	 */
	public static String ensureNewFile(File dir, String base, String ext, String sep, int maxTries) {
		if (!new File(dir, base + ext).exists())
			return base;
		for (int i = 1; i <= maxTries; i++) {
			String name = base + sep + i;
			if (!new File(dir, name + ext).exists())
				return name;
		}
		throw new IllegalStateException("No free file name for " + base + ext + " in " + dir + " after " + maxTries + " tries");
	}

	/**
	 * The extension of the file's name with its dot, as ".txt"; "" when the name has none or only
	 * starts with a dot.
	 */
	public static String getFileExt(File file) {
		String name = file.getName();
		int index = name.lastIndexOf('.');
		return (index > 0) ? name.substring(index) : "";
	}
}
