/*
 * Keeps one DbPool per name in a static map, created on first request from the Configuration
 * passed to init. init must run before getPool, which otherwise throws; re-running init first
 * cleans up and drops every existing pool. All three static methods lock on the class, so they
 * share the map and configuration safely across threads.
 */
package obvirel.db;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;

public class PoolMgr
{
    private final static Logger logger = Logger.getLogger(PoolMgr.class.getName());

    private static Configuration sConfig;
    private static Map<String, DbPool> sPools = new HashMap<String, DbPool>();

    private PoolMgr()
    {
    }

    public synchronized static void init(Configuration cfg)
    {
        logger.info(PoolMgr.class.getName() + " init");

        cleanup();
        sConfig = cfg;
    }

    public synchronized static void cleanup()
    {
        logger.info(PoolMgr.class.getName() + " cleanup");
        
        for (String poolName : sPools.keySet())
        {
            DbPool pool = sPools.get(poolName);
            pool.cleanup();
        }
        sPools.clear();
    }    

    public synchronized static DbPool getPool(String poolName) throws Exception
    {
        if (sConfig == null)
            throw new Exception("PoolMgr not initialized.  PoolMgr.init() has not been called yet.");

        DbPool pool = sPools.get(poolName);
        if (pool == null)
        {
            // The pool is cached, so later calls with this name return this same instance until
            // cleanup clears the map.
            pool = new DbPool(sConfig, poolName);
            sPools.put(poolName, pool);
        }
        return pool;
    }
}
