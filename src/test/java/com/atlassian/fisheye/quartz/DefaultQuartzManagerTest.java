/*
 * Tests DefaultQuartzManager against an in-memory scheduler instead of a real Quartz one. setUp
 * copies quartzcron.properties from the workspace test files into a fresh temp directory, starts
 * the fake scheduler and injects it into a new manager. The tests then start the manager with or
 * without that directory and check the jobs it exposes. They also register a job and unschedule
 * it, looking each job up by name and group.
 */
package com.atlassian.fisheye.quartz;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdScheduler;

/**
 * Test for {@link com.atlassian.fisheye.quartz.DefaultQuartzManager}
 */
public final class DefaultQuartzManagerTest
{
    private Scheduler scheduler;
    private File propertiesDir;
    /**
     * Class name passed as a string to registerJob; the manager is expected to resolve it.
     */
    private final String testJobClass = "com.atlassian.fisheye.quartz.TestJob";
    private DefaultQuartzManager quartzManager;

    @Test
    public void testStartNoProperties() throws Exception
    {
        this.quartzManager.start();
        // This is a Java assert statement, so it is checked only when the JVM runs with assertions
        // enabled.
        assert this.quartzManager.getAllJobs().size() == 0;
    }

    @Test
    public void testStartProperties() throws Exception
    {
        // The directory is set before start, and the job defined in the copied properties file is
        // expected to be present afterwards.
        this.quartzManager.setDir(propertiesDir);
        this.quartzManager.start();
        final JobInfo jobInfo = this.quartzManager.getJobInfo("test1", "test");
        Assert.assertNotNull(jobInfo);
        // This cron expression must match the one stored for test1 in the copied
        // quartzcron.properties.
        Assert.assertEquals("0/5 * * * * ?", jobInfo.getCronExp());
    }

    @Test
    public void testScheduleUnscheduleJob() throws Exception
    {
        final String cron = "0/2 * * * * ?";
        this.quartzManager.setDir(propertiesDir);
        this.quartzManager.start();
        // test2 is registered at runtime with a two-second cron, separate from the file-defined
        // test1 job.
        this.quartzManager.registerJob("test2", "test", cron, testJobClass, false);
        JobInfo jobInfo = this.quartzManager.getJobInfo("test2", "test");
        Assert.assertNotNull(jobInfo);
        Assert.assertEquals(cron, jobInfo.getCronExp());
        // After unscheduling, getJobInfo must return null, so the manager may not keep a stale
        // entry once the scheduler drops the job.
        this.quartzManager.unscheduleJob("test2", "test");
        jobInfo = this.quartzManager.getJobInfo("test2", "test");
        Assert.assertNull(jobInfo);
    }

    @Before
    public void setUp() throws Exception
    {
        // Anonymous StdScheduler subclass; start, scheduleJob, unscheduleJob, getJobDetail,
        // getTrigger and isShutdown are overridden so that none of them touch the null constructor
        // arguments.
        scheduler = new StdScheduler(null, null)
        {
            private boolean started = false;

            // Acts as the whole schedule, holding one trigger per job.
            private Map<JobDetail,Trigger> schedule = new HashMap<JobDetail,Trigger>();

            public void start()
                    throws SchedulerException
            {
                this.started = true;
            }

            public Date scheduleJob(JobDetail jobDetail, Trigger trigger)
                    throws SchedulerException
            {
                this.schedule.put(jobDetail, trigger);
                // Returns null where Quartz would return the first fire time.
                return null;
            }

            public boolean unscheduleJob(String name, String group)
                    throws SchedulerException
            {
                // Unscheduling finds the trigger by name, then the job through the trigger's job
                // name and group, and removes that job's entry.
                final Trigger trigger = getTrigger(name, group);
                final JobDetail jobDetail = getJobDetail(trigger.getJobName(), trigger.getJobGroup());
                return jobDetail != null && this.schedule.remove(jobDetail) != null;
            }

            public JobDetail getJobDetail(String name, String group)
                    throws SchedulerException
            {
                // Linear scan matching both name and group; the first match wins.
                for (JobDetail jobDetail : this.schedule.keySet())
                {
                    if (jobDetail.getName().equals(name) && jobDetail.getGroup().equals(group))
                    {
                        return jobDetail;
                    }
                }
                return null;
            }

            public Trigger getTrigger(String name, String group)
                    throws SchedulerException
            {
                for (Trigger trigger : this.schedule.values())
                {
                    if (trigger.getName().equals(name) && trigger.getGroup().equals(group))
                    {
                        return trigger;
                    }
                }
                return null;
            }


            // Reports shut down until start has been called, so after setUp the manager sees a
            // running scheduler.
            public boolean isShutdown()
            {
                return !started;
            }
        };
        // A fresh temp directory per test keeps the copied properties file isolated between tests.
        this.propertiesDir = FisheyeTestUtil.createTempDir("quartz");
        File orig = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/quartz/quartzcron.properties");
        IOHelper.copy(orig, propertiesDir);
        scheduler.start();
        this.quartzManager = new DefaultQuartzManager();
        this.quartzManager.setQuartzScheduler(scheduler);
    }

    @After
    public void tearDown()
    {
        this.quartzManager = null;
    }

}
