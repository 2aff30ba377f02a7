/*
 * Tests the step that copies the Subversion jar and JNI library settings from environment
 * variables into the config's svnConfig element. The EnvironmentVariables rule lets each test set
 * FECRU_CONFIGURE_SVN_JAR and FECRU_CONFIGURE_SVN_JNI_LIB for that test only. configure(config)
 * returns whether it changed anything. The tests cover no variables, variables with no existing
 * element, and variables that overwrite old values.
 */
package com.evbevex.fisheye.config.env.config;

import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.SvnConfigType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.EnvironmentVariables;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;

public class ConfigureSvnFromEnvTest {

    /**
     * The rule has to be a public field so that JUnit applies it around each test.
     */
    @Rule
    public final EnvironmentVariables environmentVariables = new EnvironmentVariables();

    private ConfigDocument.Config config;
    private ConfigureSvnFromEnv configureSvnFromEnv;

    @Before
    public void setUp() {
        config = ConfigDocument.Config.Factory.newInstance();
        // The shared INSTANCE is used as is, and the config passed to configure() is the only
        // thing that changes between tests.
        configureSvnFromEnv = ConfigureSvnFromEnv.INSTANCE;
    }

    /**
     * No variables are set here, so configure() must return false and leave the old jar and JNI
     * values in place.
     */
    @Test
    public void shouldNotAlterConfigWhenEnvVariablesNotSet() {
        // given
        SvnConfigType svnConfig = config.addNewSvnConfig();
        svnConfig.setJar("old-jar");
        svnConfig.setJnilib("old-jni-lib");

        // when
        boolean configured = configureSvnFromEnv.configure(config);

        // then
        assertThat(configured, equalTo(false));
        assertThat(config.getSvnConfig().getJar(), equalTo("old-jar"));
        assertThat(config.getSvnConfig().getJnilib(), equalTo("old-jni-lib"));
    }

    /**
     * There is no svnConfig element before the call, so configure() must create one to hold the
     * values read from the environment.
     */
    @Test
    public void shouldAddConfigWhenEnvVariablesSet() {
        // given
        environmentVariables.set("FECRU_CONFIGURE_SVN_JAR", "new-jar");
        environmentVariables.set("FECRU_CONFIGURE_SVN_JNI_LIB", "new-jni-lib");

        // when
        boolean configured = configureSvnFromEnv.configure(config);

        // then
        assertThat(configured, equalTo(true));
        assertThat(config.getSvnConfig().getJar(), equalTo("new-jar"));
        assertThat(config.getSvnConfig().getJnilib(), equalTo("new-jni-lib"));
    }

    /**
     * Existing values are replaced by the variables, and the return value is true because the
     * config changed.
     */
    @Test
    public void shouldAlterConfigWhenEnvVariablesSet() {
        // given
        SvnConfigType svnConfig = config.addNewSvnConfig();
        svnConfig.setJar("old-jar");
        svnConfig.setJnilib("old-jni-lib");

        // and
        environmentVariables.set("FECRU_CONFIGURE_SVN_JAR", "new-jar");
        environmentVariables.set("FECRU_CONFIGURE_SVN_JNI_LIB", "new-jni-lib");

        // when
        boolean configured = configureSvnFromEnv.configure(config);

        // then
        assertThat(configured, equalTo(true));
        assertThat(config.getSvnConfig().getJar(), equalTo("new-jar"));
        assertThat(config.getSvnConfig().getJnilib(), equalTo("new-jni-lib"));
    }

}
