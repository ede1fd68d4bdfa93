package obvirel.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;

/**
 * A pool of JDBC connections, read from the configuration under keys named after the pool:
 * <pre>
 * dbpool.NAME.driver    JDBC driver class, loaded once (optional)
 * dbpool.NAME.url       JDBC URL
 * dbpool.NAME.user      user (optional)
 * dbpool.NAME.password  password (optional)
 * dbpool.NAME.size      most idle connections kept for reuse (default 10)
 * </pre>
 * getConnection hands out an idle connection or opens a new one. Closing a handed-out connection
 * gives it back to the pool, which keeps it while fewer than size are idle and closes it
 * otherwise. All access goes through the pool's lock.
 */
public class DbPool
{
    private static final Logger logger = Logger.getLogger(DbPool.class.getName());

    private final String poolName;
    private final String url;
    private final String user;
    private final String password;
    private final int size;
    private final LinkedList<Connection> idle = new LinkedList<Connection>();
    private boolean closed;

    public DbPool(Configuration cfg, String poolName)
        throws Exception
    {
        this.poolName = poolName;
        String prefix = "dbpool." + poolName + ".";
        String driver = cfg.getString(prefix + "driver");
        url = cfg.getString(prefix + "url");
        user = cfg.getString(prefix + "user");
        password = cfg.getString(prefix + "password");
        size = cfg.getInt(prefix + "size", 10);
        if (url == null)
            throw new Exception("Missing " + prefix + "url for pool " + poolName);
        if (driver != null)
            Class.forName(driver);
        logger.info("DbPool " + poolName + " on " + url);
    }

    /**
     * The connection's close() gives it back to the pool; the handle is unusable after that.
     */
    public Connection getConnection()
        throws SQLException
    {
        Connection conn = null;
        synchronized (this)
        {
            if (closed)
                throw new SQLException("DbPool " + poolName + " is cleaned up.");
            while (conn == null && !idle.isEmpty())
            {
                conn = idle.removeFirst();
                if (conn.isClosed())
                    conn = null;
            }
        }
        if (conn == null)
            conn = DriverManager.getConnection(url, user, password);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
            new Class<?>[] { Connection.class }, new PooledHandler(conn));
    }

    private synchronized void release(Connection conn)
    {
        if (!closed && idle.size() < size)
            idle.addLast(conn);
        else
            DbUtil.close(conn);
    }

    /**
     * Closes the idle connections; connections handed out are closed when given back.
     */
    public synchronized void cleanup()
    {
        logger.info("DbPool " + poolName + " cleanup");
        closed = true;
        for (Connection conn : idle)
            DbUtil.close(conn);
        idle.clear();
    }

    private class PooledHandler implements InvocationHandler
    {
        private Connection conn;

        PooledHandler(Connection conn)
        {
            this.conn = conn;
        }

        public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
        {
            String name = method.getName();
            if (name.equals("close"))
            {
                if (conn != null)
                    release(conn);
                conn = null;
                return null;
            }
            if (name.equals("isClosed"))
                return conn == null || conn.isClosed();
            if (conn == null)
                throw new SQLException("Connection is closed.");
            try
            {
                return method.invoke(conn, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
        }
    }
}
