/*
 * Holds one campaign record, an id plus a sorted map of field names to string values, and is the
 * value object CampaignController reads and writes in its Redis hash. getDataMap hands out the
 * live map, which addCampaign changes in place and then sets back. toString prints the class name,
 * the id and the map, showing {null} or {empty} for a missing or empty map.
 */
package com.zalsano.is.redis.campaigns;

import com.zalsano.is.util.StringUtil;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * CampaignDtls objects model the data
 */
public final class CampaignDtls implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getCampaignId
	 * 
	 * @return
	 */
	public String getCampaignId() {
		return CampaignId;
	}

	/**
	 * setCampaignId
	 * 
	 * @param CampaignId String
	 */
	public void setCampaignId(String CampaignId) {
		this.CampaignId = CampaignId;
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
			sb.append("CampaignId=");
			sb.append(StringUtil.format(CampaignId));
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
	 * @param CampaignId
	 */
	public CampaignDtls(String CampaignId, TreeMap<String, String> tmDataMap) {
		this.CampaignId = CampaignId;
		// Keeps the caller's map by reference, so later changes to that map show up in this
		// record.
		setDataMap(tmDataMap);
	}

	private String CampaignId = null;
	private TreeMap<String, String> dataMap = null;

}
