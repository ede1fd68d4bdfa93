/*
 * Stores Reading objects through SdbMgr on a local HTTP server that answers SimpleDB requests, and
 * checks range filters and round trips. setUp sets ENDPOINT_PROPERTY to that server before SdbMgr
 * is constructed, then registers the model and creates its domain; tearDown stops the server and
 * clears the property. The test values straddle zero and differ in digit count, the cases where
 * plain string comparison would put them out of order.
 */
package obvirel.utest;

import com.sun.net.httpserver.HttpServer;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Id;

import junit.framework.TestCase;

import obvirel.aws.sdb.SdbMgr;
import stubs.sdb.SdbStandIn;

/**
 * The rules SdbMgr rests on, against the SimpleDB stand-in on a free loopback port: SimpleDB compares
 * values as strings, so the encoding of numbers and dates must keep their order.
 */
public class SdbMgrTest extends TestCase
{
	public static class Reading
	{
		@Id
		public String name;
		public int level;
		public long total;
		public double ratio;
		public float weight;
		public Date taken;

		public Reading() {}

		Reading(String name, int level, long total, double ratio, float weight, long taken)
		{
			this.name = name; this.level = level; this.total = total; this.ratio = ratio; this.weight = weight; this.taken = new Date(taken);
		}
	}

	private HttpServer server;
	private SdbMgr sdbMgr;

	protected void setUp() throws Exception
	{
		server = SdbStandIn.start(0);
		System.setProperty(SdbMgr.ENDPOINT_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		sdbMgr = new SdbMgr("local", "local");
		sdbMgr.registerModel(Reading.class);
		sdbMgr.createDomain(Reading.class);
	}

	protected void tearDown()
	{
		server.stop(0);
		System.clearProperty(SdbMgr.ENDPOINT_PROPERTY);
	}

	public void testNumbersAndDatesKeepOrder() throws Exception
	{
		// neg holds a value below zero for each type, including a time before the epoch; big has
		// more digits than small, so comparing raw strings would put "20" below "3" and
		// 30000000000 below 7.
		sdbMgr.batchPut(new Reading[] {
			new Reading("neg", -12, -3000000000L, -2.5, -0.5f, -86400000L),
			new Reading("small", 3, 7, 0.25, 2f, 999999999999L),
			new Reading("big", 20, 30000000000L, 10.0, 16f, 1000000000000L) });

		assertEquals(Set.of("big"), names(sdbMgr.query(Reading.class).filter("level", ">", 5).run()));
		assertEquals(Set.of("neg", "small"), names(sdbMgr.query(Reading.class).filterBetween("level", -20, 5).run()));
		// -3000000000 is outside int range, so this checks the long encoding on its own.
		assertEquals(Set.of("neg", "small"), names(sdbMgr.query(Reading.class).filterBetween("total", -4000000000L, 10).run()));
		assertEquals(Set.of("big"), names(sdbMgr.query(Reading.class).filter("ratio", ">", 2.0).run()));
		// An int bound against double values: only -2.5 is below -1.
		assertEquals(Set.of("neg"), names(sdbMgr.query(Reading.class).filter("ratio", "<", -1).run()));
		assertEquals(Set.of("small", "big"), names(sdbMgr.query(Reading.class).filter("weight", ">=", 2f).run()));
		// Strictly before 1000000000000 ms: small at 999999999999 qualifies, and big, equal to the
		// bound, does not.
		assertEquals(Set.of("neg", "small"), names(sdbMgr.query(Reading.class).filter("taken", "<", new Date(1000000000000L)).run()));

		// Reading back must decode every type exactly, negatives included.
		Reading neg = sdbMgr.get(Reading.class, "neg");
		assertEquals(-12, neg.level);
		assertEquals(-3000000000L, neg.total);
		assertEquals(-2.5, neg.ratio);
		assertEquals(-0.5f, neg.weight);
		assertEquals(new Date(-86400000L), neg.taken);
	}

	// SimpleDB takes 25 items a batch and answers a select 100 items a page
	public void testBatchesAndPages() throws Exception
	{
		// 120 items exceed both one 25-item batch and one 100-item page, so batchPut must send
		// five batches and query must follow on to a second page.
		Reading[] readings = new Reading[120];
		for (int i = 0; i < readings.length; i++)
			readings[i] = new Reading("r" + i, i, i, i, i, i);
		sdbMgr.batchPut(readings);
		assertEquals(120, sdbMgr.query(Reading.class).run().size());
	}

	private static Set<String> names(List<Reading> readings)
	{
		Set<String> names = new TreeSet<>();
		for (Reading r : readings)
			names.add(r.name);
		return names;
	}

	public static void main(String argv[])
	{
		TestUtil.runTests(SdbMgrTest.class);
	}
}
