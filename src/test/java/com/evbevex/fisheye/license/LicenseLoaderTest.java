/*
 * Tests LicenseLoader in two ways: validate against a LicenseHolder whose checks are driven by
 * flags, and loadAndValidate against a config document that holds license strings. testValidate
 * sets one flag at a time to its passing value, so each call gets one check further. This fixes
 * the order in which validate checks each product: presence, decoding, grace period, then build
 * validity. The load tests build a config through createLoader and makeMockConfig with one or both
 * strings, then check the product name and product flags of the LicenseInfo that comes back.
 */
package com.evbevex.fisheye.license;

import com.atlassian.extras.common.LicenseException;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.LicenseType;

import java.io.IOException;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.TestCase;

public class LicenseLoaderTest extends TestCase {
    private static final TimeZone THE_TIMEZONE = TimeZone.getTimeZone("GMT+10");

    // Note, we could also use Mockito for this.
    public void testValidate() throws LicenseException {
        // Every flag starts at its failing value (the terminated flags true, the rest false).
        // AtomicBoolean lets the test change values that the anonymous subclass reads after it is
        // built, since captured locals must be effectively final.
        final AtomicBoolean hasFishEye = new AtomicBoolean(false);
        final AtomicBoolean canDecodeFishEye = new AtomicBoolean(false);
        final AtomicBoolean isFishEyeTerminated = new AtomicBoolean(true);
        final AtomicBoolean isFishEyeValidForCurrentBuild = new AtomicBoolean(false);
        final AtomicBoolean hasCrucible = new AtomicBoolean(false);
        final AtomicBoolean canDecodeCrucible = new AtomicBoolean(false);
        final AtomicBoolean isCrucibleTerminated = new AtomicBoolean(true);
        final AtomicBoolean isCrucibleValidForCurrentBuild = new AtomicBoolean(false);

        // The overrides below answer all eight checks from the flags, so their results do not
        // depend on the two strings given to the constructor.
        final LicenseHolder lh = new LicenseHolder("oQRoXxFbidCOIPBMcvpWPonqOopfOseDkxJumwRSCGHnXDF\n" +
                "mj2KnaI4pzCWZx7fvqSnaz3>2L05UMjv<mn>CrCy0VMvOj2\n" +
                "RqRnxWnrMOPQroQOmMqxVRrRooPPOPmQoQtstwSTtXxTTtv\n" +
                "prQnopmUUnnuqtstommmmmUUnnuqtstommmmmUU1qiXppfX\n" +
                "kUUnmm",
                "nOnmmHxExnLDwaOGsEhRGCgjpnxUoUIMGjmqVgVwFvugdh\n" +
                "mi2K<TZmRgd2lEYIupqfwaOr2KVGyH>C3PXkNYyQM8TXR6\n" +
                "NmOMUVnNoNPPrnmOQoPutNOpONMrQoPpNRWWTWWtWUvwsv\n" +
                "umRPnnpmUUnnuqtstommmmmUUnnuqtstommmmmUU1qiXpp\n" +
                "fXkUUnmm") {
            @Override
            public boolean canDecodeCrucible() {
                return canDecodeCrucible.get();
            }

            @Override
            public boolean canDecodeFishEye() {
                return canDecodeFishEye.get();
            }

            @Override
            public boolean hasCrucible() {
                return hasCrucible.get();
            }

            @Override
            public boolean hasFishEye() {
                return hasFishEye.get();
            }

            // This is backed by the flag named isCrucibleTerminated. While it is true the grace
            // period counts as expired, which gives the "terminated on" message.
            @Override
            public boolean isCrucibleGracePeriodExpired() {
                return isCrucibleTerminated.get();
            }

            @Override
            public boolean isCrucibleValidForCurrentBuild() {
                return isCrucibleValidForCurrentBuild.get();
            }

            @Override
            public boolean isFishEyeGracePeriodExpired() {
                return isFishEyeTerminated.get();
            }

            @Override
            public boolean isFishEyeValidForCurrentBuild() {
                return isFishEyeValidForCurrentBuild.get();
            }

        };

        // A null config is enough here because this test only calls validate, and each call is
        // given the holder to check.
        LicenseLoader l = new LicenseLoader(null);
        // With both presence flags false, neither product is found, so validate must fail before
        // any other check.
        expectLicenseException(l, lh, "Could not find a Fisheye or Crucible license.");

        hasFishEye.set(true);
        // From here each step sets one more flag to pass, so the expected message moves on to the
        // next check in order.
        expectLicenseException(l, lh, "Your Fisheye license is invalid.");

        canDecodeFishEye.set(true);
        expectLicenseException(l, lh, "Your Fisheye license terminated on");

        isFishEyeTerminated.set(false);
        expectLicenseException(l, lh, "Upgrades for your FishEye license ended");

        isFishEyeValidForCurrentBuild.set(true);
        // The FishEye flags all pass and hasCrucible is still false, so validate must accept a
        // holder with no Crucible license.
        l.validate(lh); // if this doesn't throw an exception, we're good

        // Turning hasCrucible on makes the Crucible checks run in the same order, and they must
        // fail even though every FishEye check passes.
        hasCrucible.set(true);
        expectLicenseException(l, lh, "Your Crucible license is invalid.");

        canDecodeCrucible.set(true);
        expectLicenseException(l, lh, "Your Crucible license terminated on");

        isCrucibleTerminated.set(false);
        expectLicenseException(l, lh, "Upgrades for your Crucible license ended");

        isCrucibleValidForCurrentBuild.set(true);
        l.validate(lh); // if this doesn't throw an exception, we're good
    }

