package obvirel.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReflectUtil
{
  /**
   * Maps the name of each instance field of obj's class and its superclasses to its value, private
   * fields included. A field hidden by a subclass keeps the subclass's value.
   */
  public static Map<String, Object> objToMap(Object obj)
  {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    try
    {
      for (Map.Entry<String, Field> entry : collectFields(obj.getClass(), true).entrySet())
        map.put(entry.getKey(), entry.getValue().get(obj));
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    return map;
  }

  /**
   * The instance fields, except final ones, of cls and its superclasses by name, made accessible
   * so that callers can set them.
   */
  public static Map<String, Field> getFieldMap(Class<?> cls)
  {
    return collectFields(cls, false);
  }

  private static Map<String, Field> collectFields(Class<?> cls, boolean withFinal)
  {
    Map<String, Field> map = new LinkedHashMap<String, Field>();
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
    {
      for (Field field : c.getDeclaredFields())
      {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || (!withFinal && Modifier.isFinal(modifiers)) || field.isSynthetic()
            || map.containsKey(field.getName()))
          continue;
        field.setAccessible(true);
        map.put(field.getName(), field);
      }
    }
    return map;
  }

  /**
   * Calls the public method of target named method whose parameters accept args (boxed types
   * match their primitives) and returns its result.
   */
  public static Object run(Object target, String method, Object... args) throws Exception
  {
    Method m = findMethod(target.getClass(), method, args);
    if (m == null)
      throw new NoSuchMethodException(target.getClass().getName() + "." + method);
    return m.invoke(target, args);
  }

  static Method findMethod(Class<?> cls, String method, Object[] args)
  {
    for (Method m : cls.getMethods())
    {
      if (!m.getName().equals(method) || m.getParameterTypes().length != args.length)
        continue;
      Class<?>[] types = m.getParameterTypes();
      boolean match = true;
      for (int i = 0; i < types.length && match; i++)
        match = (args[i] == null) ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
      if (match)
        return m;
    }
    return null;
  }

  private static Class<?> box(Class<?> type)
  {
    if (!type.isPrimitive())
      return type;
    if (type == int.class) return Integer.class;
    if (type == long.class) return Long.class;
    if (type == boolean.class) return Boolean.class;
    if (type == double.class) return Double.class;
    if (type == float.class) return Float.class;
    if (type == char.class) return Character.class;
    if (type == short.class) return Short.class;
    if (type == byte.class) return Byte.class;
    return Void.class;
  }
}
