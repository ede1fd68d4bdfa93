/*
 * Exercises the DbUtil query helpers and DbPool against an embedded in-memory Derby database.
 * setUp creates table item with two rows on a connection, each test reads those rows through a
 * different helper, and tearDown drops the table so the next setUp can create it again, since a
 * named in-memory Derby database lives for the whole JVM. The pool test opens its own connection
 * to the same URL without create=true, so it depends on the database that setUp made.
 */
package obvirel.utest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.configuration.PropertiesConfiguration;

import obvirel.db.DbPool;
import obvirel.db.DbUtil;

/**
 * The rules DbUtil and DbPool keep, on an in-memory Derby database made afresh by each test.
 */
public class DbUtilTest extends TestCase
{
	/**
	 * Without ;create=true this URL only opens the database setUp already made, which is how the
	 * pool test uses it.
	 */
	private static final String URL = "jdbc:derby:memory:DbUtilTest";

	private Connection conn;

	/**
	 * The fields are private and have no setters, so queryObjects must set them directly; column
	 * labels ID, MDATE, NAME and RANK reach lower-case fields. rank starts at 5 so a null Rank
	 * column can be seen to leave it unchanged.
	 */
	static class Item
	{
		private long id;
		private Date mdate;
		private String name;
		private int rank = 5;
	}

	protected void setUp() throws Exception
	{
		conn = DriverManager.getConnection(URL + ";create=true");
		DbUtil.executeUpdate(conn, "create table item (Id int, Name varchar(10), MDate date, Rank int)", null);
		// Row 1 has a null Rank and row 2 a null MDate, so both null cases reach Item fields.
		DbUtil.executeUpdate(conn, "insert into item values (?, ?, ?, ?)", new Object[] { 1, "aaa", java.sql.Date.valueOf("2008-12-01"), null });
		DbUtil.executeUpdate(conn, "insert into item values (?, ?, ?, ?)", new Object[] { 2, "bbb", null, 3 });
	}

	protected void tearDown()
	{
		try
		{
			// The drop sits in its own try so that, even when it fails, tearDown still goes on to
			// close the connection.
			DbUtil.executeUpdate(conn, "drop table item", null);
		}
		catch (Exception e)
		{
		}
		DbUtil.close(conn);
	}

	public void test_lowerCaseLabels() throws Exception
	{
		Map row = new HashMap();
		// Derby reports labels in upper case (USERID, NAME); the lookups by userid and name show
		// that DbUtil lowercases the map keys.
		assertTrue(DbUtil.queryOneRow(conn, "select id as UserId, name from item where id = ?", new Object[] { 2 }, row));
		assertEquals(2, row.get("userid"));
		assertEquals("bbb", row.get("name"));
		assertEquals("bbb", DbUtil.queryColumn(conn, "select name from item where id = ?", new Object[] { 2 }, "NAME"));

		List<ArrayList> rows = new ArrayList<ArrayList>();
		List<String> headers = new ArrayList<String>();
		// The 1 caps the row count, so only the first row by id comes back, while headers still
		// list both columns in lower case.
		DbUtil.queryRows(conn, "select id, name from item order by id", null, 1, rows, headers);
		assertEquals("[id, name]", headers.toString());
		assertEquals("[[1, aaa]]", rows.toString());
	}

	public void test_noRow() throws Exception
	{
		Map row = new HashMap();
		row.put("stale", 1);
		// A miss returns false and also empties the caller's map, so the stale entry does not
		// survive.
		assertFalse(DbUtil.queryOneRow(conn, "select * from item where id = ?", new Object[] { 9 }, row));
		assertTrue(row.isEmpty());
		// This overload returns null, not an empty map, when no row matches.
		assertNull(DbUtil.queryOneRow(conn, "select * from item where id = ?", 9));
		assertNull(DbUtil.queryFirstColumn(conn, "select id from item where id = ?", new Object[] { 9 }));
		Item item = new Item();
		// On a miss the object is left as it was, so name is still null.
		assertFalse(DbUtil.queryOneObject(conn, "select * from item where id = ?", new Object[] { 9 }, item));
		assertNull(item.name);
	}

	public void test_objects() throws Exception
	{
		List<Item> items = new ArrayList<Item>();
		// A limit of 0 still returns both rows, so zero means no cap here.
		DbUtil.queryObjects(conn, "select * from item order by id", null, 0, items, Item.class);
		assertEquals(2, items.size());
		Item first = items.get(0);
		// The int Id column lands in the long id field, so the value is converted to the field's
		// type.
		assertEquals(1L, first.id);
		assertEquals("aaa", first.name);
		assertEquals(java.sql.Date.valueOf("2008-12-01"), first.mdate);
		// A null column leaves a primitive field as it was.
		assertEquals(5, first.rank);
		// Row 2's Rank of 3 replaces the default of 5.
		assertEquals(3, items.get(1).rank);
	}

	public void test_poolReturnsConnections() throws Exception
	{
		PropertiesConfiguration cfg = new PropertiesConfiguration();
		cfg.setProperty("dbpool.mem.driver", "org.apache.derby.jdbc.EmbeddedDriver");
		cfg.setProperty("dbpool.mem.url", URL);
		// The name mem selects the dbpool.mem.driver and dbpool.mem.url keys set above.
		DbPool pool = new DbPool(cfg, "mem");

		Connection pooled = pool.getConnection();
		// getMetaData().getConnection() reaches the physical connection behind the pooled handle,
		// which lets the test tell the two apart.
		Connection physical = pooled.getMetaData().getConnection();
		assertEquals(1, DbUtil.queryFirstColumn(pooled, "select count(*) from item where id = ?", new Object[] { 1 }));
		// Closing the pooled handle closes only the handle; the physical connection stays open for
		// reuse.
		pooled.close();
		assertTrue(pooled.isClosed());
		assertFalse(physical.isClosed());

		Connection again = pool.getConnection();
		// The next borrower gets the same physical connection back.
		assertSame(physical, again.getMetaData().getConnection());
		again.close();
		// cleanup closes the physical connections the pool holds, as the next assertion checks.
		pool.cleanup();
		assertTrue(physical.isClosed());
	}

	public static void main(String[] argv)
	{
		TestUtil.runTests(DbUtilTest.class);
	}
}