    /**
     * Passes only if validate throws a LicenseException whose message contains msg. A substring
     * check allows messages such as "terminated on" that go on with more text. The return inside
     * the catch skips fail, so a call that throws nothing reaches fail.
     */
    private void expectLicenseException(LicenseLoader loader, LicenseHolder holder, String msg) {
        try {
            loader.validate(holder);
        } catch (LicenseException e) {
            assertTrue("Exception message '" + e.getMessage() + "' didn't contain '" + msg + "'",
                    e.getMessage().contains(msg));
            return;
        }
        fail("Expected LicenseException to be thrown!");
    }

    // this checks the license is valid.
    public void testBothXmlLicensesSpecified() throws Exception {
        // The first string goes into the fisheye setting and the second into the crucible setting,
        // so both products are configured.
        LicenseLoader loader = createLoader(
                "AAABkw0ODAoPeNp1kUtv2zAQhO/8FQv0ZoCyrMR1akBAHIkpXMRW4EiHtMmBptc2E4kU+HCqf1/GD8ANkiuXs9/M7LfSI0z8BpIhxKPx5WAcx1CVGSTxYEjW0m6xw+hOClQWy67FNCtmM7bIppM7MvfNEk2xriwamw5ikmnluHBz3mDKl9roN/sqr7mrubWSq0johtx7I7bcYs4dpu8UGl/RZEjOGHv9Gec4Yn9babq9zqtaNtLh6oRkMy7rL5mf5PjIeECzQzPN0xs2YvQy/53Q78WvEf158eOK9Hq9eVHS22JB7xdFXmXltJjT6oGFQZoZDJZWsOzAbRGODGBK6BUaaI1+QeHgz9a59mnc72909J+7fn1QUDwoniPINSjtYCWtM3LpHYbN0oLTILx1ugl1RyQkVg4VV+K8mSROTo0Gc9mCTUqW05vHd6df1XO0HMJX6lXpN0UKs+FKWu6kVunk9Jnso4anj7c79RsOIXeYOuOR5GiFke1+w22Ysw6fxpDpJrgXkteE7XjtD4Q1ry2Sf/fM3YowLQIUVv9q4uFYR6m3CfQkgP2hGg5HRtgCFQCT/yGXA8mPLzsy+9U54BdMKG/zvg==X02jj",
                "AAABkA0ODAoPeNp1kUtv2zAQhO/8FQv0ZoCyotp1akBAHYotXMRW4EiHtumBojc2G4kU+HDqf1/GD9QNmvPuzHw7+64KCLOwgWwM6WQ6Gk1HKdQVgyy9GpNl6Bq05WPt0Lr8KiXMaC+kX4oOc9EYa57dk/okfCucU0In0nTkLli5FQ4L4TF/saHpNc3G5FZJ1A6rfY8HPSsXC75i89ntecR/98ruD7qgW9Upj+tzJF8I1b6ZeY92h3Ze5Dd8wumo+J7RD+XXCf3y/uM1kTZI1bSYXBBcpv9v/ppwMBgsy4p+Llf0blUWNavm5ZLW9zwOcmYxMq+h2YPfIpxsgGtp1miht+YXSg8/tt73D9PhcGOSf/CH7VFB8aj4mUBhQBsPa+W8VU3wGJ2VA29ABudNF/+RkFiJ9qiFlpfVZWl2rjzCsRWfVbygN99eSN/q74QcC6z1kzbPmpR2I7Rywiuj89l5+W9X8SVqh7m3Acnh/rj3+uMFOmlVf7BgJ+HDFJjpIr9UoiV8J9pwzHgUrUPyB37u3yEwLAIUR/jwO+7JuGUuC0m+noQv2AQ8nScCFBqhmxM/enSI22QiZSrT8F3qbyggX02jb");

        // loadAndValidate reads the license setting of the config, so the test only passes if both
        // strings load and pass validation.
        LicenseInfo licenseInfo = loader.loadAndValidate();

        // check the names
        assertEquals("FishEye, Crucible", licenseInfo.getProductName());

        // check the license get descriptions
        assertEquals("FishEye: Commercial", licenseInfo.getFisheyeLicense().getDescription());
        assertEquals("Crucible: Commercial", licenseInfo.getCrucibleLicense().getDescription());

        // With both licenses present, each product flag is true and neither "Only" flag is set.
        assertTrue(licenseInfo.isCrucible());
        assertFalse(licenseInfo.isCrucibleOnly());
        assertTrue(licenseInfo.isFishEye());
        assertFalse(licenseInfo.isFishEyeOnly());
        assertFalse(licenseInfo.isAllProductsInEval());
    }

