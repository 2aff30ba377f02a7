/*
 * Sets the pipeline thread-count system property to every value from 0 to 1001 and reloads
 * FishEyeSysProps each time. It then checks the clamped total and how it is split between metadata
 * and indexing threads.
 */
package com.atlassian.fisheye.pipeline;

import com.evbevex.fisheye.FishEyeSysProps;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test various aspects of the pipeline thread count.
 */
public class PipelineThreadCountTest
{

    /**
     * Verify thread allocation and that the various thread count state variables are in the correct
     * relationship to one another.
     */
    @Test
    public void checkThreadDistributions() 
    {
        int t;
        
        // Going up to 1001 covers both clamps: values below 4 give 4, 1001 gives 1000, and values
        // from 4 to 1000 are kept as given.
        for (int i=0; i<=1001; i++)
        {
            t = setAndReloadThreadCount(i);

            Assert.assertTrue("Total thread count not in expected range", i < 4 ? t == 4 : i > 1000 ? t == 1000 : t == i);
            Assert.assertTrue("At least one thread should be allocated to each phase", FishEyeSysProps.PIPELINE_METADATA_THREAD_COUNT > 0);
            Assert.assertTrue("At least one thread should be allocated to each phase", FishEyeSysProps.PIPELINE_INDEXING_THREAD_COUNT > 0);
            // Together these checks fix the split: for a total of 7, metadata gets 4 and indexing
            // 3; for 8, both get 4.
            Assert.assertTrue("indexing thread count should be equal or less than metadata", FishEyeSysProps.PIPELINE_METADATA_THREAD_COUNT >= FishEyeSysProps.PIPELINE_INDEXING_THREAD_COUNT );
            Assert.assertTrue("Thread counts for metadata and indexing should never differ by more than 1", Math.abs(FishEyeSysProps.PIPELINE_METADATA_THREAD_COUNT - FishEyeSysProps.PIPELINE_INDEXING_THREAD_COUNT) <= 1);
            Assert.assertEquals("Phase thread counts should sum to total thread count", FishEyeSysProps.PIPELINE_THREAD_COUNT, FishEyeSysProps.PIPELINE_METADATA_THREAD_COUNT + FishEyeSysProps.PIPELINE_INDEXING_THREAD_COUNT);
        }
    }

    /**
     * The value is set as a string property and the counts are reloaded, since the test reads them
     * from static fields of FishEyeSysProps.
     */
    private int setAndReloadThreadCount(final int val)
    {
        System.setProperty("fisheye.pipeline.threads", "" + val);
        FishEyeSysProps.reloadProperties();
        return FishEyeSysProps.PIPELINE_THREAD_COUNT;
    }
}
