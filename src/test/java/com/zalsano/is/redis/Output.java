/*
 * Runs a callback with System.out pointed at a byte buffer and returns the captured text, so tests
 * can check what a main prints.
 */
package com.zalsano.is.redis;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a main and returns what it printed to System.out.
 */
public final class Output {

  private Output() {}

  public interface Main {
    void run() throws Exception;
  }

  public static String of(Main main) throws Exception {

    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    System.setOut(new PrintStream(bytes, true));

    try {
      main.run();
    } finally {
      // Restores the original stream even when run throws, so later output still appears.
      System.setOut(out);
    }

    return bytes.toString();

  }

}
