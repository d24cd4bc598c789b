/*
 * Checked exception for the Redis client code, with constructors taking nothing, a message, a
 * cause or both, each passed straight to Exception.
 */
package com.zalsano.is.redis.exceptions;

public class RedisClientException extends Exception {
  
  private static final long serialVersionUID = 1001L;

  public RedisClientException() {

    super();

  }

  public RedisClientException(String message) {

    super(message);

  }

  public RedisClientException(Throwable th) {
    
    super(th);
    
  }
  
  public RedisClientException(String message, Throwable cause) {
    
    super(message, cause);
    
  }
  
}
