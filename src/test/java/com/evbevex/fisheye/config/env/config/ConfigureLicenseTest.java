/*
 * Tests how the licence builder writes the FishEye and Crucible licences into a config's license
 * element. Each test starts from an empty config and one builder bound to it, then calls
 * configure() one or more times. The assertions show the merge rules: a licence given to the
 * builder is set, a licence left out of a later call keeps its earlier value, and an empty string
 * removes that licence.
 */
package com.evbevex.fisheye.config.env.config;

import com.evbevex.fisheye.config1.ConfigDocument;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

public class ConfigureLicenseTest {

    private ConfigDocument.Config config;
    private ConfigureLicenseFromEnv.ConfigureLicense configureLicense;

    @Before
    public void setUp() {
        config = ConfigDocument.Config.Factory.newInstance();
        configureLicense = new ConfigureLicenseFromEnv.ConfigureLicense(config);
    }

    /**
     * Both licences given on an empty config create the license element with both children set.
     */
    @Test
    public void testConfigureLicenseInitialFishEyeAndCrucible() throws Exception {
        assertThat(config.isSetLicense(), equalTo(false));
        //when
        configureLicense.
                fisheyeLicence("fisheyeLicence123").
                crucibleLicence("crucibleLicence123").
                configure();

        //then
        assertThat(config.isSetLicense(), equalTo(true));
        assertThat(config.getLicense().isSetFisheye(), equalTo(true));
        assertThat(config.getLicense().getFisheye(), equalTo("fisheyeLicence123"));
        assertThat(config.getLicense().isSetCrucible(), equalTo(true));
        assertThat(config.getLicense().getCrucible(), equalTo("crucibleLicence123"));
    }

    /**
     * With only the FishEye licence given, the Crucible child must stay unset rather than being
     * written empty.
     */
    @Test
    public void testConfigureLicenseInitialFishEyeOnly() throws Exception {
        //when
        assertThat(config.isSetLicense(), equalTo(false));

        configureLicense.
                fisheyeLicence("fisheyeLicence123").
                configure();

        //then
        assertThat(config.isSetLicense(), equalTo(true));
        assertThat(config.getLicense().isSetFisheye(), equalTo(true));
        assertThat(config.getLicense().getFisheye(), equalTo("fisheyeLicence123"));
        assertThat(config.getLicense().isSetCrucible(), equalTo(false));
    }

    /**
     * The reverse case: only Crucible is given, and the FishEye child stays unset.
     */
    @Test
    public void testConfigureLicenseInitialCrucibleOnly() throws Exception {
        //when
        assertThat(config.isSetLicense(), equalTo(false));

        configureLicense.
                crucibleLicence("crucibleLicence123").
                configure();

        //then
        assertThat(config.isSetLicense(), equalTo(true));
        assertThat(config.getLicense().isSetFisheye(), equalTo(false));
        assertThat(config.getLicense().isSetCrucible(), equalTo(true));
        assertThat(config.getLicense().getCrucible(), equalTo("crucibleLicence123"));
    }

    /**
     * The second call names only FishEye; the test expects the new FishEye value and the Crucible
     * value from the first call to still be there.
     */
    @Test
    public void testConfigureLicenseFromFishEyeCrucibleToChangeFishEyeAndLeaveCrucible() throws Exception {
        assertThat(config.isSetLicense(), equalTo(false));
        configureLicense.
                fisheyeLicence("fisheyeLicence123").
                crucibleLicence("crucibleLicence123").
                configure();
        assertThat(config.isSetLicense(), equalTo(true));


        //when
        configureLicense.
                fisheyeLicence("fisheyeLicence456").
                configure();

        //then
        assertThat(config.getLicense().isSetFisheye(), equalTo(true));
        assertThat(config.getLicense().getFisheye(), equalTo("fisheyeLicence456"));
        assertThat(config.getLicense().isSetCrucible(), equalTo(true));
        assertThat(config.getLicense().getCrucible(), equalTo("crucibleLicence123"));
    }

    /**
     * Passing "" for Crucible clears it: after this call isSetCrucible is false and FishEye holds
     * the new value.
     */
    @Test
    public void testConfigureLicenseFromFishEyeCrucibleToFishEyeOnly() throws Exception {
        assertThat(config.isSetLicense(), equalTo(false));
        configureLicense.
                fisheyeLicence("fisheyeLicence123").
                crucibleLicence("crucibleLicence123").
                configure();
        assertThat(config.isSetLicense(), equalTo(true));

        //when
        configureLicense.
                fisheyeLicence("fisheyeLicence456").
                crucibleLicence("").
                configure();

        //then
        assertThat(config.getLicense().isSetFisheye(), equalTo(true));
        assertThat(config.getLicense().getFisheye(), equalTo("fisheyeLicence456"));
        assertThat(config.getLicense().isSetCrucible(), equalTo(false));
    }

    /**
     * Starting from FishEye only, a later call that adds just Crucible must keep FishEye at
     * "fisheyeLicence123".
     */
    @Test
    public void testConfigureLicenseFromFishEyeOnlyToFishEyeAndCrucible() throws Exception {
        assertThat(config.isSetLicense(), equalTo(false));
        configureLicense.
                fisheyeLicence("fisheyeLicence123").
                configure();
        assertThat(config.isSetLicense(), equalTo(true));

        //when
        configureLicense.
                crucibleLicence("crucibleLicence123").
                configure();

        //then
        assertThat(config.isSetLicense(), equalTo(true));
        assertThat(config.getLicense().isSetFisheye(), equalTo(true));
        assertThat(config.getLicense().getFisheye(), equalTo("fisheyeLicence123"));
        assertThat(config.getLicense().isSetCrucible(), equalTo(true));
        assertThat(config.getLicense().getCrucible(), equalTo("crucibleLicence123"));
    }


}
