/*
 * Opens and caches lettuce connections to one Redis server whose host, port and optional password
 * come from a properties file named by the REDIS_CONFIG environment variable. Two connections are
 * created lazily and kept: one with String keys and values, and one with String keys and
 * Java-serialized Object values through a custom codec. Both connect methods write the shared
 * redisClient field and record elapsed time in nConnectTime, so getConnectTime reports whichever
 * connection was opened most recently.
 */
package com.zalsano.is.redis.service;

import com.zalsano.is.redis.exceptions.RedisClientException;
import com.zalsano.is.util.PropUtil;
import com.zalsano.is.util.StringUtil;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.codec.RedisCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Properties;

public final class RedisController {
  
  public RedisController() {
    
  }

  /**
   * The first call loads the properties and connects, and later calls return the cached connection
   * without reconnecting or re-reading configuration.
   */
  public StatefulRedisConnection<String, String> stringConnect() 
      throws RedisClientException {
    
    long nStartTime = 0L;
    
    if (sRedisConnection == null) {
      
      nStartTime = System.currentTimeMillis();
      
      setConnectionProperties();
      
      RedisURI.Builder redisURIBuilder = RedisURI.builder();
      redisURIBuilder.withHost(sRedisHost)
      .withPort(nRedisPort);
      
      // Absent REDIS_PASSWD leaves the URI without credentials.
      if (sRedisPasswd != null) {
        
        char[] ch = sRedisPasswd.toCharArray();
        redisURIBuilder.withPassword(ch);
        
      }
      
      redisClient = RedisClient.create(redisURIBuilder.build());

      try {
        sRedisConnection = redisClient.connect();
      } catch (RuntimeException ex) {
        // Shuts the new client down so a failed connect does not leave its resources open, then
        // rethrows; the cached connection stays null, so the next call retries.
        redisClient.shutdown();
        throw ex;
      }

      // The measured time includes reading the properties file as well as the connect itself.
      nConnectTime = (System.currentTimeMillis() - nStartTime);
      
    }

    return sRedisConnection;

  }
  
