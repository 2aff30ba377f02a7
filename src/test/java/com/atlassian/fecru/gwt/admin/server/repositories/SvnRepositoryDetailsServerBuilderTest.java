/*
 * Checks that SvnRepositoryDetailsServerBuilder.toServerType, given details with only name,
 * display name and url set, produces SvnRepositoryData that uses the inbuilt symbolic rules.
 */
package com.atlassian.fecru.gwt.admin.server.repositories;

import com.atlassian.fecru.gwt.admin.shared.repositories.SvnRepositoryDetails;
import com.atlassian.fisheye.spi.admin.data.SvnRepositoryData;

import org.junit.Assert;
import org.junit.Test;

public class SvnRepositoryDetailsServerBuilderTest {
    @Test
    public void testUseInbuiltSymRulesIfAdvancedSettingsNotSupplied() {
        // No advanced settings are supplied, which is the case under test.
        SvnRepositoryDetails repoDetails = new SvnRepositoryDetails();
        repoDetails.setName("repo");
        repoDetails.setDisplayName("repo");
        repoDetails.setUrl("url");

        SvnRepositoryData repoData = new SvnRepositoryDetailsServerBuilder().toServerType(repoDetails);

        Assert.assertTrue(repoData.isUsingInbuiltSymbolicRules());
    }
}
