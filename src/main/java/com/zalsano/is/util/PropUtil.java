package com.zalsano.is.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Properties file helpers.
 */
public final class PropUtil {

  private PropUtil() {}

  /**
   * readProperties
   * 
   * @param sPath path of the properties file
   * @return the properties read
   * @throws IOException when the file can't be read
   */
  public static Properties readProperties(String sPath) throws IOException {

    Properties properties = new Properties();

    // The stream is closed even when load throws; a missing file fails here with an IOException.
    try (FileInputStream input = new FileInputStream(sPath)) {

      properties.load(input);

    }

    return properties;

  }

}
