package obvirel.io;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import obvirel.sys.TlsMap;

/**
 * Jackson helpers whose ObjectMapper comes from TlsMap under TLS_KEY, built by sTlsObjectMapper.
 */
public class JsonUtil {

	private static final String TLS_KEY = "JsonUtil_ObjectMapper";

	public static TlsMap.Factory<ObjectMapper> sTlsObjectMapper = new TlsMap.Factory<ObjectMapper>() {
		@Override
		public ObjectMapper create(Object key) {
			// Every mapper made here gets MyCharacterEscapes, so its output escapes <, >, & and '
			// as well as the JSON defaults.
			ObjectMapper mapper = new ObjectMapper();
			JsonFactory factory = mapper.getJsonFactory();
			factory.setCharacterEscapes(new MyCharacterEscapes());
			return mapper;
		}
	};
	
	/** Convert Java object to JSON string.
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		String json = "";
		try {
			json = TlsMap.get(TLS_KEY, sTlsObjectMapper).writeValueAsString(object);
		} catch (Exception e) {
			// Failures reach the caller, so saveJson writes nothing for them.
			throw new RuntimeException(e);
		}

		return json;
	}

	/** Convert Object from JSON string.
	 * 
	 * @param jsonStr JSON string
	 * @param objType Class type of object to be instantiated and returned
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static <T> T fromJson(String jsonStr, Class<T> objType) throws IOException,
	ClassNotFoundException {
		// Parse errors propagate, as toJson's failures do: Jackson's processing exceptions are IOExceptions.
		ObjectMapper objectMapper = TlsMap.get(TLS_KEY, sTlsObjectMapper);
		return objectMapper.readValue(jsonStr, objType);
	}

	public static Object fromJson(String jsonStr, JavaType type) throws IOException, ClassNotFoundException {
		ObjectMapper objectMapper = TlsMap.get(TLS_KEY, sTlsObjectMapper);
		return objectMapper.readValue(jsonStr, type);
	}

	public static void saveJson(File file, Object value) throws IOException {
		String jsonStr = toJson(value);
		// Written in the platform default charset. The writer is closed even when write fails.
		Writer output = new BufferedWriter(new FileWriter(file));
		try {
			output.write(jsonStr);
		} finally {
			output.close();
		}
	}

	public static void saveJson(FileOutputStream fos, Object value) throws IOException {
		String jsonStr = toJson(value);
		// Closing this writer also closes fos, so the caller cannot write to the stream
		// afterwards.
		Writer output = new OutputStreamWriter(fos);
		try {
			output.write(jsonStr);
		} finally {
			output.close();
		}
	}

	public static <T> T loadJson(File file, Class<T> objType) throws IOException, ClassNotFoundException {
		// Read in the platform default charset, matching saveJson(File, Object).
		String jsonStr = readStr(new FileReader(file));
		return fromJson(jsonStr, objType);
	}

	public static <T> T loadJson(FileInputStream fis, Class<T> objType) throws IOException, ClassNotFoundException {
		// readStr closes the reader and with it fis.
		String jsonStr = readStr(new InputStreamReader(fis));
		return fromJson(jsonStr, objType);
	}

	public static Object loadJson(File file, JavaType type) throws IOException, ClassNotFoundException {
		String jsonStr = readStr(new FileReader(file));
		return fromJson(jsonStr, type);
	}

	private static String readStr(Reader reader) throws IOException, ClassNotFoundException {
		BufferedReader input = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			// Lines are rejoined with the platform separator, with one added after the last line.
			// Outside strings, JSON treats these as whitespace.
			while ((line = input.readLine()) != null) {
				sb.append(line);
				sb.append(System.getProperty("line.separator"));
			}
		} finally {
			input.close();
		}
		return sb.toString();
	}

	public static <K, V> JavaType mapType(Class mapClass, Class<K> keyClass, Class<V> valueClass) {
		// Builds the JavaType for the JavaType overloads; e.g. mapType(HashMap.class,
		// String.class, Integer.class) describes a HashMap of String to Integer.
		return TlsMap.get("ObjectMapper", sTlsObjectMapper).getTypeFactory().constructMapType(mapClass, keyClass, valueClass);
	}

	/**
	 * Only codes 0-127 are customised; other characters keep the factory's normal handling.
	 */
	public static class MyCharacterEscapes extends CharacterEscapes
	{
		private final int[] asciiEscapes;

		public MyCharacterEscapes()
		{
			// start with set of characters known to require escaping (double-quote, backslash etc)
			int[] esc = CharacterEscapes.standardAsciiEscapesForJSON();
			// and force standard escaping of a few others:
			esc['<'] = CharacterEscapes.ESCAPE_STANDARD;
			esc['>'] = CharacterEscapes.ESCAPE_STANDARD;
			esc['&'] = CharacterEscapes.ESCAPE_STANDARD;
			esc['\''] = CharacterEscapes.ESCAPE_STANDARD;
			asciiEscapes = esc;
		}

		// this method gets called for character codes 0-127
		@Override public int[] getEscapeCodesForAscii() {
			return asciiEscapes;
		}

		// and this for others; we don't need anything special here
		@Override public SerializableString getEscapeSequence(int ch) {
			return null;
		}
	}

}
