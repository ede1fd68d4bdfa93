package obvirel.db;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.ConvertUtilsBean;

import obvirel.sys.ReflectUtil;

/**
 * JDBC helpers for any driver. Every value goes in as a PreparedStatement parameter, given as an
 * Object[] (null for none). Row maps and headers use lower-case column labels, since drivers such
 * as Derby upper-case unquoted labels.
 */
public class DbUtil
{
    private static final Logger logger = Logger.getLogger(DbUtil.class.getName());
    private static final ConvertUtilsBean convertUtilsBean = new ConvertUtilsBean();

    private DbUtil()
    {
    }

    /**
     * Null-safe; a failure to close is logged, not thrown.
     */
    public static void close(Connection conn)
    {
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException e)
            {
                logger.log(Level.WARNING, "close connection", e);
            }
        }
    }

    public static void close(Statement stmt)
    {
        if (stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch (SQLException e)
            {
                logger.log(Level.WARNING, "close statement", e);
            }
        }
    }

    public static void close(Statement stmt, Connection conn)
    {
        close(stmt);
        close(conn);
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params)
        throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; params != null && i < params.length; i++)
                stmt.setObject(i + 1, params[i]);
        }
        catch (SQLException e)
        {
            close(stmt);
            throw e;
        }
        return stmt;
    }

    /**
     * Returns the column labels of the result in lower case.
     */
    private static List<String> getLabels(ResultSet rs)
        throws SQLException
    {
        ResultSetMetaData meta = rs.getMetaData();
        List<String> labels = new ArrayList<String>();
        for (int i = 1; i <= meta.getColumnCount(); i++)
            labels.add(meta.getColumnLabel(i).toLowerCase(Locale.ROOT));
        return labels;
    }

    /**
     * Returns the update count.
     */
    public static int executeUpdate(Connection conn, String sql, Object[] params)
        throws SQLException
    {
        PreparedStatement stmt = prepare(conn, sql, params);
        try
        {
            return stmt.executeUpdate();
        }
        finally
        {
            close(stmt);
        }
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    public static Object queryFirstColumn(Connection conn, String sql, Object[] params)
        throws SQLException
    {
        List row = new ArrayList();
        return queryOneRow(conn, sql, params, row) ? row.get(0) : null;
    }

    /**
     * The column of the first row with the given label (in any case), or null when there is no row.
     */
    public static Object queryColumn(Connection conn, String sql, Object[] params, String label)
        throws SQLException
    {
        Map row = new HashMap();
        return queryOneRow(conn, sql, params, row) ? row.get(label.toLowerCase(Locale.ROOT)) : null;
    }

    /**
     * Fills row, cleared first, with the first row's values keyed by lower-case column label.
     * Returns false when there is no row.
     */
    public static boolean queryOneRow(Connection conn, String sql, Object[] params, Map row)
        throws SQLException
    {
        List values = new ArrayList();
        List<String> labels = new ArrayList<String>();
        row.clear();
        if (!readFirstRow(conn, sql, params, values, labels))
            return false;
        row.putAll(toRowMap(labels, values));
        return true;
    }

    /**
     * Fills row, cleared first, with the first row's values in column order. Returns false when
     * there is no row.
     */
    public static boolean queryOneRow(Connection conn, String sql, Object[] params, List row)
        throws SQLException
    {
        row.clear();
        return readFirstRow(conn, sql, params, row, new ArrayList<String>());
    }

    /**
     * The first row's values in column order, or null when there is no row.
     */
    public static List queryOneRow(Connection conn, String sql, Object... params)
        throws SQLException
    {
        List row = new ArrayList();
        return queryOneRow(conn, sql, params, row) ? row : null;
    }

    private static boolean readFirstRow(Connection conn, String sql, Object[] params, List row, List<String> labels)
        throws SQLException
    {
        List<ArrayList> rows = new ArrayList<ArrayList>();
        queryRows(conn, sql, params, 1, rows, labels);
        if (rows.isEmpty())
            return false;
        row.addAll(rows.get(0));
        return true;
    }

    /**
     * Appends at most maxRows rows (0 = all) to rows, each a list of values in column order, and
     * the lower-case column labels to headers.
     */
    public static void queryRows(Connection conn, String sql, Object[] params, int maxRows, List<ArrayList> rows, List<String> headers)
        throws SQLException
    {
        PreparedStatement stmt = prepare(conn, sql, params);
        try
        {
            stmt.setMaxRows(maxRows);
            ResultSet rs = stmt.executeQuery();
            headers.addAll(getLabels(rs));
            int columnCount = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                ArrayList row = new ArrayList(columnCount);
                for (int i = 1; i <= columnCount; i++)
                    row.add(rs.getObject(i));
                rows.add(row);
            }
            rs.close();
        }
        finally
        {
            close(stmt);
        }
    }

    /**
     * Sets the fields of target (private ones too) from the first row's columns of the same name,
     * compared case-insensitively, converting each value to the field's type. Columns without a
     * field are skipped, and a null value leaves a primitive field unchanged. Returns false when
     * there is no row.
     */
    public static boolean queryOneObject(Connection conn, String sql, Object[] params, Object target)
        throws Exception
    {
        Map row = new HashMap();
        if (!queryOneRow(conn, sql, params, row))
            return false;
        setFields(target, row);
        return true;
    }

    /**
     * Appends one new object of the class (made with its no-argument constructor) per row, at most
     * maxRows (0 = all), filled as queryOneObject fills its target.
     */
    public static <T> void queryObjects(Connection conn, String sql, Object[] params, int maxRows, List<T> objects, Class<T> cls)
        throws Exception
    {
        List<ArrayList> rows = new ArrayList<ArrayList>();
        List<String> labels = new ArrayList<String>();
        queryRows(conn, sql, params, maxRows, rows, labels);
        Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        for (ArrayList values : rows)
        {
            T obj = constructor.newInstance();
            setFields(obj, toRowMap(labels, values));
            objects.add(obj);
        }
    }

    private static Map toRowMap(List<String> labels, List values)
    {
        Map row = new HashMap();
        for (int i = 0; i < labels.size(); i++)
            row.put(labels.get(i), values.get(i));
        return row;
    }

    private static void setFields(Object target, Map row)
        throws IllegalAccessException
    {
        for (Field field : ReflectUtil.getFieldMap(target.getClass()).values())
        {
            String key = field.getName().toLowerCase(Locale.ROOT);
            if (!row.containsKey(key))
                continue;
            Object value = row.get(key);
            Class<?> type = field.getType();
            if (value == null && type.isPrimitive())
                continue;
            if (value != null && !type.isInstance(value))
                value = convertUtilsBean.convert(value, type);
            field.set(target, value);
        }
    }
}
