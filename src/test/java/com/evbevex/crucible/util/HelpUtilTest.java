/*
 * Checks that the help path utilities read a resource bundle and build help URLs from it. One test
 * looks up a key directly. Others join a URL-prefix key with a page key and check both ends of the
 * result, and the rest check the two product prefixes on their own. All the checks run against the
 * bundle on the test classpath.
 */
package com.evbevex.crucible.util;

import java.util.ResourceBundle;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class HelpUtilTest {

    @Test
    public void testGetBundle() {
        // Fails if the help path bundle cannot be loaded; the other tests depend on that bundle
        // too.
        Assert.assertThat(HelpUtil.getHelpPathsBundle(), Matchers.<ResourceBundle>notNullValue());
    }

    @Test
    public void testGetKey() {
        // Equality is symmetric, so passing the literal first and the lookup inside the matcher
        // still checks that the key maps to exactly this page name.
        Assert.assertThat("Fisheye+Documentation+Home", Matchers.equalTo(HelpUtil.getHelpPath("fisheye.default.help.key")));
    }

    @Test
    public void testGetHelpPath() {
        // The first key gives the prefix and the second gives the page, so the result must start
        // with the prefix value and end with the page value.
        final String helpPath = HelpUtil.getHelpPath("fisheye.help.url.prefix", "fisheye.administering");
        Assert.assertThat(helpPath, Matchers.endsWith("/Administering+Fisheye"));
        Assert.assertThat(helpPath, Matchers.startsWith("https://docs.atlassian.com/fisheye/docs-0"));
    }

    @Test
    public void testGetFishEyeHelpPath() {
        // The product-specific shortcut must give the same prefix and suffix as the two-key form
        // above.
        final String helpPath = HelpUtil.getFishEyeHelpPath("fisheye.administering");
        Assert.assertThat(helpPath, Matchers.endsWith("/Administering+Fisheye"));
        Assert.assertThat(helpPath, Matchers.startsWith("https://docs.atlassian.com/fisheye/docs-0"));
    }

    @Test
    public void testGetCrucibleHelpPath() {
        final String helpPath = HelpUtil.getCrucibleHelpPath("crucible.searching");
        Assert.assertThat(helpPath, Matchers.endsWith("/Searching+Crucible"));
        Assert.assertThat(helpPath, Matchers.startsWith("https://docs.atlassian.com/crucible/docs-0"));
    }

    @Test
    public void testGetFishEyeHelpPathUrlPrefix() {
        // Only the start of the prefix is checked, so any version suffix after it may vary.
        Assert.assertThat(HelpUtil.getFishEyeHelpPathUrlPrefix(), Matchers.startsWith("https://docs.atlassian.com/fisheye/docs-0"));
    }

    @Test
    public void testGetCrucibleHelpPathUrlPrefix() {
        Assert.assertThat(HelpUtil.getCrucibleHelpPathUrlPrefix(), Matchers.startsWith("https://docs.atlassian.com/crucible/docs-0"));
    }
}
