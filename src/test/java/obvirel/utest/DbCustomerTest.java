/*
 * JUnit 3 tests that use the DbUtil helpers against an embedded Derby database. One test rebuilds
 * the customer table, and another inserts rows, both with plain prepared statements and with
 * DbUtil.executeUpdate. The rest read the rows back as raw lists, as one Customer object and as a
 * list of Customer objects. Each test opens its own connection and closes it through DbUtil.close
 * in a finally block, so only the database files on disk carry state from one test to the next.
 */
package obvirel.utest;

import java.sql.Connection;
import java.sql.Date;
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
import obvirel.sys.DumpUtil;

/**
 * The tests share the embedded Derby database DBTEST.DB on disk. test_createTable makes the
 * customer table, test_insert adds four rows, and the query tests read them, so the tests rely on
 * running in the order written.
 */
// The test names sort in the order written, and JUnit's TestSuite runs them in that order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DbCustomerTest extends TestCase {
  protected void setUp() {
    try {
      // Loads the Derby embedded driver class before each test so DriverManager can open
      // jdbc:derby URLs; a failure here is only printed and the test goes on.
      Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  protected void tearDown() {
  }

  public void test_createTable() {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      System.out.println("Creating customer...");
      // create=true makes Derby create DBTEST.DB when it is absent. The other tests connect
      // without it and need the database to exist already.
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB;create=true");
      try {
        // The drop fails when no customer table exists yet, as on a first run; the empty catch
        // lets the create go ahead either way.
        stmt = conn.prepareStatement("drop table customer");
        stmt.executeUpdate();
      }
      catch (Exception e) {
      }
      // id is generated always as identity, so the inserts name only name, address and mdate, and
      // Derby fills in id.
      stmt = conn.prepareStatement("create table customer (id integer not null generated always as identity, name varchar(20), address varchar(20), mdate date )");
      // executeUpdate returns 0 for DDL statements, which have no row count.
      assertTrue(stmt.executeUpdate() == 0);
    }
    catch (Exception e) {
      // SQL errors are printed, then fail the test, here and in the other tests.
      e.printStackTrace(System.err);
      fail(e.toString());
    }
    finally {
      DbUtil.close(stmt, conn);
    }
  }

  public void test_insert() {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");
      stmt = conn.prepareStatement("insert into customer (name,address,mdate) values ('joe', 'addr1', '2008-12-01')");
      assertTrue(stmt.executeUpdate() == 1);
      DbUtil.close(stmt);
      
      // jane and jack give no mdate, so that column is null for both rows.
      stmt = conn.prepareStatement("insert into customer (name,address) values ('jane', 'addr2')");
      assertTrue(stmt.executeUpdate() == 1);
      DbUtil.close(stmt);
      
      stmt = conn.prepareStatement("insert into customer (name,address) values ('jack', 'addr3')");
      assertTrue(stmt.executeUpdate() == 1);
      // The fourth row goes through DbUtil.executeUpdate with the three values bound to the
      // placeholders in array order. The java.sql.Date built from the current time stores today's
      // date.
      assertTrue(DbUtil.executeUpdate(conn, "insert into customer (name,address,mdate) values (?, ?, ?)", new Object[]{"june", "addr4", new Date(new java.util.Date().getTime())}) == 1);
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      fail(e.toString());
    }
    finally {
      DbUtil.close(stmt, conn);
    }
  }
  
  public void test_query1() {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");

      List<ArrayList> rows = new ArrayList<ArrayList>();
      List<String> headers = new ArrayList<String>();
      // DbUtil fills the rows and headers lists passed in. null stands where the parameter array
      // goes, since the SQL has no placeholders.
      DbUtil.queryRows(conn, "select * from customer", null, 0, rows, headers);
      System.out.println(StrUtil.toString(headers));
      System.out.println("--------------------------");
      for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
        List row = (List) iterator.next();
        System.out.println(StrUtil.toString(row));
      }
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      fail(e.toString());
    }
    finally {
      DbUtil.close(conn);
    }
  }
  
  public void test_query2() {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");

      Customer obj = new Customer();
      // Passes an existing Customer to be filled from the result, whereas test_query3 passes
      // Customer.class and receives the objects in a list.
      DbUtil.queryOneObject(conn, "select * from customer", null, obj);
      System.out.println(DumpUtil.toStr(obj));
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      fail(e.toString());
    }
    finally {
      DbUtil.close(conn);
    }
  }
  
  public void test_query3() {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");

      List<Customer> customers = new ArrayList<Customer>();
      DbUtil.queryObjects(conn, "select * from customer", null, 0, customers, Customer.class);
      for (Customer c : customers) {
        System.out.println(DumpUtil.toStr(c));
      }
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      fail(e.toString());
    }
    finally {
      DbUtil.close(conn);
    }
  }
  
  public void test_query4() {
    Connection conn = null;
    try {
      conn = DriverManager.getConnection("jdbc:derby:DBTEST.DB");

      // The casts expect id back as Integer and name as String; any other type throws
      // ClassCastException, which the catch turns into a failed test.
      Integer id = (Integer) DbUtil.queryFirstColumn(conn, "select id from customer", null);
      assertTrue(id != null);
      String name = (String) DbUtil.queryFirstColumn(conn, "select name from customer", null);
      assertTrue(name != null);

      List<Customer> customers = new ArrayList<Customer>();
      // id and name bind to the two placeholders in array order.
      DbUtil.queryObjects(conn, "select * from customer where id = ? or name = ?", new Object[]{id, name}, 0, customers, Customer.class);
      for (Customer c : customers) {
        System.out.println(DumpUtil.toStr(c));
      }
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      fail(e.toString());
    }
    finally {
      DbUtil.close(conn);
    }
  }
  
  public static void main(String[] argv) {
    // Runs this class directly through TestUtil.runTests.
    TestUtil.runTests(DbCustomerTest.class);
  }
}
