package com.zalsano.is.redis.store;

import com.zalsano.is.redis.exceptions.RedisClientException;
import com.zalsano.is.redis.service.RedisController;
import com.zalsano.is.util.StringUtil;

import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;

/******************************************************************************
 * Controls access to the Redis Store Records.
 * 
 * 
 *****************************************************************************/
public final class StoreController
{
    /**************************************************************************
     * Constructor
     **************************************************************************/
    private StoreController() { }

    /**************************************************************************
     * Connects to redis.
     * 
     * @return Returns true if connected, else false.
     * @throws RedisClientException
     *             thrown in case of errors.
     **************************************************************************/
    public static boolean checkRedisStatus() throws RedisClientException
    {
        boolean bRet = false;

        // Any failure from initialize propagates as an exception, so this method never returns
        // false; reaching the next line means a connection was created or already existed.
        initialize();
        bRet = true;
        return bRet;
    }

    /**************************************************************************
     * Returns status information about the Redis Cache.
     * 
     * @return status information for the Redis Cache.
     * @throws RedisClientException
     **************************************************************************/
    public static String getRedisStatusInfo() throws RedisClientException
    {
        String sRet = null;

        // After initialize returns normally the controller is set, so the null check below only
        // matters if a later change lets initialize return without one.
        initialize();
        if (redisController != null)
        {
            sRet = redisController.toString();
        }
        return sRet;
    }

    /**************************************************************************
     * Adds or updates store id and associated StrBnrCd to the Redis Cache
     * 
     * @param sStore required Store.
     * @param sStrBnrCd required StrBnrCd to add/update.
     * @throws RedisClientException
     *             thrown in case of errors.
     **************************************************************************/
    public static void put(String sStore, String sStrBnrCd)
        throws RedisClientException
    {
        String sKey = null;
        long nStartTime = 0;

        try
        {
            // Unlike the read methods, initialize runs before the empty check, so put with an
            // empty store still opens a connection but writes nothing.
            initialize();
            nStartTime = System.currentTimeMillis();
            // A null or empty store is ignored silently rather than rejected; the value may still
            // be null and is passed to Redis as given.
            if (!StringUtil.isEmpty(sStore))
            {
                RedisCommands<String, String> syncCommands =
                    redisConnection.sync();
                // Keys are the prefix plus the raw store id, e.g. store 00123 becomes
                // "Store:00123"; get, exists and remove build the same key, so the prefix must
                // stay in step across them.
                sKey = new StringBuilder(
                    STORE_KEY).append(sStore).toString();
                syncCommands.set(sKey, sStrBnrCd);
            }
        }
        catch (Throwable ex)
        {
            throw new RedisClientException(
                "Exception adding data to redis!", ex);
        }
        finally
        {
            if (nStartTime > 0)
            {
                nUpdateTime = System.currentTimeMillis() - nStartTime;
            }
        }
    }

    /**************************************************************************
     * Retrieves StrBnrCd or null if not present.
     * 
     * @param sStore Required Store
     * @return associated StrBnrCd or null.
     * @throws RedisClientException
     *             thrown in case of errors.
     **************************************************************************/
    public static String getStrBnrCd(String sStore) throws RedisClientException
    {
        String sRet = null;
        long nStartTime = 0;
        String sKey = null;

        try
        {
            // An empty store returns null without connecting, the same result as a missing key.
            if (!StringUtil.isEmpty(sStore))
            {
                initialize();
                // The start time is taken after initialize, so the recorded query time excludes
                // connection setup.
                nStartTime = System.currentTimeMillis();
                RedisCommands<String, String> syncCommands =
                    redisConnection.sync();
                sKey = new StringBuilder(
                    STORE_KEY).append(sStore).toString();
                sRet = syncCommands.get(sKey);
            }
        }
        catch (Throwable ex)
        {
            throw new RedisClientException(
                "Exception retrieving object from redis!", ex);
        }
        finally
        {
            // Zero means the call returned before timing started, so the previous duration is kept
            // rather than overwritten with a meaningless value.
            if (nStartTime > 0)
            {
                nQueryTime = System.currentTimeMillis() - nStartTime;
            }
        }
        return sRet;
    }

