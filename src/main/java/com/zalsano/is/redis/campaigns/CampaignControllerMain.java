/*
 * Runs a one-off manual check: it builds a sample field map and stores it as campaign 1266198
 * through CampaignController.addCampaign. A second run merges the same fields into the existing
 * record, and an unreachable Redis ends main with RedisClientException.
 */
package com.zalsano.is.redis.campaigns;

import com.zalsano.is.redis.exceptions.RedisClientException;

import java.util.TreeMap;

/**
 * Main class for the CampaignController
 *
 */
public class CampaignControllerMain {

	private CampaignControllerMain() {
	}

	/**
	 * main
	 * 
	 * @param sArgs
	 * @throws RedisClientException
	 */
	public static void main(String[] sArgs) throws RedisClientException {

		System.out.println("hai");

		TreeMap<String, String> tmap = new TreeMap<String, String>();

		tmap.put("cmpgn_name", "TopUp_Pro_ScriptCount(RX)");
		tmap.put("cmpgn_strt_dte", "2022-05-02 00:00:00");
		tmap.put("cmpgn_end_dte", "2022-12-31 23:59:00");
		tmap.put("cmpgn_prog_typ", "PRODUCT_UNITS_POINTS_VARIABLE");
		tmap.put("rwrd_mlpr_val", "");
		tmap.put("rwrd_schm_id", "TEST01");		
		
		CampaignController.addCampaign("1266198", tmap);
		
	}
}
