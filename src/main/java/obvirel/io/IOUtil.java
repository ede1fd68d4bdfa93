package obvirel.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtil {
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Closes is when it is not null, ignoring any failure.
	 */
	public static void close(InputStream is) {
		FileUtil.close(is);
	}

	/**
	 * Closes os when it is not null, ignoring any failure.
	 */
	public static void close(OutputStream os) {
		FileUtil.close(os);
	}

	/**
	 * Copies is to os until the end of is; neither is closed. Returns the number of bytes copied.
	 */
	public static long copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long count = 0;
		int len;
		while ((len = is.read(buffer)) >= 0) {
			os.write(buffer, 0, len);
			count += len;
		}
		return count;
	}

	/**
	 * Reads is to its end, discarding the bytes. Returns their number.
	 */
	public static int drain(InputStream is) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int count = 0;
		int len;
		while ((len = is.read(buffer)) >= 0)
			count += len;
		return count;
	}

	/**
	 * Reads exactly len bytes; throws EOFException when the stream ends before.
	 */
	public static byte[] readBytes(InputStream is, int len) throws IOException {
		byte[] bytes = new byte[len];
		int offset = 0;
		while (offset < len) {
			int count = is.read(bytes, offset, len - offset);
			if (count < 0)
				throw new EOFException("Stream ended after " + offset + " of " + len + " bytes");
			offset += count;
		}
		return bytes;
	}
}
