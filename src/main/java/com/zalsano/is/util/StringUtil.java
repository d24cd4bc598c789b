package com.zalsano.is.util;

/**
 * String helpers shared by the controllers and their mains.
 */
public final class StringUtil {

  private StringUtil() {}

  /**
   * isEmpty
   * 
   * @param sValue
   * @return true for null or ""
   */
  public static boolean isEmpty(String sValue) {

    // A whitespace-only string is not empty.
    return (sValue == null || sValue.isEmpty());

  }

  /**
   * format
   * 
   * @param sValue
   * @return the value as text, "null" for null
   */
  public static String format(String sValue) {

    // Null gives the text "null" rather than throwing.
    return String.valueOf(sValue);

  }

}
