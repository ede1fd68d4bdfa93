package obvirel.utest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.TestCase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.evdenia.dailybadge.Goal;

import obvirel.sys.TimeBitSet;
import obvirel.sys.TimeBitSetJoda;

/**
 * The done days of a Goal, kept in a TimeBitSet by TimeBitSetJoda, as Goal calls them. Dates are
 * local times in America/New_York, where 2026-03-08 and 2026-11-01 change daylight saving time.
 */
public class TimeBitSetTest extends TestCase {
	private TimeZone savedTimeZone;
	private DateTimeZone savedDateTimeZone;

	protected void setUp() {
		savedTimeZone = TimeZone.getDefault();
		savedDateTimeZone = DateTimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
	}
	protected void tearDown() {
		TimeZone.setDefault(savedTimeZone);
		DateTimeZone.setDefault(savedDateTimeZone);
	}

	private static Date at(int month, int day, int hour, int minute) {
		return new DateTime(2026, month, day, hour, minute).toDate();
	}

	// A goal whose bits begin at 2026-03-01 12:00, with every weekday included.
	private static Goal goal() {
		Goal g = new Goal("g", Goal.State.NORMAL);
		g.setNew("g");
		g.tbs = new TimeBitSet(at(3, 1, 12, 0));
		return g;
	}

	public void test_doneDays() {
		Goal g = goal();
		g.setDone(at(3, 3, 23, 59));
		g.setDone(at(3, 5, 0, 1));
		assertTrue(g.isDone(at(3, 3, 0, 0)));
		assertFalse(g.isDone(at(3, 4, 12, 0)));
		assertTrue(g.isDone(at(3, 5, 23, 0)));
		g.toogleDone(at(3, 5, 8, 0));
		assertFalse(g.isDone(at(3, 5, 8, 0)));
		g.toogleDone(at(3, 4, 8, 0));
		assertTrue(g.isDone(at(3, 4, 8, 0)));
		g.clearDone(at(3, 3, 8, 0));
		assertFalse(g.isDone(at(3, 3, 8, 0)));
		// The begin time's own day counts from its midnight; days before it are ignored.
		g.setDone(at(3, 1, 0, 5));
		assertTrue(g.isDone(at(3, 1, 23, 0)));
		g.setDone(at(2, 28, 12, 0));
		assertFalse(g.isDone(at(2, 28, 12, 0)));
		assertTrue(g.earlierThanStart(at(2, 28, 23, 59)));
		assertFalse(g.isDone(at(6, 1, 12, 0)));
		g.setPending();
		assertFalse(g.isDone(at(3, 4, 8, 0)));
		assertEquals(at(3, 1, 12, 0), g.tbs.getBeginTime());
	}

	// Days of 23 and 25 hours hold one bit each, whatever the time within them.
	public void test_daylightSavingDays() {
		Goal g = goal();
		g.setDone(at(3, 9, 0, 30));
		assertTrue(g.isDone(at(3, 9, 23, 30)));
		assertFalse(g.isDone(at(3, 8, 23, 30)));
		assertFalse(g.isDone(at(3, 10, 0, 30)));
		g.tbs = new TimeBitSet(at(10, 25, 12, 0));
		g.setDone(at(11, 2, 0, 30));
		assertTrue(g.isDone(at(11, 2, 23, 30)));
		assertFalse(g.isDone(at(11, 1, 23, 30)));
	}

	// Goal.writeObj and readObj carry the bits in TimeBitSet's versioned form.
	public void test_writeObjReadObj() throws Exception {
		Goal g = goal();
		g.setDone(at(3, 2, 8, 0));
		g.setDone(at(4, 20, 8, 0));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		TimeBitSet.writeObj(g.tbs, out);
		out.writeInt(2);
		TimeBitSet.writeObj(new TimeBitSet(), out);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Goal r = goal();
		r.tbs = TimeBitSet.readObj(in);
		assertEquals(g.tbs.getBeginTime(), r.tbs.getBeginTime());
		assertEquals(86400000L, r.tbs.getUnitInMS());
		assertEquals(g.tbs.getLogicalSize(), r.tbs.getLogicalSize());
		assertTrue(r.isDone(at(3, 2, 20, 0)));
		assertTrue(r.isDone(at(4, 20, 20, 0)));
		assertFalse(r.isDone(at(4, 19, 20, 0)));
		try {
			TimeBitSet.readObj(in);
			fail("version 2 read");
		} catch (IOException e) {
		}
	}

	// Goal.fromJson rebuilds the bits by TimeBitSet.set and toJson reads them back by get(ms).
	public void test_unitBits() {
		TimeBitSet tbs = new TimeBitSet(new Date(1000000));
		tbs.set(new Date(1000000 + 3 * 86400000L));
		assertTrue(tbs.get(1000000 + 4 * 86400000L - 1));
		assertFalse(tbs.get(1000000 + 2 * 86400000L));
		assertFalse(tbs.get(999999));
		assertEquals(4, tbs.getLogicalSize());
		try {
			tbs.set(new Date(999999));
			fail("set before the begin time");
		} catch (IllegalArgumentException e) {
		}
		TimeBitSet copy = new TimeBitSet();
		copy.copyFrom(tbs);
		tbs.clear();
		assertTrue(copy.get(1000000 + 3 * 86400000L));
		assertEquals(0, tbs.getLogicalSize());
	}

	// Goal.applyDayLimit keeps the days from a limit to now when the limit is past the begin time.
	public void test_cloneDayRegion() {
		Goal g = goal();
		g.setDone(at(3, 3, 8, 0));
		g.setDone(at(3, 9, 8, 0));
		g.setDone(at(3, 20, 23, 0));
		DateTime limit = new DateTime(2026, 3, 5, 13, 0);
		assertTrue(TimeBitSetJoda.laterThanStart(g.tbs, limit));
		assertFalse(TimeBitSetJoda.laterThanStart(g.tbs, new DateTime(2026, 3, 1, 11, 0)));
		g.tbs = TimeBitSetJoda.cloneDayRegion(g.tbs, limit.toDate(), at(3, 15, 13, 0));
		assertEquals(limit.toDate(), g.tbs.getBeginTime());
		assertTrue(g.isDone(at(3, 9, 1, 0)));
		assertFalse(g.isDone(at(3, 3, 8, 0)));
		assertFalse(g.isDone(at(3, 20, 23, 0)));
	}

	public static void main(String argv[]) {
		TestUtil.runTests(TimeBitSetTest.class);
	}
}
