/*
 * Provides concrete test subclasses of the DVCS revision, string-table, change-set and DAO types;
 * constructors forward to the base and the few overrides return null or a plain change set. Static
 * helpers reserve a temporary database path and build a small history, four change sets on two
 * branches ending in a merge, stored through a DAO so tests can query them.
 */
package com.atlassian.fisheye.dvcs.db;

import com.evbevex.fisheye.LicenseEnforcer;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTableFactory;
import com.evbevex.fisheye.rep.ChangeSetImpl;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.impl.CommonStringTables;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

public class TestDvcsChangeSetDAO extends DvcsChangeSetDAO<TestDvcsChangeSetDAO.TestDvcsRevInfo, TestDvcsChangeSetDAO.TestDvcsChangeSet, TestDvcsChangeSetDAO.TestDvcsStringTables>
{
    /**
     * Minimal revision type; it reports no email.
     */
    public static class TestDvcsRevInfo extends DvcsRevInfo
    {

        public String getEmail()
        {
            return null;
        }
    }

    public static class TestDvcsStringTables extends CommonStringTables
    {
        public TestDvcsStringTables(UniqueStringTableFactory factory)
        {
            super(factory);
        }
    }

    public static class TestDvcsChangeSet extends ChangeSetImpl<TestDvcsRevInfo>
    {
        public TestDvcsChangeSet()
        {
            super(null, null, null);
        }

        public TestDvcsChangeSet(String commit)
        {
            super(commit, null, null);
        }
    }

    /**
     * Its load override always returns null.
     */
    public static class TestDvcsRevInfoDAO extends DvcsRevInfoDAO<TestDvcsRevInfo, TestDvcsStringTables>
    {
        public TestDvcsRevInfoDAO(String repositoryName, InfinityDbHandle dbh, TestDvcsStringTables stringTables,
                                  LicenseEnforcer licenseEnforcer) {
            super(repositoryName, dbh, stringTables, licenseEnforcer);
        }

        @Override
        public TestDvcsRevInfo load(int revid) throws DbException
        {
            return null;
        }
    }

    public TestDvcsChangeSetDAO(RepositoryStatus status, InfinityDbHandle dbh, TestDvcsStringTables stringTables,
                                DvcsRevInfoDAO fileRevDAO, LicenseEnforcer licenseEnforcer)
    {
        super(status, dbh, stringTables, fileRevDAO, licenseEnforcer);
    }

    /**
     * Change sets made by this DAO are TestDvcsChangeSet instances holding the given id.
     */
    @Override
    public TestDvcsChangeSet createChangeSet(String csid)
    {
        return new TestDvcsChangeSet(csid);
    }

    /**
     * All four ids have 12 characters, share the "cs" start and differ at the third character, so
     * any prefix of 3 or more characters matches exactly one of them.
     */
    public static final String CS3 = "cs3456789abd";
    public static final String CS2 = "cs23456789ab";
    public static final String CS1 = "cs123456789a";
    public static final String CS0 = "cs0123456789";



    public static File getInfDBTestFile(String name) throws IOException
    {
        // createTempFile creates an empty file; it is deleted so that only a unique path remains
        // for the database to create.
        File dbFile = File.createTempFile("infdbtest", name);
        if (dbFile.exists()) {
            if (!dbFile.delete()) {
                // If the deletion fails, the file is scheduled for removal at exit and setup fails
                // with the path in the message.
                dbFile.deleteOnExit();
                throw new RuntimeException("Could not delete test database file " + dbFile.getAbsolutePath());
            }
        }
        return dbFile;
    }

    public static TestDvcsChangeSet createChangeSet(String id, String author, String comment, GregorianCalendar cal,
                                          String branch, List<String> parents)
    {
        TestDvcsChangeSet cs = new TestDvcsChangeSet(id);
        cs.setAuthor(author);
        cs.setComment(comment);
        // Only the calendar's millisecond time is kept.
        cs.setDate(cal.getTimeInMillis());
        cs.setBranch(branch);
        cs.setParents(parents);
        return cs;
    }


    public static void createSimpleTestData(TestDvcsChangeSetDAO dao)
            throws DbException, LicensePolicyException {
        // Builds the graph: CS0 is the root on branch1, CS1 (branch1) and CS2 (branch2) each have
        // CS0 as parent, and CS3 on branch1 merges CS1 and CS2.
        TestDvcsChangeSet cs0 = createChangeSet(CS0, "testuser", "branch point", new GregorianCalendar(2010, 7, 1), "branch1", new ArrayList<String>());
        TestDvcsChangeSet cs1 = createChangeSet(CS1, "testuser", "first change", new GregorianCalendar(2010, 7, 1), "branch1", Arrays.asList(CS0));
        TestDvcsChangeSet cs2 = createChangeSet(CS2, "testuser", "second change", new GregorianCalendar(2010, 7, 2), "branch2", Arrays.asList(CS0));
        TestDvcsChangeSet cs3 = createChangeSet(CS3, "testuser", "merge", new GregorianCalendar(2010, 7, 2), "branch1", Arrays.asList(CS1, CS2));

        // Stored parents before children.
        dao.store(cs0);
        dao.store(cs1);
        dao.store(cs2);
        dao.store(cs3);
    }
}
