/*
 * Tests that CrucibleLegacySearchAction turns a legacy search into a quick-search redirect. setUp
 * swaps the global AppConfig root config for a mock whose context path is "/context-path", and
 * tearDown puts the original back. The single test sets a query containing '#', runs the action
 * and compares the success URL with NavBuilder's quick-search URL plus a "t=5" parameter.
 */
package com.atlassian.fisheye.quicksearch.action;

import com.atlassian.fisheye.web.NavBuilder;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class CrucibleLegacySearchActionTest
{
    private CrucibleLegacySearchAction action;
    private RootConfig orgRootConfig;
    private RootConfig rootConfigMock;

    @Before
    public void setUp() throws Exception
    {
        action = new CrucibleLegacySearchAction();

        // The current global config is saved so tearDown can restore it for later tests.
        orgRootConfig = AppConfig.getsConfig();
        rootConfigMock = Mockito.mock(RootConfig.class);
        Mockito.when(rootConfigMock.getContextPath()).thenReturn("/context-path");

        AppConfig.resetConfig(rootConfigMock);
    }

    @After
    public void tearDown() throws Exception
    {
        AppConfig.resetConfig(orgRootConfig);
    }

    @Test
    public void successUrl() throws Exception
    {
        String query = "a # query";
        // The expected URL is built through NavBuilder with the same mocked context path, followed
        // by "&t=5".
        String expectedUrl = NavBuilder.quickSearch(null, null, query) + "&t=5";

        action.setQuery(query);
        String result = action.execute();

        Assert.assertEquals("success", result);
        Assert.assertEquals(expectedUrl, action.getSuccessUrl());
    }
}
