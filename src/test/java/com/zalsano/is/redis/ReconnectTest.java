/*
 * Checks that each controller's status check fails while Redis refuses new clients, and that the
 * same controllers serve calls once the limit is lifted.
 */
package com.zalsano.is.redis;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalsano.is.redis.campaigns.CampaignController;
import com.zalsano.is.redis.customer.CustomerController;
import com.zalsano.is.redis.store.StoreController;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;

import org.junit.jupiter.api.Test;

/**
 * Runs in a JVM of its own (Surefire forks one per class), so these are the controllers' first
 * connects.
 */
class ReconnectTest {

  @Test
  void aFailedFirstConnectIsTriedAgain() throws Exception {
    RedisClient client = RedisClient.create(RedisURI.create("localhost", 6379));

    try (StatefulRedisConnection<String, String> connection = client.connect()) {
      RedisCommands<String, String> redis = connection.sync();
      String max = redis.configGet("maxclients").get("maxclients");
      // Pulls the connected_clients count out of the INFO text; setting maxclients to that count
      // leaves no room for another connection.
      String clients = redis.info("clients").replaceAll("(?s).*connected_clients:(\\d+).*", "$1");

      redis.configSet("maxclients", clients);
      try {
        assertThrows(Exception.class, CustomerController::checkRedisStatus);
        assertThrows(Exception.class, StoreController::checkRedisStatus);
        assertThrows(Exception.class, CampaignController::checkRedisStatus);
      } finally {
        // Restores the limit before the connection closes, even after a failed assertion, so the
        // server stays usable.
        redis.configSet("maxclients", max);
      }
    } finally {
      client.shutdown();
    }

    // These calls pass only if the controllers connect again after their first connect failed.
    assertFalse(CustomerController.exists("00000000000"));
    assertFalse(StoreController.exists("none"));
    assertFalse(CampaignController.exists("none"));
  }

}
