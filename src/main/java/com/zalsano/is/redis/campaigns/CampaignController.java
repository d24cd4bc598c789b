/*
 * Keeps campaign records in one Redis hash named CampaignDtls, keyed by campaign id, with a
 * CampaignDtls object as each value. Every public operation first calls initialize, which opens
 * one shared connection lazily and reuses it, then sends synchronous hash commands over it.
 * addCampaign merges new fields into an existing record rather than replacing it; the other
 * operations read, count, test or delete fields. Each timed operation stores its duration in
 * milliseconds in a static field that keeps only the latest call, and the get...Time methods read
 * these back. Any failure is rethrown as RedisClientException.
 */
package com.zalsano.is.redis.campaigns;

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
 * CampaignController
 *
 */
public final class CampaignController {

	/**
	 * Constructor for the static class
	 */
	CampaignController() {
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
	 * addCampaign
	 * 
	 * @param sCampaignId
	 * @param tmDataMap
	 * @throws RedisClientException
	 */
	public static void addCampaign(String sCampaignId, TreeMap<String, String> tmDataMap)
			throws RedisClientException {

		CampaignDtls campaignDtls = null;
		long nStartTime = 0;
		boolean keyExists = false;
		RedisCommands<String, Object> syncCommands = null;
		TreeMap<String, String> tm = null; 
		String key = null;
		String val = null;
		Set<String> keys = null;
		Iterator<String> i = null;

		try {
			// Runs before the empty-id check, so a blank id still opens the connection and records
			// an update time, unlike exists and remove.
			initialize();
			nStartTime = System.currentTimeMillis();
			if (!StringUtil.isEmpty(sCampaignId)) {
				syncCommands = redisConnection.sync();
				
				keyExists = syncCommands.hexists("CampaignDtls", sCampaignId);

				if (keyExists) {
					
					// The cast assumes the stored value deserializes to a CampaignDtls; anything
					// else raises ClassCastException, which the catch below wraps.
					campaignDtls = (CampaignDtls) syncCommands.hget("CampaignDtls", sCampaignId);
					tm = campaignDtls.getDataMap();
					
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
					
					campaignDtls.setDataMap(tm);
				} else {
					// A new record keeps a reference to the caller's map, not a copy.
					campaignDtls = new CampaignDtls(sCampaignId, tmDataMap);
				}
				
				if (campaignDtls != null) {
					// hset replaces the whole field value, which is why the merge above is done in
					// memory before this write.
					syncCommands.hset("CampaignDtls",
							sCampaignId, campaignDtls);
				}
			}

		} catch (Throwable ex) {
			// Catching Throwable means errors as well as exceptions, including a failed cast,
			// leave as RedisClientException with the cause attached.
			throw new RedisClientException("Exception adding object to redis!", ex);
		} finally {
			// nStartTime stays 0 when initialize throws, so a failed connect does not overwrite
			// the last recorded time.
			if (nStartTime > 0) {
				nUpdateTime = (System.currentTimeMillis() - nStartTime);
			}

			campaignDtls = null;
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
	 * getCampaignDtls
	 * 
	 * @param sCampaignId
	 * @return
	 * @throws RedisClientException
	 */
	public static CampaignDtls getCampaignDtls(String sCampaignId) 
			throws RedisClientException {		

		CampaignDtls campaignDtls = null;
		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;		

		try {
			initialize();
			nStartTime = System.currentTimeMillis();
			
			if (!StringUtil.isEmpty(sCampaignId)) {
				
				syncCommands = redisConnection.sync();
				
				// Returns null when the id is blank or the hash has no such field.
				campaignDtls = (CampaignDtls) syncCommands.hget("CampaignDtls", sCampaignId);
				
			}

			return campaignDtls;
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

		Map<String, Object> campaignMap = null;
		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {
			initialize();

			nStartTime = System.currentTimeMillis();

			syncCommands = redisConnection.sync();

			// Fetches every field in one call as id to stored object; callers must cast each value
			// to CampaignDtls.
			campaignMap = syncCommands.hgetall("CampaignDtls");

			return campaignMap;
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
	 * @param sCampaignId
	 * @return
	 * @throws RedisClientException
	 */
	public static boolean exists(String sCampaignId) throws RedisClientException {

		boolean bRet = false;
		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {
			// A blank id returns false without connecting, and the query time is left unchanged.
			if (!StringUtil.isEmpty(sCampaignId)) {

				initialize();

				nStartTime = System.currentTimeMillis();

				syncCommands = redisConnection.sync();

				bRet = syncCommands.hexists("CampaignDtls", sCampaignId);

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
	 * @param sCampaignId
	 * @throws RedisClientException
	 */
	public static void remove(String sCampaignId) throws RedisClientException {

		long nStartTime = 0;
		RedisCommands<String, Object> syncCommands = null;

		try {
			// A blank id is ignored without connecting; deleting an id that is absent is not an
			// error.
			if (!StringUtil.isEmpty(sCampaignId)) {

				initialize();

				nStartTime = System.currentTimeMillis();

				syncCommands = redisConnection.sync();

				syncCommands.hdel("CampaignDtls", sCampaignId);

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
			nLen = syncCommands.hlen("CampaignDtls");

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

	/**
	 * Shared by all callers; the connection is only written inside the synchronized initialize.
	 */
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
