/*
 * Command-line tool that picks one customer operation from flags, runs it through
 * CustomerController and prints the result with timing figures. main checks the flags in a fixed
 * order (help, remove, exists, get, put, list), and only the first one present runs. With no flag,
 * or when a command lacks the options it needs, the usage text is printed instead. Each command
 * calls CustomerController.checkRedisStatus before its work and then prints the controller's
 * connect time and the time of its last operation. Any Throwable from a command is caught in main
 * and its stack trace printed.
 */
package com.zalsano.is.redis.customer;

import com.zalsano.is.redis.exceptions.RedisClientException;
import com.zalsano.is.util.StringUtil;
import com.zalsano.is.util.Util;

import java.util.Map;
import java.util.TreeMap;

public final class CustomerControllerMain {
  
  /**
   * Private so the class is only used through its static main.
   */
  private CustomerControllerMain() {}

  public static void main(String[] args) {

    boolean bHelp       = false;
    boolean bRemove     = false;
    boolean bExists     = false;
    boolean bGet        = false;
    boolean bPut        = false;
    boolean bList       = false;
    
    try {
      
      bHelp       = Util.isOption("-h", args);
      bRemove     = Util.isOption("-r", args);
      bExists     = Util.isOption("-e", args);
      bGet        = Util.isOption("-g", args);
      bPut        = Util.isOption("-p", args);
      bList       = Util.isOption("-l", args);

      // The if-chain sets precedence: given both -r and -g, only remove runs and the -g flag is
      // ignored.
      if (bHelp) {
        
        CustomerControllerMain.usage();
        
      } else if (bRemove) {
        
        CustomerControllerMain.remove(args);
        
      } else if (bExists) {
        
        CustomerControllerMain.exists(args);
        
      } else if (bGet) {
        
        CustomerControllerMain.getCustomer(args);
        
      } else if (bPut) {
        
        CustomerControllerMain.addCustomer(args);
        
      } else if (bList) {
        
        CustomerControllerMain.list();
        
      } else {
        
        CustomerControllerMain.usage();
        
      }
      
    } catch (Throwable th) {
      
      // Errors from Redis or from option handling end up here, so the tool prints a trace rather
      // than propagating the error out of main.
      th.printStackTrace();
      
    }
    
  }

  private static void list() throws RedisClientException {

    Map<String, Object> custMap = null;
    
    try {
      
      CustomerController.checkRedisStatus();
      
      System.out.println("Retrieving list of all customer...");
      // If list returned null, the toString call below would throw a NullPointerException, which
      // main would catch and print.
      custMap = CustomerController.list();
      System.out.println(custMap.toString());

      System.out.println("Timing data:");
      System.out.print  ("  Connect time = ");
      System.out.print  (Long.toString(CustomerController.getConnectTime()));
      System.out.println("ms.");
      System.out.print  ("  Last Get time = ");
      System.out.print  (Long.toString(CustomerController.getListTime()));
      System.out.println("ms.");
    } finally {
      
      custMap = null;
      
    }
    
  }
  
  
  
  private static void remove(String[] args) throws RedisClientException {
    
    String sLoyaltyId = null;
   
    try {

      // A null result is treated as the option being absent, which leads to the usage text rather
      // than a Redis call.
      sLoyaltyId = Util.getOption("-ID", args);
      
      if (sLoyaltyId != null) {
        
        // Status is checked only after the -ID value is found, so a missing ID never touches
        // Redis.
        CustomerController.checkRedisStatus();
        
        System.out.print("Removing LoyaltyId=");
        System.out.print(StringUtil.format(sLoyaltyId));
        System.out.println("...");
        
        CustomerController.remove(sLoyaltyId);
        System.out.println("LoyaltyId Removed.");

        System.out.println("Timing data:");
        System.out.print  ("  Connect time = ");
        System.out.print  (Long.toString(CustomerController.getConnectTime()));
        System.out.println("ms.");
        System.out.print  ("  Last Remove time = ");
        System.out.print  (Long.toString(CustomerController.getRemoveTime()));
        System.out.println("ms.");

      } else {
        
        CustomerControllerMain.usage();
        
      }

    } finally {
      
      sLoyaltyId = null;
      
    }
    
  }

  private static void exists(String[] args) throws RedisClientException {
    
    String sLoyaltyId = null;
    boolean bExists  = false;
    
    try {

      sLoyaltyId = Util.getOption("-ID", args);
      
      if (sLoyaltyId != null) {
        
        CustomerController.checkRedisStatus();
        
        System.out.print("Checking Customer=");
        System.out.print(StringUtil.format(sLoyaltyId));
        
        // The trailing "..." is printed only after the query returns, so the first output line
        // stays open while the lookup runs.
        bExists  = CustomerController.exists(sLoyaltyId);
        
        System.out.println("...");
        System.out.print  ("Customer ");
        System.out.print  ((bExists ? "Exists." : "Does Not Exist."));
        System.out.println();

        System.out.println("Timing data:");
        System.out.print  ("  Connect time = ");
        System.out.print  (Long.toString(CustomerController.getConnectTime()));
        System.out.println("ms.");
        System.out.print  ("  Last query time = ");
        System.out.print  (Long.toString(CustomerController.getQueryTime()));
        System.out.println("ms.");

      } else {
        
        CustomerControllerMain.usage();
        
      }

    } finally {
      
      sLoyaltyId = null;
      
    }
    
  }

