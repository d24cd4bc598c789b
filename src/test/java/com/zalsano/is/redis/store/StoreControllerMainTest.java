/*
 * Drives the store main through its flags and checks both its output and the store entries it
 * leaves; each test first removes the store code it uses.
 */
package com.zalsano.is.redis.store;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsano.is.redis.Output;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StoreControllerMainTest {

  private static final String STORE = "00123";

  private static String run(String... args) throws Exception {
    return Output.of(() -> StoreControllerMain.main(args));
  }

  @BeforeEach
  void clear() throws Exception {
    StoreController.remove(STORE);
  }

  @Test
  void putThenGetStrBnrCd() throws Exception {
    // Values may be attached to their flag, as in -s00123 and -CDAB, which give store 00123 and
    // banner code AB.
    run("-p", "-s" + STORE, "-CDAB");

    // Here the store code is passed as the next argument instead.
    String out = run("-b", "-s", STORE);

    assertTrue(out.contains("StrBnrCd=AB"), out);
  }

  @Test
  void getUnknownStore() throws Exception {
    assertTrue(run("-b", "-s" + STORE).contains("StrBnrCd does not exist!"));
  }

  @Test
  void existsAndRemove() throws Exception {
    assertTrue(run("-e", "-s" + STORE).contains("Store Does Not Exist."));
    run("-p", "-s" + STORE, "-CDAB");
    assertTrue(run("-e", "-s" + STORE).contains("Store Exists."));

    assertTrue(run("-r", "-s" + STORE).contains("Store Removed."));
    assertFalse(StoreController.exists(STORE));
  }

  @Test
  void flush() throws Exception {
    run("-p", "-s" + STORE, "-CDAB");

    // The flush is checked only by this store no longer existing.
    assertTrue(run("-f").contains("Redis Cache Cleared."));
    assertFalse(StoreController.exists(STORE));
  }

  @Test
  void help() throws Exception {
    assertTrue(run("-h").contains("-e = Tests whether specified store exists."));
  }

}
