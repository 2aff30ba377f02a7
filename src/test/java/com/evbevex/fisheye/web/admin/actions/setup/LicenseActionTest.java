/*
 * Tests the setup action that checks and saves product license strings. Each test works on an
 * anonymous subclass of the action that returns a mocked LicenseManager and a constant build date,
 * so saving can be verified without real storage and the result does not depend on the build that
 * runs. A test sets a mocked root config and one or both license fields, then calls a save method
 * and checks the returned result name. It then checks either the field errors or the exact
 * arguments given to updateLicenses. The last test checks the evaluation-request URL the action
 * builds from version details.
 */
package com.evbevex.fisheye.web.admin.actions.setup;

import com.atlassian.fecru.license.LicenseManager;
import com.evbevex.fisheye.FisheyeVersionInfo;
import com.evbevex.fisheye.config.ConfigMockery;
import com.evbevex.fisheye.config.RootConfig;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class LicenseActionTest extends SetupTestBase {
    /**
     * A Mockito mock, so updateLicenses does nothing and only records its arguments for the verify
     * calls.
     */
    private LicenseManager licenseManager;
    private LicenseAction action;

    @Before
    public void setUp() throws Exception {
        licenseManager = mock(LicenseManager.class);
        // Overriding getLicenseManager passes the mock into the action, and the fixed getBuildDate
        // gives every check that reads the build date the same value on every run.
        action = new LicenseAction() {
            public String getBuildDate() {
                    return "2010-04-17";
                }

                protected LicenseManager getLicenseManager() {
                    return licenseManager;
                }
            };
        // applicationLinkService comes from SetupTestBase and is set before any test calls a save
        // method.
        action.setApplicationLinkService(this.applicationLinkService);
    }

    @Test
    public void testWithExpiredEval() {
        RootConfig config = ConfigMockery.mockRootConfig();        
        action.setRootConfig(config);
        // only crucible is expired
        action.setCrucibleLicense("AAABAQ0ODAoPeNp1kFFLptTPz5/bKXE+bhWsVFuZPTcTOslXAM/4burqEaoOpbQl+/f858NH4KOQ/\n/9hy2hj9NJbdf9AJDCrfp9IQapXkM0fzunA8Vxu30YgH4TaeU6r2WS9B8XpIEcYAHpu1BNdKm9eP\n6gtjm17DAmiOAcgLTnXnCEP8Ykyg9P3QbOGD1bI0JsOnM6LGGw8e0YNZSPOmJPozM4KorqQvHrUH\ngJe66SpuAGrdFUZPjXRaDBNdVp09Y2XZfz1RCkPmvIOqpXuib3xFqrHE6Aqq5xhHN5AExnIAr2N0\n/6P5h87MdelgzShAAC1um2+0jiAIqXAq48o2kqbXU9ENUxUAFewa0b9f0EnOZtG3VKAUvXTVl2gZ\ncLQKctEqFKgTRBva5aaSs+VVjiPag==Y79v2");
        // A rejected license yields "error" and is reported as a field error rather than thrown.
        assertEquals("error", action.doSaveCrucible());

        // there should be a message for crucible
        List errMsg = (List)action.getFieldErrors().get("CrucibleLicense");
        // Field errors are keyed by the property name with a capital first letter and hold a list
        // of messages. Exactly one message is expected, so the check expects a single complaint
        // for this field.
        assertEquals(1, errMsg.size());
        assertTrue(((String)errMsg.get(0)).startsWith("Upgrades for your license ended"));
    }


    @Test
    public void testWithValidCruLicense() throws IOException {
        RootConfig config = ConfigMockery.mockRootConfig();
        action.setRootConfig(config);
        action.setCrucibleLicense("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\nmi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\nmqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\nWvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\nmmUU1qiXppfXkWGqvWCqaUUnmmmm");
        assertEquals("success", action.doSaveCrucible());

        // The first argument of updateLicenses is the FishEye license and the second the Crucible
        // one. Only the Crucible field was set, so the first argument must be null.
        verify(licenseManager, times(1)).updateLicenses(isNull(String.class), eq("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\nmi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\nmqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\nWvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\nmmUU1qiXppfXkWGqvWCqaUUnmmmm"));      
    }

    @Test
    public void testWithValidFELicense() throws IOException {
        RootConfig config = ConfigMockery.mockRootConfig();
        action.setRootConfig(config);
        action.setFisheyeLicense("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\nmj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\nrrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\nVSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\nUU1qiXppfXkWGqvWCqaUUnmmmm");
        assertEquals("success", action.doSaveFishEye());

        // The mirror case of the test above: the FishEye license goes first and the unset Crucible
        // slot is passed as null.
        verify(licenseManager, times(1)).updateLicenses(eq("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\nmj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\nrrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\nVSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\nUU1qiXppfXkWGqvWCqaUUnmmmm"), isNull(String.class));
    }
    
    @Test
    public void testWithValidFeCRULicense() throws IOException {
        RootConfig config = ConfigMockery.mockRootConfig();
        action.setRootConfig(config);
        action.setFisheyeLicense("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\nmj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\nrrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\nVSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\nUU1qiXppfXkWGqvWCqaUUnmmmm");
        action.setCrucibleLicense("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\nmi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\nmqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\nWvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\nmmUU1qiXppfXkWGqvWCqaUUnmmmm");
        // Both fields are set, yet only doSaveFishEye is called. The verify below requires that
        // this one call passes both licenses to updateLicenses.
        assertEquals("success", action.doSaveFishEye());

        verify(licenseManager, times(1)).updateLicenses(eq("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\nmj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\nrrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\nVSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\nUU1qiXppfXkWGqvWCqaUUnmmmm"), eq("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\nmi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\nmqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\nWvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\nmmUU1qiXppfXkWGqvWCqaUUnmmmm"));
    }

    @Test
    public void testMissingLicense() {
        RootConfig config = ConfigMockery.mockRootConfig();
        action.setRootConfig(config);
        // A null license makes the save fail with a field error instead of calling updateLicenses.
        action.setFisheyeLicense(null);
        assertEquals("error", action.doSaveFishEye());

        // there should be a message for fisheye
        List errMsg = (List)action.getFieldErrors().get("FisheyeLicense");
        assertEquals(1, errMsg.size());
        assertEquals("License is not set.", errMsg.get(0));
    }

    @Test
    public void testLicenseRequest() {
        FisheyeVersionInfo version = mock(FisheyeVersionInfo.class);
        when(version.getSid()).thenReturn("MY-TEST-SID");
        when(version.getReleaseNum()).thenReturn("RELEASE-NUM");
        when(version.getBuildNumber()).thenReturn("BUILD-NUM");
        // The mocked version info supplies the sid, release number and build number that are
        // expected in the query string.
        String request = action.makeLicenseUrl("FishEye", version,"http://localhost:6060/setup/saveFishEyeLicense.do");
        // The product name appears both as product and as the prefix of licensefieldname
        // ("FishEye" gives "FishEyeLicense"). In the callback the colons are encoded as %3A while
        // the slashes stay as they are.
        assertEquals("https://my.atlassian.com/license/evaluation?utm_nooverride=1&ref=prod&product=FishEye" +
                "&version=RELEASE-NUM&build=BUILD-NUM&sid=MY-TEST-SID" +
                "&licensefieldname=FishEyeLicense&callback=" +
                "http%3A//localhost%3A6060/setup/saveFishEyeLicense.do"
                ,
                request);
    }

}