    // this checks the license is valid.
    public void testOnlyFisheyeLicense() throws Exception {
        // The null second argument leaves the crucible setting unset in the config.
        LicenseLoader loader = createLoader(
                "AAABkw0ODAoPeNp1kUtv2zAQhO/8FQv0ZoCyrMR1akBAHIkpXMRW4EiHtMmBptc2E4kU+HCqf1/GD8ANkiuXs9/M7LfSI0z8BpIhxKPx5WAcx1CVGSTxYEjW0m6xw+hOClQWy67FNCtmM7bIppM7MvfNEk2xriwamw5ikmnluHBz3mDKl9roN/sqr7mrubWSq0johtx7I7bcYs4dpu8UGl/RZEjOGHv9Gec4Yn9babq9zqtaNtLh6oRkMy7rL5mf5PjIeECzQzPN0xs2YvQy/53Q78WvEf158eOK9Hq9eVHS22JB7xdFXmXltJjT6oGFQZoZDJZWsOzAbRGODGBK6BUaaI1+QeHgz9a59mnc72909J+7fn1QUDwoniPINSjtYCWtM3LpHYbN0oLTILx1ugl1RyQkVg4VV+K8mSROTo0Gc9mCTUqW05vHd6df1XO0HMJX6lXpN0UKs+FKWu6kVunk9Jnso4anj7c79RsOIXeYOuOR5GiFke1+w22Ysw6fxpDpJrgXkteE7XjtD4Q1ry2Sf/fM3YowLQIUVv9q4uFYR6m3CfQkgP2hGg5HRtgCFQCT/yGXA8mPLzsy+9U54BdMKG/zvg==X02jj",
                null);

        LicenseInfo licenseInfo = loader.loadAndValidate();

        // check the names
        assertEquals("FishEye", licenseInfo.getProductName());

        // check the license get descriptions
        assertEquals("FishEye: Commercial", licenseInfo.getFisheyeLicense().getDescription());
        // With no Crucible string configured, the loaded info must hold no Crucible license at
        // all, not an empty one.
        assertNull("Crucible license is set when only a Fisheye license was specified. Crucible license: " + licenseInfo.getCrucibleLicense(), licenseInfo.getCrucibleLicense());

        assertFalse(licenseInfo.isCrucible());
        assertFalse(licenseInfo.isCrucibleOnly());
        assertTrue(licenseInfo.isFishEye());
        // FishEye alone is loaded, so isFishEyeOnly is true and isAllProductsInEval stays false
        // for the commercial license.
        assertTrue(licenseInfo.isFishEyeOnly());
        assertFalse(licenseInfo.isAllProductsInEval());
    }

