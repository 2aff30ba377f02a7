/*
 * Command-line tool that builds the Hibernate configuration through Config.configDB(), which also
 * creates the local database or upgrades an existing one. It then writes the mapping's schema
 * creation script to the named file and its drop script to a second file. main requires exactly
 * one argument and exits with -1 on a usage error or any failure.
 */
package com.evbevex.crucible.helpers;

import com.evbevex.crucible.hibernate.Config;

import java.io.FileWriter;

import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;

/**
 * Schema creation tool
 */
public class CreateDB {
    private Configuration setup() throws Exception {
        return Config.configDB();
    }

    private void saveSchema(String fileName, Configuration cfg) throws Exception {
        // The class name comes from the jdbcDialect setting that Config copies into
        // hibernate.dialect, and it must have a public no-argument constructor.
        Class dialectClass = Class.forName(cfg.getProperty("hibernate.dialect"));
        Dialect dialect = (Dialect) dialectClass.newInstance();
        String script[] = cfg.generateSchemaCreationScript(dialect);
        FileWriter outFile = new FileWriter(fileName);
        for (String s : script) {
            outFile.write(s + ";\n");
        }
        outFile.close();
        script = cfg.generateDropSchemaScript(dialect);
        // The prefix goes before the whole argument, so 'out/s.sql' gives 'drop-out/s.sql'.
        outFile = new FileWriter("drop-" + fileName);
        for (String s : script) {
            outFile.write(s + ";\n");
        }
        outFile.close();
    }

    /**
     * Creates a database schema script file
     *
     * @param fileName the file name to use
     * @throws Exception If schema creation fails
     */
    public void execute(String fileName) throws Exception {
        saveSchema(fileName, setup());
    }


    // entry point

    public static void main(String args[]) {
        CreateDB cdbs = new CreateDB();
        if (args.length != 1) {
            System.out.println("Usage: CreateDBSchema FileName");
            System.exit(-1);
        }
        try {
            cdbs.execute(args[0]);
            System.out.println("Created DB schema, see: " + args[0]);
        } catch (Exception e) {
            System.err.println("Create failed, sorry. Reason: " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
