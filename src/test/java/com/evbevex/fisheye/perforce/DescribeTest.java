/*
 * Feeds a saved Perforce describe output file through DescribeProcessor in unified-diff mode,
 * without the dump-based base class. A P4 repository definition is built with P4TestHarness and
 * wrapped in the config and repository info objects the processor needs. Change lists are
 * registered up front for numbers 2873 to 4999. The test passes as long as no line makes
 * processing throw.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fisheye.rep.BaseTestHarness;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.perforce.client.DescribeProcessor;
import com.evbevex.fisheye.perforce.client.P4ChangeList;
import com.evbevex.fisheye.rep.DiffTextCache;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.xmlbeans.XmlException;
import org.junit.Test;

public class DescribeTest
{

    @Test
    public void testDiff() throws IOException, XmlException, ConfigException
    {
        P4TestHarness testHarness = new P4TestHarness();
        testHarness.setRepoName("test");
        testHarness.setCaseSensitive(true);
        testHarness.setStoreDiffs(true);
        testHarness.setCharset(null);
        RepositoryType repoType = testHarness.createP4RepoDefinition();

        P4ScmConfig p4Config = new P4ScmConfig("test", null, repoType.getPerforce());
        RepositoryConfig repoConfig = new RepositoryConfig(BaseTestHarness.createMockRootConfig(),
                repoType, p4Config, new NullLicenseEnforcer(), null);
        P4RepositoryInfo repoInfo = new P4RepositoryInfo(repoConfig);

        SortedMap<Long, P4ChangeList> changeLists = createChangeLists();

        DescribeProcessor processor = new DescribeProcessor(repoInfo, changeLists, DescribeProcessor.DescribeType.UNIFIED, new DiffTextCache("test", true));
        File diffFile = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/p4/diffs/p4descout.txt");
        BufferedReader reader = new BufferedReader(new FileReader(diffFile));
        // count is increased before the blank-line check, so the number passed to processLine is
        // the line's 1-based position in the file even when blank lines are skipped.
        int count=0;
        String line;
        while((line=reader.readLine())!=null)
        {
            count++;
            if(line.trim().length()!=0)
            {
                processor.processLine(line, count);
            }
        }

    }

    private SortedMap<Long, P4ChangeList> createChangeLists()
    {
        SortedMap<Long, P4ChangeList> changeLists = new TreeMap<Long, P4ChangeList>();
        // Fills 2127 entries, one per change number from 2873 up to 4999, and the TreeMap keeps
        // them sorted by number.
        for (int i = 2873; i < 5000; i++)
        {
            createChangeList(changeLists, i);
        }
        return changeLists;
    }

    private void createChangeList(SortedMap<Long, P4ChangeList> changeLists, long i)
    {
        // The long is boxed to the Long key and is also the id given to the P4ChangeList, so key
        // and id always agree.
        changeLists.put(i, new P4ChangeList(i));
    }
}
