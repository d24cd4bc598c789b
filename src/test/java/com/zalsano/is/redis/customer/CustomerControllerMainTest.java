/*
 * Drives the customer main through its command line flags, then checks its printed output and the
 * stored Customer records. Each test first removes the fixed loyalty id, so earlier runs leave
 * nothing behind. A put takes a GEAC number that begins with the loyalty id, plus a key and an
 * email for the data map. A later get, exists or remove finds the record by that id alone.
 */
package com.zalsano.is.redis.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsano.is.redis.Output;
import com.zalsano.is.redis.exceptions.RedisClientException;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.codec.ByteArrayCodec;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomerControllerMainTest {

  /**
   * Eleven digits; puts pass it with two trailing letters as the GEAC number.
   */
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

    // The list output maps the loyalty id to the customer's text form, with the full GEAC number
    // and the data map.
    assertTrue(out.contains(ID + "=Customer=[GeacNumber=" + ID + "XY,dataMap={key1=a@b.c}]]"), out);
  }

  @Test
  void helpAndMissingId() throws Exception {
    assertTrue(run("-h").contains("-p = Puts (Adds or updates) the specified Customer."));
    assertTrue(run("-g").contains("Usage: java CustomerControllerMain"));
  }

  @Test
  void putWithoutAFullGeacNumberKeyAndEmailShowsUsage() throws Exception {
    // In turn: no GEAC number, a GEAC number too short to hold the id, and no key or email; none
    // of them may store anything.
    assertTrue(run("-p", "-UK", "key1", "-EA", "a@b.c").contains("Usage: java CustomerControllerMain"));
    assertTrue(run("-p", "-GN", "123", "-UK", "key1", "-EA", "a@b.c").contains("Usage: java"));
    assertTrue(run("-p", "-GN", ID + "XY").contains("Usage: java"));
    assertFalse(CustomerController.exists(ID));
  }

  @Test
  void getRefusesAStoredObjectOfAnotherClass() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      // Writes a Java-serialized Date, an object of a class other than Customer.
      out.writeObject(new Date(0));
    }
    RedisClient client = RedisClient.create(RedisURI.create("localhost", 6379));
    try (StatefulRedisConnection<byte[], byte[]> raw = client.connect(ByteArrayCodec.INSTANCE)) {
      // Stores the bytes straight into the Customer hash under field ID, so getCustomer has to
      // deserialize them.
      raw.sync().hset("Customer".getBytes(), ID.getBytes(), bytes.toByteArray());
    } finally {
      client.shutdown();
    }

    Throwable cause = assertThrows(RedisClientException.class, () -> CustomerController.getCustomer(ID));
    // The controller's exception must have an InvalidClassException at its root, so the Date is
    // refused by its class.
    while (cause.getCause() != null) {
      cause = cause.getCause();
    }
    assertInstanceOf(InvalidClassException.class, cause);
  }

  @Test
  void putMergesIntoKnownLoyaltyId() throws Exception {
    run("-p", "-GN", ID + "XY", "-UK", "key1", "-EA", "a@b.c");
    run("-p", "-GN", ID + "ZZ", "-UK", "key2", "-EA", "d@e.f");
    // Both later puts use the same id with another suffix: key1 is replaced, key2 is added, and
    // the first GEAC number stays.
    run("-p", "-GN", ID + "ZZ", "-UK", "key1", "-EA", "g@h.i");

    Customer customer = CustomerController.getCustomer(ID);

    assertEquals(ID + "XY", customer.getGeacNumber());
    assertEquals("{key1=g@h.i, key2=d@e.f}", customer.getDataMap().toString());
  }

}
