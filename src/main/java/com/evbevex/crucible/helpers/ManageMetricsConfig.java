/*
 * Command-line tool for versioned metrics configuration. main reads a command word and dispatches
 * to one helper, and each helper follows the same steps: start Hibernate with
 * HibernateUtil.setUp(), open a transaction on the current session, call MetricsManager.INSTANCE
 * to store, replace or fetch a config, then commit and close the session. Results go to stdout and
 * usage text to stderr, so fetched XML can be redirected to a file. The finally block destroys
 * Hibernate when HibernateUtil reports it running.
 */
package com.evbevex.crucible.helpers;

import com.evbevex.crucible.configuration.metrics.MetricsManager;
import com.evbevex.crucible.hibernate.HibernateUtil;

import java.io.File;

import org.hibernate.Transaction;

/**
 * Manages Metrics Configuration versions
 */
public class ManageMetricsConfig
{
    private static void printUsage()
    {
        System.err.println("Usage: ManageMetricsConfig command [path/filename]\n" +
                "Commands:\n" +
                "new - add a new config from a file\n" +
                "current - print out the current config xml file to stdout\n" +
                "replace - replace a current config from a file (use with care!)\n" +
                "get - get a particular version of config\n" +
                "Examples:\n" +
                "ManageMetricsConfig new fully/qualified/path/to/metrics_config.xml\n" +
                "ManageMetricsConfig replace fully/qualified/path/to/metrics_config.xml versionNo\n" +
                "ManageMetricsConfig get 2 > my_copy_of_config_v2.xml\n" +
                "ManageMetricsConfig current > my_copy_of_config.xml\n");
    }

    /**
     * Prints the version number that storeNewConfig returns for the file read from the given path.
     */
    private static void doNew(String fileName) throws Exception
    {
        HibernateUtil.setUp();
        Transaction tx = HibernateUtil.currentSession().beginTransaction();
        System.out.println("Saved " + fileName + " as version " +
                MetricsManager.INSTANCE.storeNewConfig(new File(fileName), false));
        tx.commit();
        HibernateUtil.closeSession();
    }

    private static void doReplace(String fileName, Integer ver) throws Exception
    {
        HibernateUtil.setUp();
        Transaction tx = HibernateUtil.currentSession().beginTransaction();
        Integer version = MetricsManager.INSTANCE.replaceConfig(new File(fileName), ver);
        // replaceConfig signals failure with null, and the transaction is committed in both
        // branches.
        if (version != null)
        {
            System.out.println("Replaced config " + fileName + " as version " + version);
        }
        else
        {
            System.out.println("Failed to replace config " + fileName);
        }
        tx.commit();
        HibernateUtil.closeSession();
    }

    private static void doCurrent() throws Exception
    {
        HibernateUtil.setUp();
        Transaction tx = HibernateUtil.currentSession().beginTransaction();
        // Looks up the latest version number first, then fetches that version and prints its XML.
        System.out.println(MetricsManager.INSTANCE.getConfigDef(MetricsManager.INSTANCE.getLatestVersion()).getXml());
        tx.commit();
        HibernateUtil.closeSession();
    }

    private static void doGetVersion(int version) throws Exception
    {
        HibernateUtil.setUp();
        Transaction tx = HibernateUtil.currentSession().beginTransaction();
        System.out.println(MetricsManager.INSTANCE.getConfigDef(new Integer(version)).getXml());
        tx.commit();
        HibernateUtil.closeSession();
    }

    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            printUsage();
            System.exit(-1);
        }
        try
        {
            // Commands match case-insensitively and are tested with separate ifs, so a word that
            // matches none of them runs nothing and prints nothing.
            if (args[0].equalsIgnoreCase("new"))
            {
                if (args.length != 2)
                {
                    printUsage();
                    System.exit(-1);
                }
                doNew(args[1]);
            }
            if (args[0].equalsIgnoreCase("current"))
            {
                doCurrent();
            }
            if (args[0].equalsIgnoreCase("replace"))
            {
                if (args.length != 3)
                {
                    printUsage();
                    System.exit(-1);
                }
                // A non-numeric version such as 'two' throws NumberFormatException here, and the
                // catch below reports it by its message alone.
                doReplace(args[1], new Integer(args[2]));
            }
            if (args[0].equalsIgnoreCase("get"))
            {
                if (args.length != 2)
                {
                    printUsage();
                    System.exit(-1);
                }
                doGetVersion(Integer.parseInt(args[1]));
            }
        }
        catch (Exception e)
        {
            // Only the message is printed, without a stack trace, and main then returns normally
            // after the finally block.
            System.err.println(e.getMessage());
        }
        finally
        {
            // SHUTDOWN writes the committed work to the database files before the JVM ends.
            if (HibernateUtil.isRunning())
            {
                // This is reached after success or after a caught exception, but not after the
                // System.exit calls above, which stop the JVM without running finally.
                HibernateUtil.destroy();
            }
        }
    }
}
