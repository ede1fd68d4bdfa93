package obvirel.utest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import obvirel.data.MovPoint;
import obvirel.data.Pool;
import obvirel.data.RangeDouble;
import obvirel.sys.UsageTime;

public class DataTest extends TestCase {
	protected void setUp() {
	}
	protected void tearDown() {
	}

	private int made;

	private Pool<List<String>> pool(int initCount, int maxCount, int growCount) {
		made = 0;
		return new Pool<List<String>>(initCount, maxCount, growCount, new Pool.Factory() {
			public Object create() {
				made++;
				return new ArrayList<String>();
			}
		});
	}

	// DailyGoalView takes an animation per push and hands it back when the push ends.
	public void test_pool() {
		Pool<List<String>> pool = pool(2, 3, 2);
		assertEquals(2, made);
		List<String> a = pool.acquireObj();
		a.add("used");
		pool.releaseObj(a);
		List<String> b = pool.acquireObj();
		List<String> c = pool.acquireObj();
		assertTrue(b == a || c == a);
		assertEquals(2, made);
		// An empty pool makes growCount objects, hands out one and keeps the rest.
		List<String> d = pool.acquireObj();
		assertEquals(4, made);
		assertEquals(3, pool.getCount());
		pool.acquireObj();
		assertEquals(4, made);
		pool.releaseObj(b);
		pool.releaseObj(c);
		pool.releaseObj(d);
		assertEquals(1, pool.getCount());
		// The idle objects go at shutdown; later acquires make new ones.
		pool.shutdown();
		pool.acquireObj();
		assertEquals(6, made);
	}

	// Past maxCount idle objects, released ones are dropped.
	public void test_poolLimit() {
		Pool<List<String>> pool = pool(0, 1, 1);
		List<String> a = pool.acquireObj();
		List<String> b = pool.acquireObj();
		pool.releaseObj(a);
		pool.releaseObj(b);
		assertSame(a, pool.acquireObj());
		pool.acquireObj();
		assertEquals(3, made);
	}

	private static MovPoint movPoint() {
		return new MovPoint().pos(new RangeDouble(0, 0, 100), new RangeDouble(50, 0, 100))
			.vec(new RangeDouble(0, -5, 5), new RangeDouble(0, -5, 5))
			.force(new RangeDouble(0, -1, 1), new RangeDouble(0, -1, 1));
	}

	// Force builds the vector up to its range, the vector moves the position within its range, and
	// without force the vector goes back to its mean.
	public void test_movPoint() {
		MovPoint mp = movPoint();
		mp.accelDirection(1, -1);
		double[] xs = new double[8];
		for (int i = 0; i < xs.length; i++) {
			mp.update();
			xs[i] = mp.getX();
		}
		assertEquals(0.0, xs[0]);
		assertEquals(1.0, xs[1]);
		assertEquals(5.0, xs[7] - xs[6]);
		assertEquals(50.0 - xs[7], mp.getY());
		for (int i = 0; i < 30; i++)
			mp.update();
		assertEquals(100.0, mp.getX());
		assertEquals(0.0, mp.getY());
		mp = movPoint();
		mp.accelDirection(1, 0);
		mp.update();
		mp.update();
		mp.accelDirection(0, 0);
		mp.update();
		double x = mp.getX();
		mp.update();
		assertEquals(x, mp.getX());
	}

	// A deserialized point keeps its ranges and still updates.
	public void test_movPointSerialized() throws Exception {
		MovPoint mp = movPoint();
		mp.accelDirection(1, 1);
		mp.update();
		mp.update();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(mp);
		out.close();
		MovPoint copy = (MovPoint) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		for (int i = 0; i < 30; i++) {
			mp.update();
			copy.update();
		}
		assertEquals(mp.getX(), copy.getX());
		assertEquals(100.0, copy.getY());
	}

	// The slot of an interval past 2^31 interval units is still within the ring.
	public void test_usageTimeLargeSlot() {
		UsageTime ut = new UsageTime(10, 1, 1);
		long t = (1L << 31) + 5;
		ut.update(t, t + 1);
		assertEquals(100, ut.getLoad(t));
		assertEquals(1, ut.getUsageSlots()[3]);
	}

	public static void main(String argv[]) {
		TestUtil.runTests(DataTest.class);
	}
}
