package obvirel.sys;

import java.util.Map;

public class DumpUtil
{
  /**
   * The simple class name and every instance field, private ones included, as
   * "Name{field=value, ...}". null gives "null".
   */
  public static String toStr(Object obj)
  {
    if (obj == null)
      return "null";
    StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName()).append('{');
    boolean isFirst = true;
    for (Map.Entry<String, Object> entry : ReflectUtil.objToMap(obj).entrySet())
    {
      if (!isFirst)
        sb.append(", ");
      isFirst = false;
      sb.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return sb.append('}').toString();
  }
}