    // this checks the license is valid.
    public void testOnlyCrucibleLicense() throws Exception {
        // This mirrors the FishEye-only test: the fisheye setting is left unset and only the
        // second string is supplied.
        LicenseLoader loader = createLoader(
                null,
                "AAABkA0ODAoPeNp1kUtv2zAQhO/8FQv0ZoCyotp1akBAHYotXMRW4EiHtumBojc2G4kU+HDqf1/GD9QNmvPuzHw7+64KCLOwgWwM6WQ6Gk1HKdQVgyy9GpNl6Bq05WPt0Lr8KiXMaC+kX4oOc9EYa57dk/okfCucU0In0nTkLli5FQ4L4TF/saHpNc3G5FZJ1A6rfY8HPSsXC75i89ntecR/98ruD7qgW9Upj+tzJF8I1b6ZeY92h3Ze5Dd8wumo+J7RD+XXCf3y/uM1kTZI1bSYXBBcpv9v/ppwMBgsy4p+Llf0blUWNavm5ZLW9zwOcmYxMq+h2YPfIpxsgGtp1miht+YXSg8/tt73D9PhcGOSf/CH7VFB8aj4mUBhQBsPa+W8VU3wGJ2VA29ABudNF/+RkFiJ9qiFlpfVZWl2rjzCsRWfVbygN99eSN/q74QcC6z1kzbPmpR2I7Rywiuj89l5+W9X8SVqh7m3Acnh/rj3+uMFOmlVf7BgJ+HDFJjpIr9UoiV8J9pwzHgUrUPyB37u3yEwLAIUR/jwO+7JuGUuC0m+noQv2AQ8nScCFBqhmxM/enSI22QiZSrT8F3qbyggX02jb"
        );

        LicenseInfo licenseInfo = loader.loadAndValidate();

        // check the names
        assertEquals("Crucible", licenseInfo.getProductName());

        // check the license get descriptions
        assertEquals("Crucible: Commercial", licenseInfo.getCrucibleLicense().getDescription());

        assertTrue(licenseInfo.isCrucible());
        // Only Crucible is loaded, so isCrucibleOnly is true and both FishEye flags are false.
        assertTrue(licenseInfo.isCrucibleOnly());
        assertFalse(licenseInfo.isFishEye());
        assertFalse(licenseInfo.isFishEyeOnly());
        assertFalse(licenseInfo.isAllProductsInEval());
    }

    private LicenseLoader createLoader(String feXmlLicense, String cruXmlLicense) throws IOException {
        return createLoader(makeMockConfig(feXmlLicense, cruXmlLicense));
    }

    private LicenseLoader createLoader(ConfigDocument.Config config) throws IOException {
        return new LicenseLoader(config);
    }

    /**
     * Builds a new in-memory config document with a license element. A null argument leaves its
     * setter uncalled, so that product's setting is absent rather than set to null, which is how
     * the single-product tests leave one product out.
     */
    private ConfigDocument.Config makeMockConfig(String fisheyeLicense, String crucibleLicense) {
        ConfigDocument d = ConfigDocument.Factory.newInstance();
        ConfigDocument.Config config = d.addNewConfig();
        LicenseType l = config.addNewLicense();
        if (fisheyeLicense != null) l.setFisheye(fisheyeLicense);
        if (crucibleLicense != null) l.setCrucible(crucibleLicense);
        return config;
    }

}
