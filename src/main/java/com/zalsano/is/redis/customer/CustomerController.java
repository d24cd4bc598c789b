/*
 * Keeps customer records in one Redis hash named Customer, with a Customer object as each value,
 * stored under a loyalty id cut from the geac number passed to addCustomer. getCustomer, exists
 * and remove take that loyalty id directly, not the geac number. Every public operation first
 * calls initialize, which lazily opens a connection held in this class's own static fields and
 * reuses it. addCustomer merges new fields into an existing record instead of replacing it. Each
 * timed operation keeps only its latest duration in milliseconds in a static field, and failures
 * are rethrown as RedisClientException.
 */
package com.zalsano.is.redis.customer;

import com.zalsano.is.redis.exceptions.RedisClientException;
import com.zalsano.is.redis.service.RedisController;
import com.zalsano.is.util.StringUtil;

import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * CustomerController
 *
 */
public final class CustomerController {

	/**
	 * Constructor for the static class
	 */
	private CustomerController() {
	}

	/**
	 * check redis status
	 * 
	 * @return true if connection successful
	 * @throws RedisClientException
	 */
	public static boolean checkRedisStatus() throws RedisClientException {

		// Returns true or throws, because initialize either succeeds or raises
		// RedisClientException, so false is never returned.
		boolean bRet = false;

		initialize();

		bRet = true;

		return bRet;
	}

	/**
	 * get redis status info
	 * 
	 * @return redis status info
	 * @throws RedisClientException
	 */
	public static String getRedisStatusInfo() throws RedisClientException {

		String sRet = null;

		initialize();

		if (redisController != null) {
			sRet = redisController.toString();
		}

		return sRet;
	}

	/**
	 * addCustomer
	 * 
	 * @param sGeacNumber
	 * @param tmDataMap
	 * @throws RedisClientException
	 */
	public static void addCustomer(String sGeacNumber, TreeMap<String, String> tmDataMap)
			throws RedisClientException {

		Customer customer = null;
		long nStartTime = 0;
		String sLoyaltyId = null;
		boolean keyExists = false;
		RedisCommands<String, Object> syncCommands = null;
		TreeMap<String, String> tm = null; 
		String key = null;
		String val = null;
		Set<String> keys = null;
		Iterator<String> i = null;

		try {
			// Runs before the empty check, so a blank geac number still opens the connection and
			// records an update time.
			initialize();
			nStartTime = System.currentTimeMillis();
			if (!StringUtil.isEmpty(sGeacNumber)) {
				// the loyalty id is the first 11 characters of the geac number
				sLoyaltyId = sGeacNumber.substring(0, 11);
				syncCommands = redisConnection.sync();
				
				// The 11-character prefix is the hash field, so geac numbers sharing that prefix
				// read and update the same record.
				keyExists = syncCommands.hexists("Customer", sLoyaltyId);

				if (keyExists) {
					
					customer = (Customer) syncCommands.hget("Customer", sLoyaltyId);
					tm = customer.getDataMap();
					
					// Copies each new entry over the stored map, so matching keys are overwritten
					// and the rest kept: stored {a=1, b=2} plus new {b=3, c=4} gives {a=1, b=3,
					// c=4}. A null map leaves the stored entries as they are, but the record is
					// still written back.
					if (tmDataMap != null) {
						keys = tmDataMap.keySet(); 
					    i = keys.iterator();
					    while (i.hasNext()) {
					      key = i.next();
					      val = tmDataMap.get(key);					      
					      tm.put(key, val);
					    }
					}
					
					customer.setDataMap(tm);
				} else {
					// A new record keeps the full geac number rather than the prefix used as its
					// hash field, plus a reference to the caller's map.
					customer = new Customer(sGeacNumber, tmDataMap);
				}
				
				if (customer != null) {
					// hset replaces the whole field value, which is why the merge above is done in
					// memory before this write.
					syncCommands.hset("Customer",
							sLoyaltyId, customer);
				}
			}

		} catch (Throwable ex) {
			// Catching Throwable means errors and failures, including a failed cast of the stored
			// value, leave as RedisClientException with the cause attached.
			throw new RedisClientException("Exception adding object to redis!", ex);
		} finally {
			if (nStartTime > 0) {
				nUpdateTime = (System.currentTimeMillis() - nStartTime);
			}

			customer = null;
			sLoyaltyId = null;
			syncCommands = null;
			keyExists = false;
			tm = null; 
			key = null;
			val = null;
			keys = null;
			i = null;
			
		}
	}

	/**
	 * Takes the loyalty id used as the hash field, not the full geac number; returns null when it
	 * is blank or not stored.
	 */
	public static Customer getCustomer(String sLoyaltyId) throws RedisClientException {

		Customer customer = null;
		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {
			initialize();
			nStartTime = System.currentTimeMillis();

			if (!StringUtil.isEmpty(sLoyaltyId)) {

				syncCommands = redisConnection.sync();

				customer = (Customer) syncCommands.hget("Customer", sLoyaltyId);

			}

			return customer;
		} catch (Throwable ex) {
			throw new RedisClientException("Exception getting object from redis!", ex);
		} finally {
			if (nStartTime > 0) {
				// Shares nQueryTime with exists and isEmpty, so the value reflects whichever of
				// them ran last.
				nQueryTime = (System.currentTimeMillis() - nStartTime);
			}
		}
	}

