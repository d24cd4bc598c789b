/*
 * Checks that the campaign main stores its built-in sample campaign by merging its fields into an
 * existing entry rather than replacing it.
 */
package com.zalsano.is.redis.campaigns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class CampaignControllerMainTest {

  private static final String ID = "1266198";

  @Test
  void mainAddsOrMergesTheSampleCampaign() throws Exception {
    CampaignController.remove(ID);
    TreeMap<String, String> tmap = new TreeMap<>();
    tmap.put("cmpgn_name", "old");
    tmap.put("extra", "kept");
    // Seeds an old name and an extra field; after main the name must be overwritten and the extra
    // field must survive.
    CampaignController.addCampaign(ID, tmap);

    CampaignControllerMain.main(new String[0]);

    TreeMap<String, String> stored = CampaignController.getCampaignDtls(ID).getDataMap();
    assertEquals("TopUp_Pro_ScriptCount(RX)", stored.get("cmpgn_name"));
    assertEquals("kept", stored.get("extra"));
    assertEquals("TEST01", stored.get("rwrd_schm_id"));
    assertTrue(CampaignController.list().containsKey(ID));
    assertTrue(CampaignController.exists(ID));

    CampaignController.remove(ID);
    assertFalse(CampaignController.exists(ID));
    // Expects no other campaigns in the store, so this test needs a store that nothing else writes
    // to.
    assertTrue(CampaignController.isEmpty());
  }

}
