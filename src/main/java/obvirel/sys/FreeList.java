/*
 * Keeps up to limit idle objects for reuse in a concurrent queue. acquire hands one back, or null
 * when none is free, and release drops the object once limit objects are already held.
 */
package obvirel.sys;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FreeList<T>
{
  private int limit;
  private final ConcurrentLinkedQueue<T> objects;

  public FreeList (int limit)
  {
    this.limit = limit;
    objects = new ConcurrentLinkedQueue<T>();
  }

  public FreeList (int limit, Collection<? extends T> precreatedObjects)
  {
    this.limit = limit;
    objects = new ConcurrentLinkedQueue<T>(precreatedObjects);
  }

  public T acquire ()
  {
    return objects.poll();
  }

  public void release (T object)
  {
    if (objects.size() < limit)
        objects.offer(object);
  }
}
