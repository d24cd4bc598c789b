/*
 * Command-line tool that reads flags from the arguments, runs exactly one Redis store action
 * through StoreController's static methods, and prints the timing figures the controller recorded.
 * main tests every flag first and then picks one action in a fixed priority order: help, remove,
 * exists, get, put, flush. Each action calls checkRedisStatus before its operation, so the shared
 * connection exists before any output about the store. Any Throwable from an action, including
 * RedisClientException, is caught in main and printed as a stack trace rather than thrown out of
 * the program.
 */
package com.zalsano.is.redis.store;

import com.zalsano.is.redis.exceptions.RedisClientException;
import com.zalsano.is.util.StringUtil;
import com.zalsano.is.util.Util;

/******************************************************************************
 * Main interface for working with Redis Store Management.
 * 
 *****************************************************************************/
public final class StoreControllerMain
{
    /**************************************************************************
     * Constructor
     **************************************************************************/
    private StoreControllerMain() { }

    // Entry Point Methods ===================================================

    /**************************************************************************
     * Java execution entry point.
     * 
     * @param args -
     *            command line arguments.
     *************************************************************************/
    public static void main(String[] args)
    {
        // All flags start false; only the first one set in the if-chain below is acted on.
        boolean bHelp = false;
        boolean bRemove = false;
        boolean bExists = false;
        boolean bGetStrBnrCd = false;
        boolean bPut = false;
        boolean bFlush = false;

        try
        {
            // Get user specified command line options.
            bHelp = Util.isOption(HELP_OPTION, args);
            // Several flags may be present at once; for example "-r -p" with a store runs only the
            // remove, because the remove branch comes before the put branch.
            bRemove = Util.isOption(REMOVE_OPTION, args);
            bExists = Util.isOption(EXISTS_OPTION, args);
            bGetStrBnrCd = Util.isOption(GET_STRBNRCD_OPTION, args);
            bPut = Util.isOption(PUT_OPTION, args);
            bFlush = Util.isOption(FLUSH_OPTION, args);

            // Help outranks every other option, even when an action flag is also given.
            if (bHelp)
            {
                usage();
            }
            else if (bRemove)
            {
                remove(args);
            }
            else if (bExists)
            {
                exists(args);
            }
            else if (bGetStrBnrCd)
            {
                getStrBnrCd(args);
            }
            else if (bPut)
            {
                put(args);
            }
            else if (bFlush)
            {
                flush();
            }
            else
            {
                // No recognised action flag shows the usage text instead of touching Redis.
                usage();
            }
        }
        catch (Throwable th)
        {
            // Failures end up here and are only reported; main itself returns normally afterwards.
            th.printStackTrace();
        }
    }

    /**************************************************************************
     * Removes an store from redis.
     * 
     * @param args - command line arguments.
     * @throws RedisClientException
     *************************************************************************/
    private static void remove(String[] args) throws RedisClientException
    {
        String sStore = null;

        try
        {
            // A null store value leads to the usage text, and then no Redis call is made.
            sStore = Util.getOption(STORE_OPTION, args);
            if (sStore != null)
            {
                // Connecting first means a connection failure is thrown before the "Removing"
                // message is printed.
                StoreController.checkRedisStatus();
                System.out.print("Removing store=");
                System.out.print(StringUtil.format(sStore));
                System.out.println("...");
                // StoreController.remove does nothing for an empty store string, yet "Store
                // Removed." is still printed. In that case the remove time keeps its earlier
                // value, which is 0 in a fresh process.
                StoreController.remove(sStore);
                System.out.println("Store Removed.");
                System.out.println("Timing data:");
                System.out.print("  Connect time = ");
                // getConnectTime returns 0 when no RedisController has been created.
                System.out.print(Long.toString(StoreController.getConnectTime()));
                System.out.println("ms.");
                System.out.print("  Last Remove time = ");
                System.out.print(Long.toString(StoreController.getRemoveTime()));
                System.out.println("ms.");
            }
            else
            {
                usage();
            }
        }
        finally
        {
            sStore = null;
        }
    }

    /**************************************************************************
     * Flushes the redis cache.
     * 
     * @throws RedisClientException
     *************************************************************************/
    private static void flush() throws RedisClientException
    {

        // Flush takes no store option, so it runs with only the flag given.
        StoreController.checkRedisStatus();
        System.out.print("Flush redis cache");
        System.out.println("...");
        // delete issues FLUSHDB, which clears every key in the current Redis database, not only
        // keys with the store prefix.
        StoreController.delete();
        System.out.println("Redis Cache Cleared.");
        System.out.println("Timing data:");
        System.out.print("  Connect time = ");
        System.out.print(Long.toString(StoreController.getConnectTime()));
        System.out.println("ms.");
        System.out.print("  Last Remove time = ");
        System.out.print(Long.toString(StoreController.getRemoveTime()));
        System.out.println("ms.");

    }

    /**************************************************************************
     * Tests whether an store exists in redis.
     * 
     * @param args - command line arguments.
     * @throws RedisClientException
     *************************************************************************/
    private static void exists(String[] args) throws RedisClientException
    {
        String sStore = null;
        boolean bExists = false;

        try
        {
            // The store option must be present here, as in remove and getStrBnrCd.
            sStore = Util.getOption(STORE_OPTION, args);
            if (sStore != null)
            {
                StoreController.checkRedisStatus();
                System.out.print("Checking store=");
                System.out.print(StringUtil.format(sStore));
                // The lookup runs before the "..." line ends, so an exception leaves the "Checking
                // store=" line unfinished on stdout.
                bExists = StoreController.exists(sStore);
                System.out.println("...");
                System.out.print("Store ");
                // True only when Redis reports at least one matching key, as
                // StoreController.exists counts EXISTS results above zero.
                System.out.print(bExists ? "Exists." : "Does Not Exist.");
                System.out.println();
                System.out.println("Timing data:");
                System.out.print("  Connect time = ");
                System.out.print(Long.toString(StoreController.getConnectTime()));
                System.out.println("ms.");
                System.out.print("  Last query time = ");
                System.out.print(Long.toString(StoreController.getQueryTime()));
                System.out.println("ms.");
            }
            else
            {
                usage();
            }
        }
        finally
        {
            sStore = null;
        }
    }

