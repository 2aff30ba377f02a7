/*
 * Checks how isSvnkit decides, from the library state, version and location set on a new
 * configuration, whether the library in use is SVNKit. In the first test, version and location are
 * empty, so the state alone decides. In the second test, the UNKNOWN and CLASSPATH states give
 * different answers depending on the version and location.
 */
package com.evbevex.fisheye.svn.util;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class SvnLoaderConfigurationTest {
    @Test
    public void testIsSvnkit_forMeaningfullState() throws Exception {
        testIsSvnkitForState(SvnLibraryState.SVNKIT, true);
        // As these cases show, a failed or an old native load still counts as SVNKit; only NATIVE
        // gives false.
        testIsSvnkitForState(SvnLibraryState.NATIVE_FAILED, true);
        testIsSvnkitForState(SvnLibraryState.NATIVE_OLD, true);
        testIsSvnkitForState(SvnLibraryState.NATIVE, false);
    }

    @Test
    public void testIsSvnkit_forUnknownState() throws Exception {
        String nativeJar = "/usr/lib/svn-javahl/svn-javahl.jar";
        String nativeVersion = "1.8.9 (r1591380)";

        String svnkitJar = "lib/nonmaven-dependencies/svnkit/svnkit-javahl16-1.8.6-r10271_t20140430_1645.jar";
        String svnkitVersion = "SVNKit 1.8.6-r10271_t20140430_1645";

        testIsSvnkitForStateVersionLocation(SvnLibraryState.UNKNOWN, nativeVersion, nativeJar, false);
        testIsSvnkitForStateVersionLocation(SvnLibraryState.CLASSPATH, nativeVersion, nativeJar, false);
        // Each case sets version and location together, so the cases do not show which of the two
        // the decision reads.
        testIsSvnkitForStateVersionLocation(SvnLibraryState.UNKNOWN, svnkitVersion, svnkitJar, true);
        testIsSvnkitForStateVersionLocation(SvnLibraryState.CLASSPATH, svnkitVersion, svnkitJar, true);
    }

    private void testIsSvnkitForState(SvnLibraryState state, boolean expectedAnswer) throws Exception {
        // With version and location empty, the state is the only input that varies.
        testIsSvnkitForStateVersionLocation(state, "", "", expectedAnswer);
    }
    
    private void testIsSvnkitForStateVersionLocation(SvnLibraryState state, String version, String location, boolean expectedAnswer) throws Exception {
        SvnLoaderConfiguration configuration = new SvnLoaderConfiguration();
        configuration.setLibraryState(state);
        configuration.setLocation(location);
        configuration.setVersion(version);
        
        Assert.assertThat(configuration.isSvnkit(), Matchers.is(expectedAnswer));
    }
}
