/*
 * Checks that the admin-password builder stores a hash of the password in a fresh config, not the
 * plain text. The test checks the stored hash with DefaultPasswordEncoder against the original
 * password.
 */
package com.evbevex.fisheye.config.env.config;

import com.atlassian.security.password.DefaultPasswordEncoder;
import com.evbevex.fisheye.config1.ConfigDocument;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

public class ConfigureAdminPasswordFromEnvTest {
    private ConfigDocument.Config config;
    private ConfigureAdminPasswordFromEnv.ConfigureAdminPassword configureAdminPassword;

    @Before
    public void setUp() {
        config = ConfigDocument.Config.Factory.newInstance();
        configureAdminPassword = new ConfigureAdminPasswordFromEnv.ConfigureAdminPassword(config);
    }

    /**
     * The stored value is compared through the encoder's isValidPassword and not by string
     * equality, because only a hash is kept.
     */
    @Test
    public void testConfigureAdminPassword() throws Exception {
        //when
        configureAdminPassword.adminPassword("foo").configure();

        //then
        assertThat(DefaultPasswordEncoder.getDefaultInstance().isValidPassword("foo", config.getAdminHash()), is(true));
    }
}
