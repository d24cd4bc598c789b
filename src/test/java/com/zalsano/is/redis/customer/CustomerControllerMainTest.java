package com.zalsano.is.redis.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsano.is.redis.Output;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomerControllerMainTest {

  private static final String ID = "98765432101";

  private static String run(String... args) throws Exception {
    return Output.of(() -> CustomerControllerMain.main(args));
  }

  @BeforeEach
  void clear() throws Exception {
    CustomerController.remove(ID);
  }

  @Test
  void putThenGet() throws Exception {
    run("-p", "-GN", ID + "XY", "-UK", "key1", "-EA", "a@b.c");

    String out = run("-g", "-ID", ID);

    assertTrue(out.contains("GeacNumber:" + ID + "XY"), out);
    assertTrue(out.contains("DataMap:key1,a@b.c|"), out);
  }

  @Test
  void existsAndRemove() throws Exception {
    assertTrue(run("-e", "-ID", ID).contains("Customer Does Not Exist."));
    run("-p", "-GN", ID + "XY", "-UK", "key1", "-EA", "a@b.c");
    assertTrue(run("-e", "-ID", ID).contains("Customer Exists."));

    assertTrue(run("-r", "-ID", ID).contains("LoyaltyId Removed."));
    assertFalse(CustomerController.exists(ID));
  }

  @Test
  void list() throws Exception {
    run("-p", "-GN", ID + "XY", "-UK", "key1", "-EA", "a@b.c");

    String out = run("-l");

    assertTrue(out.contains(ID + "=Customer=[GeacNumber=" + ID + "XY,dataMap={key1=a@b.c}]]"), out);
  }

  @Test
  void helpAndMissingId() throws Exception {
    assertTrue(run("-h").contains("-p = Puts (Adds or updates) the specified Customer."));
    assertTrue(run("-g").contains("Usage: java CustomerControllerMain"));
  }

  @Test
  void putMergesIntoKnownLoyaltyId() throws Exception {
    run("-p", "-GN", ID + "XY", "-UK", "key1", "-EA", "a@b.c");
    run("-p", "-GN", ID + "ZZ", "-UK", "key2", "-EA", "d@e.f");
    run("-p", "-GN", ID + "ZZ", "-UK", "key1", "-EA", "g@h.i");

    Customer customer = CustomerController.getCustomer(ID);

    assertEquals(ID + "XY", customer.getGeacNumber());
    assertEquals("{key1=g@h.i, key2=d@e.f}", customer.getDataMap().toString());
  }

}
