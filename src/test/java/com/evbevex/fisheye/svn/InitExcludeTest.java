/*
 * Checks that an exclude-only rule set keeps XML files out of a repository loaded below
 * branches/1.0. The full history of build.xml must come back empty.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.Assert;
import org.junit.Test;

/**
 * Ensures that paths matching an exclude rule are not loaded.
 */
public class InitExcludeTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/FE2021.dump";
    }

    @Override
    protected AllowType getAllowRules() {
        AllowType at = AllowType.Factory.newInstance();
        at.addNewExclude().setPattern("**/*.xml");
        return at;
    }

    protected String getSubPath() {
        return "branches/1.0";
    }

    @Test
    public void testExclude() throws DbException {
        FileHistory h = cache.getFullFileHistory(new Path("build.xml"));
        // The history must be non-null but empty. A null would throw instead of failing the
        // assertion.
        Assert.assertTrue("There should be no XML files", h.getRevisions().isEmpty());
    }
}