    /**************************************************************************
     * Retrieves the StrBnrCd for a store from redis.
     * 
     * @param args - command line arguments.
     * @throws RedisClientException
     *************************************************************************/
    private static void getStrBnrCd(String[] args) throws RedisClientException
    {
        String sStore = null;
        String sStrBnrCd = null;

        try
        {
            sStore = Util.getOption(STORE_OPTION, args);
            if (sStore != null)
            {
                StoreController.checkRedisStatus();
                System.out.print("Retrieving StrBnrCd for store=");
                System.out.print(StringUtil.format(sStore));
                System.out.println("...");
                // A null result covers both a missing key and an empty store string, since
                // getStrBnrCd skips the lookup for an empty store.
                sStrBnrCd = StoreController.getStrBnrCd(sStore);
                // Both outcomes still print the timing block below.
                if (sStrBnrCd != null)
                {
                    System.out.print("StrBnrCd=");
                    System.out.println(StringUtil.format(sStrBnrCd));
                }
                else
                {
                    System.out.println("StrBnrCd does not exist!");
                }
                System.out.println("Timing data:");
                System.out.print("  Connect time = ");
                System.out.print(Long.toString(StoreController.getConnectTime()));
                System.out.println("ms.");
                System.out.print("  Last query time = ");
                System.out.print(Long.toString(StoreController.getQueryTime()));
                System.out.println("ms.");
            }
            else
            {
                usage();
            }
        }
        finally
        {
            sStore = null;
        }
    }

    /**************************************************************************
     * Adds a StrBnrCd to redis.
     * 
     * @param args - command line arguments.
     * @throws RedisClientException
     *************************************************************************/
    private static void put(String[] args) throws RedisClientException
    {
        String sStore = null;
        String sStrBnrCd = null;

        try
        {
            // Unlike the other actions, put connects before reading its options and never checks
            // that a store was given.
            StoreController.checkRedisStatus();
            sStore = Util.getOption(STORE_OPTION, args);
            // The code value is passed through unchecked, so a missing -CD option reaches
            // StoreController.put as whatever getOption returned.
            sStrBnrCd = Util.getOption(STRBNRCD_OPTION, args);
            System.out.print("Adding/Updating Store=");
            System.out.print(StringUtil.format(sStore));
            System.out.println("...");
            // For an empty store, StoreController.put skips the SET but still records an update
            // time, because its timer starts right after connecting, and "Add/Update complete." is
            // printed anyway.
            StoreController.put(sStore, sStrBnrCd);
            System.out.println("Add/Update complete.");
            System.out.println("Timing data:");
            System.out.print("  Connect time = ");
            System.out.print(Long.toString(StoreController.getConnectTime()));
            System.out.println("ms.");
            System.out.print("  Last Update time = ");
            System.out.print(Long.toString(StoreController.getUpdateTime()));
            System.out.println("ms.");
        }
        finally
        {
            sStore = null;
        }
    }

    /**************************************************************************
     * Prints the command line usage message to stdout.
     *************************************************************************/
    private static void usage()
    {
        // The help text lists each flag and the two value options that go with the actions.
        String sUsage[] =
            {
                "Usage: java StoreControllerMain [-h] [-r] [-e] [-b] [-p] [-f]",
                "                                      [-sStore] [-CDStrBnrCd]",
                "",
                "   Where:  -h = Display usage (help) information.",
                "           -r = Remove the specifed store.",

                "           -e = Tests whether specified store " +
                    "exists.",
                "           -b = Returns the StrBnrCd for the specified store",
                "           -p = Puts (Adds or updates) the specified store.",
                "           -f = Flushes the Store Cache.",
                "           -s = Store number sssss",
                "          -CD = StrBnrCd",
                ""
            };

        // Display the usage.
        System.out.println();
        // Prints each usage line in order after a leading blank line.
        for (int i = 0; i < sUsage.length; i++)
        {
            System.out.println(sUsage[i]);
        }
    }

    // Constants =============================================================

    private static final String REMOVE_OPTION = "-r";

    /**
     * Flags are looked up with Util.isOption, and their precedence is set by the order of the
     * if-chain in main, not by the order of these constants.
     */
    private static final String EXISTS_OPTION = "-e";

    /**
     * Selects the lookup of the code stored under the given store.
     */
    private static final String GET_STRBNRCD_OPTION = "-b";

    /**
     * Selects add-or-update, which uses both the store and the code options.
     */
    private static final String PUT_OPTION = "-p";

    /**
     * Selects clearing of the whole current Redis database.
     */
    private static final String FLUSH_OPTION = "-f";

    /**
     * Help is checked first in main and beats every other flag.
     */
    private static final String HELP_OPTION = "-h";

    /**
     * Read by remove, exists, getStrBnrCd and put; only the first three fall back to usage when it
     * is absent.
     */
    private static final String STORE_OPTION = "-s";

    /**
     * Read only by put, as the value stored under the store key.
     */
    private static final String STRBNRCD_OPTION = "-CD";

}
