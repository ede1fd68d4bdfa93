package obvirel.sys;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of values kept per thread: each thread sees only what it put itself. A key never put
 * reads as null, false, 0 or null.
 */
public class TlsMap
{
  public interface Factory<T>
  {
    T create(Object key);
  }

  private static final ThreadLocal<Map<String, Object>> sMap = new ThreadLocal<Map<String, Object>>() {
    @Override
    protected Map<String, Object> initialValue()
    {
      return new HashMap<String, Object>();
    }
  };

  /**
   * Returns this thread's value for key, creating and storing it with factory when absent.
   */
  @SuppressWarnings("unchecked")
  public static <T> T get(String key, Factory<T> factory)
  {
    Map<String, Object> map = sMap.get();
    T value = (T) map.get(key);
    if (value == null)
    {
      value = factory.create(key);
      map.put(key, value);
    }
    return value;
  }

  public static Object get(String key)
  {
    return sMap.get().get(key);
  }

  public static void put(String key, Object value)
  {
    sMap.get().put(key, value);
  }

  public static boolean getBoolean(String key)
  {
    Object value = get(key);
    return (value != null) && ((Boolean) value).booleanValue();
  }

  public static void putBoolean(String key, boolean value)
  {
    put(key, Boolean.valueOf(value));
  }

  public static int getInt(String key)
  {
    Object value = get(key);
    return (value != null) ? ((Integer) value).intValue() : 0;
  }

  public static void putInt(String key, int value)
  {
    put(key, Integer.valueOf(value));
  }

  public static String getString(String key)
  {
    return (String) get(key);
  }

  public static void putString(String key, String value)
  {
    put(key, value);
  }
}