  private static void getCustomer(String[] args) throws RedisClientException {
    
    String sLoyaltyId = null;
    String sGeacNumber = null;
    String sDataMap = null;
      
    try {

      sLoyaltyId = Util.getOption("-ID", args);
      
      if (sLoyaltyId != null) {
        
        CustomerController.checkRedisStatus();
        
        System.out.print("Retrieving Customer=");
        System.out.print(StringUtil.format(sLoyaltyId));
        System.out.println("...");
        
        // Each helper below fetches the customer on its own, so two lookups run, and the query
        // time printed afterwards is read after both.
        sGeacNumber = getGeacNumber(sLoyaltyId);
        System.out.println("GeacNumber:" + sGeacNumber);
        
        sDataMap = getDataMap(sLoyaltyId);
        System.out.println("DataMap:" + sDataMap);
        
        System.out.println("Timing data:");
        System.out.print  ("  Connect time = ");
        System.out.print  (Long.toString(CustomerController.getConnectTime()));
        System.out.println("ms.");
        System.out.print  ("  Last query time = ");
        System.out.print  (Long.toString(CustomerController.getQueryTime()));
        System.out.println("ms.");

      } else {
        
        CustomerControllerMain.usage();
        
      }

    } finally {
      
      sLoyaltyId = null;
      sGeacNumber = null;
      sDataMap = null;
      
    }
    
  }

  /**
   * Returns null when no customer is found, which prints as "GeacNumber:null", and the text
   * "RedisException" when the lookup throws, so failures show in the output instead of aborting
   * the command.
   */
  private static String getGeacNumber(String sLoyaltyId) {
    
    String sRet = null;
    Customer customer = null;

    try {

      customer = CustomerController.getCustomer(sLoyaltyId);

      if (customer != null) {

        sRet = customer.getGeacNumber();

      }

    } catch (Exception e) {

      sRet = "RedisException";

    }

    return sRet;

  }
  
  private static String getDataMap(String sLoyaltyId) {

    String sRet = null;
    Customer customer = null;
    TreeMap<String, String> dataMap = null;
    StringBuilder sb = null;

    try {

      // A customer found but with a null data map makes the loop throw a NullPointerException,
      // which the catch below turns into "RedisException".
      customer = CustomerController.getCustomer(sLoyaltyId);

      if (customer != null) {

        dataMap = customer.getDataMap();

        sb = new StringBuilder();

        // Entries come out in TreeMap key order, each as key,value followed by a bar: {a=1, b=2}
        // gives "a,1|b,2|", and an empty map gives an empty string.
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {

          sb.append(entry.getKey());
          sb.append (",");
          sb.append (entry.getValue());
          sb.append("|");

        }
        sRet = sb.toString();

      }

    } catch (Exception e) {

      sRet = "RedisException";

    }

    return sRet;

  }
  
  private static void addCustomer(String[] args) throws RedisClientException {
    
    String sGeacNumber    = null;
    String sEmailAddress  = null;
    String sUnsubscribeKey  = null;
    TreeMap<String, String> tmDataMap = null;

    try {

      // Unlike the other commands, the status check runs before the options are validated, so it
      // happens even when usage is printed next.
      CustomerController.checkRedisStatus();
        
      sGeacNumber = Util.getOption("-GN", args);
      sEmailAddress = Util.getOption("-EA", args);
      sUnsubscribeKey = Util.getOption("-UK", args);
      
      // Build data map

      if (sGeacNumber != null && sGeacNumber.length() >= 11 && sUnsubscribeKey != null && sEmailAddress != null) {

        // Reached only with all three options present and a GeacNumber of at least 11 characters;
        // the map holds one entry, the unsubscribe key mapped to the email address.
        tmDataMap = new TreeMap<>();
        tmDataMap.put(sUnsubscribeKey, sEmailAddress);

        System.out.print("Adding/Updating Customer=");
        // Only the first 11 characters are shown: "12345678901XYZ" prints as "12345678901", while
        // the full value is what gets stored.
        System.out.print(StringUtil.format(sGeacNumber.substring(0, 11)));
        System.out.println("...");
        
        CustomerController.addCustomer(sGeacNumber, tmDataMap);
        System.out.println("Add/Update complete.");
        
        System.out.println("Timing data:");
        System.out.print  ("  Connect time = ");
        System.out.print  (Long.toString(CustomerController.getConnectTime()));
        System.out.println("ms.");
        System.out.print  ("  Last Update time = ");
        System.out.print  (Long.toString(CustomerController.getUpdateTime()));
        System.out.println("ms.");

      } else {

        CustomerControllerMain.usage();

      }

    } finally {

      sGeacNumber = null;
      sEmailAddress = null;
      sUnsubscribeKey = null;
      tmDataMap = null;

    }
    
  }
  
  /**
   * Prints a blank line, then each usage line in order; reached for -h, for no recognised flag and
   * for any command missing its options.
   */
  private static void usage() {

    String[] sUsage =
        
        {
         "Usage: java " + CustomerControllerMain.class.getSimpleName() + " [-h] [-l] [-r] [-e] [-g] [-p]",
         "        [-ID LoyaltyId] [-GN GeacNumber] [-UK UnsubscriberKey] [-EA EmailAddress]",
         "",
         "   Where:  -h = Display usage (help) information.",
         "           -l = List the Customers.",
         "           -r = Remove the specifed Customer.",
         "           -e = Tests whether specified Customer exists.",
         "           -g = Gets the Customer Info.",
         "           -p = Puts (Adds or updates) the specified Customer.",
         "           -ID = LoyaltyId nnnnnnnnnnn",
         "           -GN = GeacNumber",
         "           -UK = UnsubscribeKey",
         "           -EA = EmailAddress",                             
         ""
        };
    
    System.out.println();
    
    for (int i = 0; i < sUsage.length; ++i) {
      
      System.out.println(sUsage[i]);
      
    }
    
  }

}
