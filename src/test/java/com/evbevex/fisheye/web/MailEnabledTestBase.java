/*
 * Base for mail tests. Before each test it brings up the environment and points the Mailer's SMTP
 * settings at the GreenMail server from MailerTestUtils. It then registers two users, each both as
 * a product user and as a GreenMail mailbox. After each test it removes them and tears down in the
 * reverse order of setup.
 */
package com.evbevex.fisheye.web;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.cvsrep.FisheyeSanityTestBase;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.mail.MailerTestUtils;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.UserManager;
import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.util.GreenMail;

import java.math.BigInteger;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

public abstract class MailEnabledTestBase extends FisheyeSanityTestBase {
    protected final GreenMail greenmail = MailerTestUtils.getGreenmailServer();
    protected UserManager um;
    protected Mailer mailer;
    protected static final int CHANGES_IN_STAGE1 = 12;
    protected static final long MAX_WAIT_TIME_PER_EMAIL = 5000L;

    // WARNING: username/password combos must pass GreenMail's authentication (i.e., Java Mail authentication)
    // add the user in fully lowercase email
    protected static final String USERNAME = "watchmanagertest";
    protected static final String USERNAME_EMAIL = "watchmanagertest@lowercase.com";

    protected static final String USERNAME_2 = "otheruser";
    protected static final String USERNAME_2_EMAIL = "otheruser@uppercase.com";
    protected static final String PASSWORD = "test";

    @Before
    @Override
    public void setUp() throws Exception {
        // fisheyeSetUp runs before super.setUp, and tearDown calls the matching teardowns in the
        // opposite order.
        fisheyeSetUp();
        super.setUp();
        um = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        ConfigDocument.Config config = AppConfig.getsConfig().getConfig();
        mailer = (Mailer) SpringContext.getComponentByClass(Mailer.class);
        // The settings are changed on the shared config object and then handed to mailer.reload,
        // so these setters have to come before that call.
        config.getSmtp().setDebug(true);
        // The config stores the port as a BigInteger, so the test port is converted through its
        // string form.
        config.getSmtp().setPort(new BigInteger(MailerTestUtils.PORT.toString()));
        config.getSmtp().setHost(MailerTestUtils.HOST);
        mailer.reload(config.getSmtp());
        setupUser(USERNAME, PASSWORD, USERNAME_EMAIL);
        setupUser(USERNAME_2, PASSWORD, USERNAME_2_EMAIL);
    }

    @After
    @Override
    public void tearDown() throws Exception {
        // User deletion sits in try so that closing the session and both teardowns still run if a
        // deletion throws.
        try {
            deleteUser(USERNAME);
            deleteUser(USERNAME_2);
        } finally {
            HibernateUtil.closeSession();
            super.tearDown();
            fisheyeTearDown();
        }
    }

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.reslurpAndGetSanity1Repos2();
    }

    /**
     * Each user is added in two places: as a product user with that email, and as a GreenMail
     * account under the email, login and password, so mail sent to the address lands in a readable
     * mailbox.
     */
    protected void setupUser(String username, String password, String email) throws DbException, LicensePolicyException {
        userPermissionsTestRule.addFecruUser(username, username, email);
        greenmail.setUser(email, username, password);
    }

    protected void deleteUser(String username) throws DbException {
        FecruUser feUser = um.getLicensedUser(username);
        // Null means the user is absent, for example when setUp failed before creating it, and
        // then nothing is deleted.
        if (feUser != null) {
            um.deleteUserFully(username);
        }
    }

    protected void deleteEmail() throws FolderException {
        // Asserts that cleanInbox returns 0 for each test user's inbox; any other result fails the
        // calling test.
        Assert.assertEquals(0L, MailerTestUtils.cleanInbox(USERNAME));
        Assert.assertEquals(0L, MailerTestUtils.cleanInbox(USERNAME_2));
    }
}