  public StatefulRedisConnection<String, Object> objectConnect() 
      throws RedisClientException {
    
    long nStartTime = 0L;
    
    if (oRedisConnection == null) {
      
      nStartTime = System.currentTimeMillis();
      
      setConnectionProperties();
      
      RedisURI.Builder redisURIBuilder = RedisURI.builder();
      redisURIBuilder.withHost(sRedisHost)
      .withPort(nRedisPort);
      
      if (sRedisPasswd != null) {
        
        char[] ch = sRedisPasswd.toCharArray();
        redisURIBuilder.withPassword(ch);
      }
      
      redisClient = RedisClient.create(redisURIBuilder.build());

      try {
      oRedisConnection = redisClient.connect(new RedisCodec<String, Object>() {

        // Used only to copy between ByteBuffers and byte arrays around Java serialization.
        private final ByteArrayCodec byteArrayCodec = new ByteArrayCodec();

        @Override
        public String decodeKey(ByteBuffer byteBuffer) {
          // Keys use the JVM's default charset both ways, so keys written under a different
          // default charset may not read back the same.
          return Charset.defaultCharset().decode(byteBuffer).toString();
        }

        @SuppressWarnings("resource")
        @Override
        public Object decodeValue(ByteBuffer bytes) {

          Object result;

          try {

          try (final ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(byteArrayCodec.decodeValue(bytes)))) {
            // The filter is set before readObject, so a class outside its pattern fails here, and
            // like any other read error it surfaces as an IllegalArgumentException.
            input.setObjectInputFilter(OBJECT_FILTER);
            result = input.readObject();
          }

          } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
          }

          return result;

        }

        @Override
        public ByteBuffer encodeKey(String key) {
          return Charset.defaultCharset().encode(key);
        }


        @SuppressWarnings("resource")
        @Override
        public ByteBuffer encodeValue(Object value) {
          try {
          try (final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream()) {

            try (final ObjectOutputStream output = new ObjectOutputStream(bytesOut)) {
              // The object stream is closed before toByteArray so its buffered bytes are flushed
              // into bytesOut first.
              output.writeObject(value); }

            return byteArrayCodec.encodeValue(bytesOut.toByteArray());
          } } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
          }
        }
      });
      } catch (RuntimeException ex) {
        redisClient.shutdown();
        throw ex;
      }

      nConnectTime = (System.currentTimeMillis() - nStartTime);

    }

    return oRedisConnection;
    
  }

  /**
   * A missing REDIS_CONFIG, an unreadable file or a bad port all end up wrapped in
   * RedisClientException. If readProperties returns null, the fields keep their earlier values,
   * which are null and 0 before any successful load.
   */
  private void setConnectionProperties() throws RedisClientException {

    Properties redisProperties = null;
    String sRedisConfig = null;
    
    try {
      
      sRedisConfig = System.getenv(REDIS_CONFIG);

      if (sRedisConfig == null) {
      
        throw new NullPointerException("REDIS_CONFIG is not set in the Environment!");
        
      }
        
      redisProperties = PropUtil.readProperties(sRedisConfig);

      if (redisProperties != null) {
      
        sRedisHost = redisProperties.getProperty(REDIS_HOST);
        sRedisPort = redisProperties.getProperty(REDIS_PORT);
        // A missing or non-numeric REDIS_PORT makes parseInt throw NumberFormatException, which
        // the catch below wraps.
        nRedisPort = Integer.parseInt(sRedisPort);
        sRedisPasswd = redisProperties.getProperty(REDIS_PASSWD);

      }

    } catch (Throwable th) {
    	
    	throw new RedisClientException("Failed to set Connection Properties!", th);
    	
    } finally {
    	
    	if (redisProperties != null) {
    	
    		// Clearing drops the loaded entries, including the password, from the Properties
    		// object once the fields hold the values.
    		redisProperties.clear();
    		redisProperties = null;
    		
    	}
    	
    }
    
  }
  
  public long getConnectTime() {

    return nConnectTime;

  }

  /**
   * Reports host, port and last connect time but not the password.
   */
  @Override
  public String toString() {

    String sRet = null;
    StringBuilder sb = null;

    try {

      sb = new StringBuilder();

      sb.append(this.getClass().getSimpleName());
      sb.append(" [sRedisHost=");
      sb.append(StringUtil.format(sRedisHost));
      sb.append(", sRedisPort=");
      sb.append(StringUtil.format(sRedisPort));
      sb.append(", nConnectTime=");
      sb.append(Long.toString(nConnectTime));
      sb.append("ms.");
      sb.append(']');

      sRet = sb.toString();

    } finally {

      if (sb != null) {
        
        sb.setLength(0);
        sb = null;
      
      }

    }

    return sRet;

  }

  /**
   * Filled by setConnectionProperties on each first connect; nRedisPort is the parsed form of
   * sRedisPort.
   */
  private String sRedisHost = null;
  private String sRedisPort = null;
  private int nRedisPort = 0;
  private String sRedisPasswd = null;
  
  private RedisClient redisClient = null;
  private StatefulRedisConnection<String, String> sRedisConnection = null;
  private StatefulRedisConnection<String, Object> oRedisConnection = null;
  
  private static final String REDIS_CONFIG = "REDIS_CONFIG";
  private static final String REDIS_HOST = "REDIS_HOST";
  private static final String REDIS_PORT = "REDIS_PORT";
  private static final String REDIS_PASSWD = "REDIS_PASSWD";

  /** Only the project's own values (Customer, CampaignDtls) and what they hold are read back. */
  private static final ObjectInputFilter OBJECT_FILTER = ObjectInputFilter.Config.createFilter(
      "com.zalsano.is.redis.**;java.util.TreeMap;java.lang.String;!*");
  
  /**
   * Stays 0 until a connect method opens a connection.
   */
  private long nConnectTime = 0L;
  
}
