/*
 * Checks that CheckinCommentFormatter turns an issue key in a commit comment into a link. Mockito
 * builds an application link with a display URL and an entity link with key "CLOV" pointing at it.
 * It also builds an entity link service that returns that entity link for any repository handle
 * and the project entity type. That mock is installed as the delegate of the context's
 * DummyEntityLinkService, and formatting "CLOV-123:" must then produce one exact HTML string.
 */
package com.atlassian.fisheye.it.web;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.EntityLink;
import com.atlassian.applinks.api.EntityLinkService;
import com.atlassian.applinks.api.application.jira.JiraProjectEntityType;
import com.evbevex.crucible.util.DummyEntityLinkService;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.web.util.CheckinCommentFormatter;
import com.google.common.collect.ImmutableSet;

import java.net.URI;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Tests for functionality of {@link CheckinCommentFormatter}.
 */
public final class CheckinCommentFormatterTest extends RepSanityTestBase
{
    private RepositoryHandle handle;

    @Override
    protected RepositoryHandle whichHandle() throws Exception
    {
        // The handle is kept in a field because the test later passes its configuration to the
        // formatter.
        handle = TestFishEyeInstances.getSanity1Repos();
        return handle;
    }

    @Test
    public void testCheckinCommentFormatterAutolinksJiraIssueKey() throws Exception
    {
        URI baseUri = new URI("http://jira.example.com");
        ApplicationLink applicationLinkMock = Mockito.mock(ApplicationLink.class);
        Mockito.when(applicationLinkMock.getDisplayUrl()).thenReturn(baseUri);

        EntityLink entityLinkMock = Mockito.mock(EntityLink.class);
        Mockito.when(entityLinkMock.getApplicationLink()).thenReturn(applicationLinkMock);
        Mockito.when(entityLinkMock.getKey()).thenReturn("CLOV");

        EntityLinkService entityLinkServiceMock = Mockito.mock(EntityLinkService.class);
        // Stubbed for any repository handle, and only for JiraProjectEntityType; a lookup for
        // another entity type gets Mockito's default empty set.
        Mockito.when(entityLinkServiceMock.getEntityLinks(Mockito.any(RepositoryHandle.class), Mockito.eq(JiraProjectEntityType.class))).thenReturn(ImmutableSet.of(entityLinkMock));

        // The cast requires the context's EntityLinkService bean to be a DummyEntityLinkService;
        // the formatter then reaches the mock through setDelegate.
        EntityLinkService entityLinkService = getEntityLinkService();
        ((DummyEntityLinkService) entityLinkService).setDelegate(entityLinkServiceMock);

        // Traced: the key "CLOV" matches "CLOV-123", and its href is the mocked display URL
        // followed by "/browse/CLOV-123". The link is wrapped in a hover-trigger span, the
        // trailing colon stays outside it, and the whole result sits in a paragraph.
        Assert.assertEquals("<p><span class=\"jira-hover-trigger\"><a href=\"http://jira.example.com/browse/CLOV-123\">CLOV-123</a></span>:</p>",
                CheckinCommentFormatter.format(handle.getCfg(), "CLOV-123:", new Date()));
    }

    private EntityLinkService getEntityLinkService() {
        return (EntityLinkService) SpringContext.getComponentByClass(EntityLinkService.class);
    }
}