    /**************************************************************************
     * Checks if Store exists or not.
     * 
     * @param sStore required Store.
     * @return returns true if exists, else false.
     * @throws RedisClientException
     **************************************************************************/
    public static boolean exists(String sStore) throws RedisClientException
    {
        boolean bRet = false;
        long nRet = 0;
        long nStartTime = 0;
        String sKey = null;

        try
        {
            if (!StringUtil.isEmpty(sStore))
            {
                initialize();
                nStartTime = System.currentTimeMillis();
                RedisCommands<String, String> syncCommands =
                    redisConnection.sync();
                sKey = new StringBuilder(
                    STORE_KEY).append(sStore).toString();
                // EXISTS returns the count of matching keys; with a single key that is 0 or 1.
                nRet = syncCommands.exists(sKey);
                if (nRet > 0)
                {
                    bRet = true;
                }
            }
        }
        catch (Throwable ex)
        {
            throw new RedisClientException(
                "Exception retrieving object from Redis!", ex);
        }
        finally
        {
            if (nStartTime > 0)
            {
                nQueryTime = System.currentTimeMillis() - nStartTime;
            }
        }
        return bRet;
    }

    /**************************************************************************
     * Removes an store from the Redis Cache.
     * 
     * @param sStore to remove.
     * @throws RedisClientException
     *             thrown in case of errors.
     **************************************************************************/
    public static void remove(String sStore) throws RedisClientException
    {
        long nStartTime = 0;
        String sKey = null;

        try
        {
            if (!StringUtil.isEmpty(sStore))
            {
                initialize();
                nStartTime = System.currentTimeMillis();
                RedisCommands<String, String> syncCommands =
                    redisConnection.sync();
                sKey = new StringBuilder(
                    STORE_KEY).append(sStore).toString();
                syncCommands.del(sKey);
            }
        }
        catch (Throwable ex)
        {
            throw new RedisClientException(
                "Exception deleting store from Redis!", ex);
        }
        finally
        {
            if (nStartTime > 0)
            {
                // Removals record into nRemoveTime, separate from the query timing used by get and
                // exists.
                nRemoveTime = System.currentTimeMillis() - nStartTime;
            }
        }
    }

    /**************************************************************************
     * Removes all (Deletes) stores from redis.
     * 
     * @throws RedisClientException
     *             thrown in case of errors.
     **************************************************************************/
    public static void delete() throws RedisClientException
    {
        long nStartTime = 0;

        try
        {
            initialize();
            nStartTime = System.currentTimeMillis();
            RedisCommands<String, String> syncCommands =
                redisConnection.sync();
            // FLUSHDB clears every key in the selected database, not only keys with the store
            // prefix.
            syncCommands.flushdb();
        }
        catch (Throwable ex)
        {
            throw new RedisClientException(
                "Exception flushing the Redis Cache!", ex);
        }
        finally
        {
            if (nStartTime > 0)
            {
                nRemoveTime = System.currentTimeMillis() - nStartTime;
            }
        }
    }

    /**************************************************************************
     * Returns the last connect time to Redis.
     * 
     * @return Returns the last connect time to Redis.
     **************************************************************************/
    public static long getConnectTime()
    {
        // Returns 0 before the first initialize instead of failing.
        return (redisController != null ? redisController.getConnectTime() : 0);
    }

    /**************************************************************************
     * Returns the last object update time to Redis.
     * 
     * @return Returns the last object update time to Redis.
     **************************************************************************/
    public static long getUpdateTime()
    {
        return nUpdateTime;
    }

    /**************************************************************************
     * Returns the last object query time to Redis.
     * 
     * @return Returns the last object query time to Redis.
     **************************************************************************/
    public static long getQueryTime()
    {
        return nQueryTime;
    }

    /**************************************************************************
     * Returns the last remove time from Redis.
     * 
     * @return Returns the last remove time from Redis.
     **************************************************************************/
    public static long getRemoveTime()
    {
        return nRemoveTime;
    }

    /**************************************************************************
     * Gains access to redis and the "String" store if not already connected.
     * 
     * @throws RedisClientException
     *             thrown in case of errors.
     **************************************************************************/
    private static synchronized void initialize() throws RedisClientException
    {
        // The connection is created lazily once and reused; a failed connect is tried again on
        // the next call.
        if (redisConnection == null)
        {
            redisController = new RedisController();
            redisConnection = redisController.stringConnect();
        }
    }

    // Constants =============================================================

    /** Key prefix for a store key. */
    private static final String STORE_KEY = "Store:";

    // Variables =============================================================

    /**
     * Connection manager to Redis.
     */
    private static RedisController redisController = null;

    /**
     * Connection used to store the store keys.
     */
    private static StatefulRedisConnection<String, String> redisConnection =
        null;

    /**
     * Contains the time it took (in milliseconds) to update the last store in
     * Redis.
     */
    private static long nUpdateTime = 0;

    /**
     * Contains the time it took (in milliseconds) to get the last store in
     * Redis.
     */
    private static long nQueryTime = 0;

    /**
     * Contains the time it took (in milliseconds) to remove the last store in
     * Redis.
     */
    private static long nRemoveTime = 0;
}
