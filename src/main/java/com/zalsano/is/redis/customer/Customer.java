/*
 * Holds one customer record, a geac number plus a sorted map of field names to string values, and
 * is the value object CustomerController reads and writes in its Redis hash. getDataMap hands out
 * the live map, which addCustomer changes in place and then sets back. toString prints the class
 * name, the geac number and the map, showing {null} or {empty} for a missing or empty map.
 */
package com.zalsano.is.redis.customer;

import com.zalsano.is.util.StringUtil;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Customer objects model the data
 */
public final class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getGeacNumber
	 * 
	 * @return
	 */
	public String getGeacNumber() {
		return geacNumber;
	}

	/**
	 * setGeacNumber
	 * 
	 * @param geacNumber String
	 */
	public void setGeacNumber(String geacNumber) {
		this.geacNumber = geacNumber;
	}

	/**
	 * getDataMap
	 * 
	 * @return
	 */
	public TreeMap<String, String> getDataMap() {
		return dataMap;
	}

	/**
	 * setDataMap
	 * 
	 * @param tmDataMap
	 */
	public void setDataMap(TreeMap<String, String> tmDataMap) {
		this.dataMap = tmDataMap;
	}

	/**
	 * generate string
	 */
	@Override
	public String toString() {

		String sRet = null;
		StringBuilder sb = null;

		try {
			sb = new StringBuilder();

			sb.append(getClass().getSimpleName());
			sb.append("=[");
			sb.append("GeacNumber=");
			sb.append(StringUtil.format(geacNumber));
			sb.append(",");
			sb.append("dataMap=");
			if (dataMap == null) {
				sb.append("{null}");
			} else if (dataMap.isEmpty()) {
				sb.append("{empty}");
			} else {
				sb.append(dataMap.toString());
			}
			sb.append("]");

			sb.append("]");

			sRet = sb.toString();

		} finally {
			if (sb != null) {
				sb.setLength(0);
				sb = null;
			}
		}

		return sRet;
	}

	/**
	 * Constructor
	 * 
	 * @param geacNumber
	 */
	public Customer(String geacNumber, TreeMap<String, String> tmDataMap) {
		this.geacNumber = geacNumber;
		// Keeps the caller's map by reference, so later changes to that map show up in this
		// record.
		setDataMap(tmDataMap);
	}

	private String geacNumber = null;
	private TreeMap<String, String> dataMap = null;

}
