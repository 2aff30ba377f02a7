/*
 * Runs watch scenarios that send mail against a test database and an in-process mail server
 * inherited from the base class. Each test builds a watch manager from context beans and registers
 * watches through setupWatch. It then calls advanceAndWaitForMessages, which clears the inbox,
 * advances the test repositories one step and collects exactly 12 delivered messages. Assertions
 * check recipients or From addresses; the From tests also depend on a committer-to-user mapping
 * and the mailer's useFrom flag. tearDown removes the watches, mapping and messages these tests
 * create and reapplies the SMTP config, so leftovers from one test do not reach the next.
 */
package com.atlassian.fisheye.dbtest;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.template.TemplateManager;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fisheye.activity.ActivityItemManager;
import com.atlassian.fisheye.activity.DefaultActivityItemManager;
import com.atlassian.fisheye.spi.TxTemplate;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.web.DefaultWatchManager;
import com.evbevex.fisheye.web.MailEnabledTestBase;
import com.evbevex.fisheye.web.Watch;
import com.evbevex.fisheye.web.WatchDAO;
import com.evbevex.fisheye.web.WatchManager;

import java.text.ParseException;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.hamcrest.Matchers;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class WatchManagerMailTest extends MailEnabledTestBase
{
    /**
     * Repository name and path used for every watch created, checked and deleted in this class.
     */
    private static final String REP = "cvs2";
    private static final Path PATH = new Path("/CleanSweeper.java");

    /**
     * Built by hand in setUp from the context's collaborators, so each test gets a new manager
     * over the shared DAOs and mailer.
     */
    private WatchManager wm;
    /**
     * Shared mailer bean; the From tests change its useFrom flag and tearDown reloads it from the
     * SMTP config.
     */
    private Mailer mailer;
    private CommitterUserMappingManager committerUserMappingManager;
    private RootConfig rootConfig;

    @Override
    @Before
    public void setUp() throws Exception
    {
        // Must run first: the mail server field and the user manager used by the tests come from
        // the base class and are prepared there.
        super.setUp();

        rootConfig = (RootConfig) SpringContext.getComponentByClass(RootConfig.class);
        committerUserMappingManager = (CommitterUserMappingManager) SpringContext.getComponentByClass(CommitterUserMappingManager.class);
        ActivityItemManager activityItemManager = (ActivityItemManager) SpringContext.getComponentByClass(DefaultActivityItemManager.class);
        TemplateManager templateManager = (TemplateManager) SpringContext.getComponentByClass(TemplateManager.class);
        RepositoryManager repositoryManager = (RepositoryManager) SpringContext.getComponentByClass(RepositoryManager.class);
        EventPublisher eventPublisher = (EventPublisher) SpringContext.getComponent(EventPublisher.class, "eventPublisher");
        mailer = (Mailer) SpringContext.getComponentByClass(Mailer.class);
        EffectiveUserProviderImpl effectiveUserProvider = (EffectiveUserProviderImpl) SpringContext.getComponentByClass(EffectiveUserProviderImpl.class);
        WatchDAO watchDAO = (WatchDAO) SpringContext.getComponentByClass(WatchDAO.class);
        FecruUserDAO userDAO = (FecruUserDAO) SpringContext.getComponentByClass(FecruUserDAO.class);
        TxTemplate txTemplate = (TxTemplate) SpringContext.getComponent("txTemplate");
        // All ten collaborators are looked up from the context above; only the manager itself is
        // new.
        wm = new DefaultWatchManager(txTemplate, watchDAO, userDAO, eventPublisher, activityItemManager, repositoryManager, committerUserMappingManager, templateManager, mailer, effectiveUserProvider);
        // Same precondition that setupWatch checks again: the manager must be running before
        // watches are added.
        Assert.assertFalse(wm.isStopped());
        // Registers a mailbox account on the test mail server; its login and password are not read
        // anywhere else here.
        greenmail.setUser("test@test.com", "test", "test");
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        // Cleanup sits in try so that the base teardown in finally still runs if a delete, mapping
        // removal or reload throws.
        try
        {
            // deleteWatch does nothing when no watch exists, so these calls also work after tests
            // that never created one for that user.
            deleteWatch("watchmanagertest", REP, PATH);
            deleteWatch("otheruser", REP, PATH);
            deleteEmail();
            committerUserMappingManager.deleteAllForUser("watchmanagertest");
            // Reapplies the configured SMTP settings to the shared mailer, whose useFrom flag the
            // From tests alter.
            mailer.reload(rootConfig.getConfig().getSmtp());
        }
        finally
        {
            super.tearDown();
        }
    }

    @Test
    public void testDeletedUser() throws Exception
    {
        // Precondition: the watching user must already exist as a licensed user in the test data.
        Assert.assertTrue(um.existsLicensedUser("watchmanagertest"));
        setupWatch("watchmanagertest", REP, PATH);
        Assert.assertEquals(1, wm.getWatchesForUser("watchmanagertest").size());

        // Deleting the user fully must also drop their watches, which the count of zero below
        // checks.
        um.deleteUserFully("watchmanagertest");

        Assert.assertEquals(0, wm.getWatchesForUser("watchmanagertest").size());
    }

    @Test
    public void testWatchCheckerSanity() throws Exception
    {
        setupWatch("watchmanagertest", REP, PATH);
        Assert.assertEquals(1, wm.getWatchesForUser("watchmanagertest").size());

        // The repository advance yields 12 messages, and each one must go to the single watcher's
        // address.
        Message[] messages = advanceAndWaitForMessages();
        for (int i = 0; i < 12; i++)
        {
            Assert.assertEquals("watchmanagertest@lowercase.com", messages[i].getAllRecipients()[0].toString());
        }
    }

    @Test
    public void testDeleteWatch() throws Exception
    {
        setupWatch("otheruser", REP, PATH);
        setupWatch("watchmanagertest", REP, PATH);
        Assert.assertEquals(1, wm.getWatchesForUser("otheruser").size());
        Assert.assertEquals(1, wm.getWatchesForUser("watchmanagertest").size());

        // Removing one user's watch on a path must leave the other user's watch on the same path
        // in place.
        deleteWatch("watchmanagertest", REP, PATH);
        Assert.assertEquals(1, wm.getWatchesForUser("otheruser").size());
        Assert.assertEquals(0, wm.getWatchesForUser("watchmanagertest").size());

        Message[] messages = advanceAndWaitForMessages();
        for (int i = 0; i < 12; i++)
        {
            Address[] recipients = messages[i].getAllRecipients();
            // Exactly one recipient per message shows that the deleted watcher is no longer mailed
            // alongside the remaining one.
            Assert.assertEquals(1, recipients.length);
            Assert.assertEquals("otheruser@uppercase.com", recipients[0].toString());
        }
    }

    @Test
    public void testFromWithMappedUserEmail_useUserAddress() throws Exception
    {
        setupWatch("watchmanagertest", REP, PATH);
        // Maps a committer name in this repository to the watching user, so mail about that
        // committer's changes can use the user's email.
        committerUserMappingManager.addMapping("watchmanagertest", REP, "anthony");
        // With useFrom false, mail for the mapped committer's change is expected from the user's
        // address, while other changes use the configured server From address.
        mailer.setUseFrom(false);

        Message[] messages = advanceAndWaitForMessages();

        // Messages are picked by delivery position: the first must be about the mapped committer's
        // change and the fourth about an unmapped one, so a change in delivery order breaks these
        // assertions.
        InternetAddress fromAnthony = (InternetAddress) messages[0].getFrom()[0];
        InternetAddress fromMatt = (InternetAddress) messages[3].getFrom()[0];
        Assert.assertThat(fromAnthony.getAddress(), Matchers.equalTo("watchmanagertest@lowercase.com"));
        Assert.assertThat(fromMatt.getAddress(), Matchers.equalTo(rootConfig.getConfig().getSmtp().getFrom()));
    }

    @Test
    public void testFromWithMappedUserEmail_useServerAddress() throws Exception
    {
        setupWatch("watchmanagertest", REP, PATH);
        committerUserMappingManager.addMapping("watchmanagertest", REP, "anthony");
        // With useFrom true, the server From address is expected on both checked messages, whether
        // or not the committer is mapped.
        mailer.setUseFrom(true);

        Message[] messages = advanceAndWaitForMessages();

        InternetAddress fromAnthony = (InternetAddress) messages[0].getFrom()[0];
        InternetAddress fromMatt = (InternetAddress) messages[3].getFrom()[0];
        Assert.assertThat(fromAnthony.getAddress(), Matchers.equalTo(rootConfig.getConfig().getSmtp().getFrom()));
        Assert.assertThat(fromMatt.getAddress(), Matchers.equalTo(rootConfig.getConfig().getSmtp().getFrom()));
    }

    /**
     * Empties the inbox first so only mail caused by this advance is counted. It waits up to 60000
     * ms for 12 messages and then asserts the count is exactly 12, so extra mail fails the test as
     * well as missing mail.
     */
    private Message[] advanceAndWaitForMessages()
            throws Exception
    {
        deleteEmail();
        // Advances the test repositories by one step, giving the watch checker new changes to mail
        // about.
        TestFishEyeInstances.advanceSanity1Repos2(1);
        boolean b = greenmail.waitForIncomingEmail(60000L, 12);
        Assert.assertTrue("Expected 12 messages in 60000ms", b);
        MimeMessage[] messages = greenmail.getReceivedMessages();
        Assert.assertEquals(12, messages.length);
        return messages;
    }

    /**
     * The new time takes effect only once updateWatch persists the modified watch.
     */
    private void resetWatchLastCheckedTimeTo(DateTime date, Watch w)
    {
        w.setLastChecked(date.getMillis());
        wm.updateWatch(w);
    }

    /**
     * Adds the watch, reads it back to get the stored instance with its id, then backdates its
     * last-checked time to a fixed early UTC instant so changes after that instant count as
     * unchecked.
     */
    private Watch setupWatch(String username, String rep, Path path) throws DbException, ParseException {
        Assert.assertFalse(wm.isStopped());
        wm.addWatch(username, rep, path);
        Watch w = wm.getWatch(username, rep, path);
        System.err.println("added " + w);
        resetWatchLastCheckedTimeTo(new DateTime(2001, 1, 1, 0, 0, 0, DateTimeZone.UTC), w);
        return w;
    }

    /**
     * Deletes repeatedly until the lookup returns null, so duplicate watches for the same user,
     * repository and path are all removed; with none present the loop body never runs.
     */
    private void deleteWatch(String username, String rep, Path path) throws DbException {
        Watch watchToDelete = wm.getWatch(username, rep, path);
        while (watchToDelete != null)
        {
            System.err.println("deleting " + watchToDelete);
            wm.deleteWatch(watchToDelete.getId());
            watchToDelete = wm.getWatch(username, rep, path);
        }
    }
}
