package obvirel.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import obvirel.sys.FreeList;

/**
 * A pool of reusable objects made by a factory, kept in a FreeList. Objects taken when the pool is
 * empty are made on demand; released objects past maxCount idle ones are dropped.
 */
public class Pool<T>
{
   public interface Factory
   {
      Object create();
   }

   private final Factory factory;
   private final int growCount;
   private FreeList<T> freeList;
   // Objects acquired and not yet released.
   private final AtomicInteger count = new AtomicInteger();

   /**
    * @param initCount objects made up front
    * @param maxCount most idle objects kept
    * @param growCount objects made at once when an acquire finds the pool empty
    */
   public Pool(int initCount, int maxCount, int growCount, Factory factory)
   {
      this.factory = factory;
      this.growCount = Math.max(1, growCount);
      freeList = new FreeList<T>(maxCount, create(initCount));
   }

   @SuppressWarnings("unchecked")
   private List<T> create(int n)
   {
      List<T> objs = new ArrayList<T>(n);
      for (int i = 0; i < n; i++)
         objs.add((T) factory.create());
      return objs;
   }

   public T acquireObj()
   {
      T obj = freeList.acquire();
      if (obj == null)
      {
         List<T> objs = create(growCount);
         obj = objs.remove(0);
         for (T extra : objs)
            freeList.release(extra);
      }
      count.incrementAndGet();
      return obj;
   }

   public void releaseObj(T obj)
   {
      if (obj == null)
         return;
      count.decrementAndGet();
      freeList.release(obj);
   }

   /**
    * The number of objects acquired and not released.
    */
   public int getCount()
   {
      return count.get();
   }

   /**
    * Drops the idle objects. The pool still works afterwards, making objects as needed.
    */
   public void shutdown()
   {
      while (freeList.acquire() != null)
         ;
   }
}
