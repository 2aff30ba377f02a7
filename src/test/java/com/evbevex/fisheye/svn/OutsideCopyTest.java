/*
 * With the base set to finish, checks that the cache still reports trunk as a directory and
 * trunk/test.txt as a file there.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;

import org.junit.Assert;
import org.junit.Test;

/**
 * Testing copying from outside the base path of fisheye.
 */
public class OutsideCopyTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/outsidecopy.dump";
    }

    @Override
    protected String getSubPath() {
        return "finish";
    }

    @Test
    public void testTrunkExists() {
        try {
            Assert.assertTrue("Could not find file", cache.isFile(new Path("trunk/test.txt")));
            Assert.assertTrue("Could not find dir", cache.isDir(new Path("trunk")));
        }
        catch (Throwable t) {
            // Catching Throwable also catches the AssertionError from a failed assertTrue, so
            // every failure is printed and reported with its cause in the message.
            t.printStackTrace(System.err);
            Assert.fail("Problem: " + t);
        }
    }

}
