package com.zalsano.is.util;

/**
 * Command line option helpers shared by the mains.
 */
public final class Util {

  private Util() {}

  /**
   * isOption
   * 
   * @param sOption the option, for example -h
   * @param args command line arguments
   * @return true when an argument equals the option exactly
   */
  public static boolean isOption(String sOption, String[] args) {

    boolean bRet = false;

    for (int i = 0; i < args.length && !bRet; ++i) {

      // Only an exact match counts, so "-hx" does not match "-h".
      bRet = sOption.equals(args[i]);

    }

    return bRet;

  }

  /**
   * getOption: the value is attached (-s00123) or the next argument (-ID 12345678901).
   * 
   * @param sOption the option, for example -ID
   * @param args command line arguments
   * @return null when the option is not given, "" when it has no value
   */
  public static String getOption(String sOption, String[] args) {

    String sRet = null;

    for (int i = 0; i < args.length && sRet == null; ++i) {

      // This is a prefix match, and the first argument that starts with the option wins.
      if (args[i].startsWith(sOption)) {

        sRet = args[i].substring(sOption.length());

        // The next argument is used only when nothing is attached and it does not start with "-",
        // so "-ID -l" gives "".
        if (sRet.isEmpty() && i + 1 < args.length && !args[i + 1].startsWith("-")) {

          sRet = args[i + 1];

        }

      }

    }

    return sRet;

  }

}
