package obvirel.sys;

/**
 * A Runnable that calls a public method of a target by name with the given arguments, through
 * ReflectUtil.run. A failure of the call is thrown as a RuntimeException holding its cause.
 */
public class Runner implements Runnable
{
  private final Object target;
  private final String method;
  private final Object[] args;

  public Runner(Object target, String method, Object... args)
  {
    this.target = target;
    this.method = method;
    this.args = args;
  }

  public void run()
  {
    try
    {
      ReflectUtil.run(target, method, args);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException("Failed to run " + target.getClass().getName() + "." + method, e);
    }
  }
}
