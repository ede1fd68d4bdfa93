/*
 * JUnit 3 tests of DbUtil's query helpers against table foo, in the same embedded Derby database
 * file that DbCustomerTest uses. The early tests set up the database and the table, and the later
 * ones read rows through queryFirstColumn, queryColumn, queryOneRow and queryRows and print what
 * comes back. Unlike DbCustomerTest there are no catch blocks. Each test declares throws
 * Exception, so any SQL error propagates and JUnit reports the test as an error, while finally
 * still closes the connection.
 */
package obvirel.utest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

import obvirel.db.DbUtil;
import obvirel.str.StrUtil;

/**
 * The tests share DBTEST.DB and table foo, and they depend on running in the order written.
 * test_connection1 creates the database, test_connection2 drops foo, test_createTable recreates
 * it, and test_insert adds ids 1 to 3.
 */
// The test names sort in the order written, and JUnit's TestSuite runs them in that order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DbTest extends TestCase {
  protected void setUp() {
    try {
      // Loads the Derby embedded driver before each test; a load failure is only printed.
      Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  protected void tearDown() {
  }

  public void test_connection1() throws Exception {
    Connection conn = null;
    try {
      // Passes if Derby can open or create DBTEST.DB; the connection is closed right away.
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB;create=true");
    }
    finally {
      DbUtil.close(conn);
    }
  }

  public void test_connection2() throws Exception {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");
      try {
        // Dropping foo fails when the table does not exist, and the empty catch swallows that so
        // the test passes on a fresh database too.
        stmt = conn.prepareStatement("drop table foo");
        stmt.executeUpdate();
      }
      catch (Exception e) {
      }
    }
    finally {
      DbUtil.close(stmt, conn);
    }
  }

  public void test_createTable() throws Exception {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      System.out.println("Creating foo...");
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");
      // There is no drop here, so creating foo throws if the table already exists, as it would
      // when this test runs without test_connection2 first.
      stmt = conn.prepareStatement("create table foo (id int, name varchar(10))");
      assertTrue(stmt.executeUpdate() == 0);
    }
    finally {
      DbUtil.close(stmt, conn);
    }
  }

  public void test_insert() throws Exception {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");
      stmt = conn.prepareStatement("insert into foo values (1, 'aaa')");
      assertTrue(stmt.executeUpdate() == 1);
      DbUtil.close(stmt);
      
      stmt = conn.prepareStatement("insert into foo values (2, 'bbb')");
      assertTrue(stmt.executeUpdate() == 1);
      DbUtil.close(stmt);
      
      // The third row goes through DbUtil.executeUpdate with 3 and ccc bound in array order; the
      // expected result is an update count of 1.
      assertTrue(DbUtil.executeUpdate(conn, "insert into foo values (?, ?)", new Object[]{new Integer(3), "ccc"}) == 1);
    }
    finally {
      DbUtil.close(stmt, conn);
    }
  }
  
  public void test_query0() throws Exception {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");;
      // sysibm.sysdummy1 is Derby's one-row system table, so this checks queryFirstColumn without
      // depending on foo.
      Integer value = (Integer) DbUtil.queryFirstColumn(conn, "select 1 from sysibm.sysdummy1", null);
      System.out.println("value="+value);
      assertTrue(value != null);
    }
    finally {
      DbUtil.close(conn);
    }
  }

  public void test_query1() throws Exception {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");;
      // queryColumn picks the column by the name passed last, here id.
      Integer id = (Integer) DbUtil.queryColumn(conn, "select id from foo", null, "id");
      System.out.println("id="+id);
      assertTrue(id != null);
      // name comes first in the select list, so the String cast expects the value of name, not id.
      String name = (String) DbUtil.queryFirstColumn(conn, "select name, id from foo", null);
      System.out.println("name="+name);
      assertTrue(name != null);
    }
    finally {
      DbUtil.close(conn);
    }
  }
  
  public void test_query2() throws Exception {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");

      Integer id = (Integer) DbUtil.queryFirstColumn(conn, "select id from foo", null);
      assertTrue(id != null);
      String name = (String) DbUtil.queryFirstColumn(conn, "select name from foo", null);
      assertTrue(name != null);

      List row = new ArrayList();
      
      // The same row list is passed to all three queryOneRow calls and printed after each one; id
      // and name bind to the placeholders in array order.
      DbUtil.queryOneRow(conn, "select * from foo where id = ?", new Object[]{id}, row);
      System.out.println(StrUtil.toString(row));
      DbUtil.queryOneRow(conn, "select * from foo where name = ?", new Object[]{name}, row);
      System.out.println(StrUtil.toString(row));
      DbUtil.queryOneRow(conn, "select * from foo where id = ? and name = ?", new Object[]{id, name}, row);
      System.out.println(StrUtil.toString(row));
    }
    finally {
      DbUtil.close(conn);
    }
  }
  
  public void test_query3() throws Exception {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");

      List<ArrayList> rows = new ArrayList<ArrayList>();
      List<String> headers = new ArrayList<String>();
      // Reads all of foo, filling headers alongside rows; null stands where the parameter array
      // goes.
      DbUtil.queryRows(conn, "select * from foo", null, 0, rows, headers);
      System.out.println(StrUtil.toString(headers));
      System.out.println("--------------------------");
      for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
        List row = (List) iterator.next();
        System.out.println(StrUtil.toString(row));
      }
    }
    finally {
      DbUtil.close(conn);
    }
  }

  public void test_query4() throws Exception {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");
      System.out.println("====");
      // This overload takes parameters as trailing arguments and returns the row instead of
      // filling a list.
      List row = DbUtil.queryOneRow(conn, "select * from foo");
      System.out.println(StrUtil.toString(row));
      
      // id > 1 matches the rows with ids 2 and 3.
      row = DbUtil.queryOneRow(conn, "select * from foo where id > ?", 1);
      System.out.println(StrUtil.toString(row));

      // Only id 1 lies strictly between 0 and 2.
      row = DbUtil.queryOneRow(conn, "select * from foo where id > ? and id < ?", 0, 2);
      System.out.println(StrUtil.toString(row));
    
      // No row has this name. The result is printed with plain println rather than
      // StrUtil.toString, so it can be printed whatever comes back for no match, even null.
      row = DbUtil.queryOneRow(conn, "select * from foo where name = ?", "no match field");
      System.out.println(row);
    
      // aaa is the name stored with id 1.
      row = DbUtil.queryOneRow(conn, "select * from foo where name = ?", "aaa");
      System.out.println(StrUtil.toString(row));
    }
    finally {
      DbUtil.close(conn);
    }
  }
  
  public static void main(String[] argv) {
    // Runs this class directly through TestUtil.runTests.
    TestUtil.runTests(DbTest.class);
  }
}