	/**
	 * list
	 * 
	 * @return
	 * @throws RedisClientException
	 */
	public static Map<String, Object> list() throws RedisClientException {

		Map<String, Object> custMap = null;
		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {
			initialize();

			nStartTime = System.currentTimeMillis();

			syncCommands = redisConnection.sync();

			// Fetches every field in one call as loyalty id to stored object; callers must cast
			// each value to Customer.
			custMap = syncCommands.hgetall("Customer");

			return custMap;
		} catch (Throwable ex) {
			throw new RedisClientException("Exception retrieving object from redis!", ex);
		} finally {

			if (nStartTime > 0) {
				nGetListTime = (System.currentTimeMillis() - nStartTime);
			}

		}
	}

	/**
	 * exists
	 * 
	 * @param sLoyaltyId
	 * @return
	 * @throws RedisClientException
	 */
	public static boolean exists(String sLoyaltyId) throws RedisClientException {

		boolean bRet = false;
		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {
			// A blank id returns false without connecting, and the query time is left unchanged.
			if (!StringUtil.isEmpty(sLoyaltyId)) {

				initialize();

				nStartTime = System.currentTimeMillis();

				syncCommands = redisConnection.sync();

				bRet = syncCommands.hexists("Customer", sLoyaltyId);

			}

		} catch (Throwable ex) {
			throw new RedisClientException("Exception retrieving object from Redis!", ex);
		} finally {
			if (nStartTime > 0) {
				nQueryTime = (System.currentTimeMillis() - nStartTime);
			}

		}

		return bRet;
	}

	/**
	 * remove
	 * 
	 * @param sLoyaltyId
	 * @throws RedisClientException
	 */
	public static void remove(String sLoyaltyId) throws RedisClientException {

		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {
			// A blank id is ignored without connecting; deleting an id that is absent is not an
			// error.
			if (!StringUtil.isEmpty(sLoyaltyId)) {

				initialize();

				nStartTime = System.currentTimeMillis();

				syncCommands = redisConnection.sync();

				syncCommands.hdel("Customer", sLoyaltyId);

			}

		} catch (Throwable ex) {
			throw new RedisClientException("Exception retrieving object from Redis!", ex);
		} finally {
			if (nStartTime > 0) {
				nRemoveTime = (System.currentTimeMillis() - nStartTime);
			}

		}
	}

	/**
	 * isEmpty
	 * 
	 * @return
	 * @throws RedisClientException
	 */
	public static boolean isEmpty() throws RedisClientException {

		boolean bRet = false;
		long nStartTime = 0;
		long nLen = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {

			initialize();

			nStartTime = System.currentTimeMillis();

			syncCommands = redisConnection.sync();

			// hlen gives 0 both for an empty hash and for a missing key, so either counts as
			// empty.
			nLen = syncCommands.hlen("Customer");

			if (nLen == 0) {
				bRet = true;
			}

		} catch (Throwable ex) {
			throw new RedisClientException("Exception retrieving object from Redis!", ex);
		} finally {
			if (nStartTime > 0) {
				nQueryTime = (System.currentTimeMillis() - nStartTime);
			}

		}

		return bRet;
	}

	/**
	 * get connection time
	 * 
	 * @return
	 */
	public static long getConnectTime() {
		// Gives 0 until the first initialize has created the controller.
		return ((redisController != null) ? redisController.getConnectTime() : 0);
	}

	/**
	 * get list time
	 * 
	 * @return
	 */
	public static long getListTime() {
		return nGetListTime;
	}

	/**
	 * getUpdateTime
	 * 
	 * @return
	 */
	public static long getUpdateTime() {
		return nUpdateTime;
	}

	/**
	 * getQueryTime
	 * 
	 * @return
	 */
	public static long getQueryTime() {
		return nQueryTime;
	}

	/**
	 * getRemoveTime
	 * 
	 * @return
	 */
	public static long getRemoveTime() {
		return nRemoveTime;
	}

	/**
	 * initialize
	 * 
	 * @throws RedisClientException
	 */
	private static synchronized void initialize() throws RedisClientException {

		// The controller and connection are created once and reused by every later call; a failed
		// connect is tried again on the next call.
		if (redisConnection == null) {
			// The controller is assigned before connecting, so after a failed connect
			// getConnectTime can still read it and the next call replaces it.
			redisController = new RedisController();
			redisConnection = redisController.objectConnect();
		}

	}

	private static RedisController redisController = null;
	private static StatefulRedisConnection<String, Object> redisConnection = null;

	/**
	 * Latest duration in milliseconds per kind of operation, overwritten by each call without
	 * synchronization, so concurrent calls leave whichever finished last.
	 */
	private static long nGetListTime = 0;
	private static long nUpdateTime = 0;
	private static long nQueryTime = 0;
	private static long nRemoveTime = 0;

}
