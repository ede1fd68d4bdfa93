package obvirel.sys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FnUtil
{
  public interface TransformFn<R, A>
  {
    R apply(A arg);
  }

  /**
   * Returns a new list holding fn applied to each element, in the collection's order.
   */
  public static <R, A> List<R> map(Collection<A> args, TransformFn<R, A> fn)
  {
    List<R> results = new ArrayList<R>(args.size());
    for (A arg : args)
      results.add(fn.apply(arg));
    return results;
  }
}
