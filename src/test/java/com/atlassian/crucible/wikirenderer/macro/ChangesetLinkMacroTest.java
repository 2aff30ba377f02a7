/*
 * Tests that the changeset link macro, given the same id and repository parameters, renders either
 * an HTML link or just the bare changeset id, depending on the flag passed to its constructor.
 * setUp swaps a mocked root config into the global AppConfig and tearDown puts the saved one back,
 * so each test sees the mocked site URL. The expected link is built from that site URL, not from
 * the render context's base URL.
 */
package com.atlassian.crucible.wikirenderer.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Tests the Changeset Link Macro.
 *
 */
public final class ChangesetLinkMacroTest
{
    private static final String SITE_URL = "http://test/foo";
    private static final String LINKED_OUTPUT = "<span class='cslinkspan'><a href='" + SITE_URL +
            "/changelog/REP-x?cs=abc123'>abc123<input type='hidden' value=\"abc123\" class='csid'>" +
            "<input type='hidden' value=\"REP-x\" class='repname'></a></span>";
    private static final String NONLINKED_OUTPUT = "abc123";

    private RootConfig oldRootConfig;

    @Before
    public void setUp()
    {
        // The current global config is saved first so tearDown can restore it; without this the
        // mock would stay installed for any later test that reads AppConfig.
        oldRootConfig = AppConfig.getsConfig();
        RootConfig rootConfig = mock(RootConfig.class);
        when(rootConfig.getSiteURL()).thenReturn(SITE_URL);
        AppConfig.resetConfig(rootConfig);
    }

    @After
    public void tearDown()
    {
        AppConfig.resetConfig(oldRootConfig);
    }

    @Test
    public void testLinkRendering() throws MacroException
    {
        final ChangesetLinkMacro linkMacro = new ChangesetLinkMacro(true);
        // assert value
        final String value = pumpMacro(linkMacro);
        assertEquals("Macro expansion failed", LINKED_OUTPUT, value);
    }

    @Test
    public void testNonLinkRendering() throws MacroException
    {
        final ChangesetLinkMacro nonLinkMacro = new ChangesetLinkMacro(false);
        // assert value
        final String value = pumpMacro(nonLinkMacro);
        assertEquals("Macro expansion failed", NONLINKED_OUTPUT, value);
    }

    private String pumpMacro(final ChangesetLinkMacro wikiMacro) throws MacroException
    {
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("id", "abc123");
        parameters.put("rep", "REP-x");

        final RenderContext mockRenderContext = new RenderContext();
        // The base URL and site root differ from SITE_URL, so LINKED_OUTPUT matching shows the
        // link is taken from the root config.
        mockRenderContext.setBaseUrl("http://test/fisheye");
        mockRenderContext.setSiteRoot("/fisheye");

        // Only parameters and the context are supplied; the macro body is null.
        return wikiMacro.execute(parameters, null, mockRenderContext);
    }
}
