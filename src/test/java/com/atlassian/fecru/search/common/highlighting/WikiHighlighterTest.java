/*
 * Drives WikiHighlighter, built over a CrucibleWikiRenderer, with a text and a query, and compares
 * the rendered HTML, where each hit is wrapped in a span with class matched-text. setUp swaps a
 * mocked RootConfig into the static AppConfig before the renderer is built, and tearDown puts the
 * previous config back, so the two run as a pair around every test. The cases cover HTML escaping,
 * case folding, wiki markup, links, repeated, reordered and overlapping query words, null input
 * and how the final flag treats a text with no match.
 */
package com.atlassian.fecru.search.common.highlighting;

import com.atlassian.crucible.wikirenderer.CrucibleRenderContext;
import com.atlassian.crucible.wikirenderer.CrucibleWikiRenderer;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.RendererConfiguration;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.ConfigMockery;
import com.evbevex.fisheye.config.RootConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WikiHighlighterTest
{
    /**
     * Shared render context for the exact-output tests; testHighlightLinks builds its own plain
     * RenderContext instead.
     */
    private final RenderContext context = new CrucibleRenderContext( null, " ", "<br>", null);

    private CrucibleWikiRenderer renderer;
    private final RootConfig rootConfig = ConfigMockery.mockRootConfig();
    private RootConfig oldConfig;

    private WikiHighlighter highlighter;


    @Before
    public void setUp() throws Exception
    {
        // The old static config is kept so tearDown can restore it; without this the mock would
        // stay in AppConfig for later tests in the same JVM.
        oldConfig = AppConfig.getsConfig();
        AppConfig.resetConfig(rootConfig);

        // Minimal renderer settings: the context path comes from the mocked config, external links
        // get no nofollow, CamelCase links are off and the encoding is UTF-8.
        RendererConfiguration configuration = new RendererConfiguration() {
            public String getWebAppContextPath()
            {
                return rootConfig.getContextPath();
            }

            public boolean isNofollowExternalLinks()
            {
                return false;
            }

            public boolean isAllowCamelCase()
            {
                return false;
            }

            public String getCharacterEncoding()
            {
                return "UTF-8";
            }
        };
        renderer = new CrucibleWikiRenderer(configuration, rootConfig, ConfigMockery.createJIRALinkerService(), null);
        highlighter = new WikiHighlighter(renderer);
    }

    @After
    public void tearDown()
    {
        AppConfig.resetConfig(oldConfig);
    }
    
    @Test
    public void testHighlightPlainText() throws Exception
    {
        // Angle brackets in both the text and the query are HTML-escaped in the output, and a
        // query containing them still matches; for example, query "<match" on "test <match textb"
        // wraps "&lt;match" in the span.
        assertEquals("<p>test <span class=\"matched-text\">match</span> textb</p>", highlighter.highlight("test match textb", "match", context, true));
        assertEquals("<p>test <span class=\"matched-text\">&lt;match&gt;</span> textb</p>", highlighter.highlight("test <match> textb", "<match>", context, true));
        assertEquals("<p>test <span class=\"matched-text\">&lt;match</span> textb</p>", highlighter.highlight("test <match textb", "<match", context, true));
        assertEquals("<p>test <span class=\"matched-text\">match&gt;</span> textb</p>", highlighter.highlight("test match> textb", "match>", context, true));
    }

    @Test
    public void testHighlightAndCaseSensitivity() throws Exception
    {
        // Matching ignores case, but the span keeps the casing of the text; for example, query
        // "MATCH" on "mATch" shows "mATch".
        assertEquals("<p>test <span class=\"matched-text\">match</span> textb</p>", highlighter.highlight("test match textb", "MATCH", context, true));
        assertEquals("<p>test <span class=\"matched-text\">mATch</span> textb</p>", highlighter.highlight("test mATch textb", "MATCH", context, true));
        assertEquals("<p>test <span class=\"matched-text\">MATCH</span> textb</p>", highlighter.highlight("test MATCH textb", "match", context, true));
        assertEquals("<p>test <span class=\"matched-text\">MAtch</span> textb</p>", highlighter.highlight("test MAtch textb", "maTCh", context, true));
    }

    @Test
    public void testHighlightWikiMarkup() throws Exception
    {
        // Wiki {{...}} markup renders as tt elements, and the highlight span is placed inside or
        // beside them depending on where the hit falls.
        assertEquals("<p><tt>test</tt> <span class=\"matched-text\">match</span> textb</p>", highlighter.highlight("{{test}} match textb", "match", context, true));
        assertEquals("<p>test <span class=\"matched-text\">match</span> <tt>textb</tt></p>", highlighter.highlight("test match {{textb}}", "match", context, true));
        assertEquals("<p>test <tt><span class=\"matched-text\">match</span> textb</tt></p>", highlighter.highlight("test {{match textb}}", "match", context, true));
        assertEquals("<p><tt>test <span class=\"matched-text\">match</span></tt> textb</p>", highlighter.highlight("{{test match}} textb", "match", context, true));
        assertEquals("<p><tt>test <span class=\"matched-text\">match</span> textb</tt></p>", highlighter.highlight("{{test match textb}}", "match", context, true));
        assertEquals("<p>test <tt><span class=\"matched-text\">match</span></tt> textb</p>", highlighter.highlight("test {{match}} textb", "match", context, true));
        // The query "<match" covers only part of "<matchb", so the trailing "b" stays outside the
        // span but inside the tt element.
        assertEquals("<p>test <tt><span class=\"matched-text\">&lt;match</span>b</tt> textb</p>", highlighter.highlight("test {{<matchb}} textb", "<match", context, true));
    }

    @Test
    public void testHighlightLinks() throws Exception
    {
        // Link output is only checked by substring, since the full anchor HTML from the renderer
        // is not asserted here.
        RenderContext context = new RenderContext();
        String result = highlighter.highlight("[match|http://blah.com]", "match", context, true);
        assertTrue("result does not appear to be a link: " + result, result.contains("href=\"http://blah.com\""));
        assertTrue("result does not have a match: " + result, result.contains("<span class=\"matched-text\">match</span>"));

        // The lowercased result is searched, so this only proves that "jira" inside the link text
        // is wrapped, whatever case the span shows.
        String result2 = highlighter.highlight("[JIRA-123|http://jira/JIRA-123]", "jira", context, true);
        assertTrue("result does not appear to be a link: " + result2, result2.contains("href=\"http://jira/JIRA-123\""));
        assertTrue("result: " + result2, result2.toLowerCase().contains("<span class=\"matched-text\">jira</span>"));
    }

    @Test
    public void testHighlightTags() throws Exception
    {
        // Unlike the query "<match>" above, "matCH" excludes the brackets, so the escaped &lt; and
        // &gt; stay outside the span.
        assertEquals("<p>test &lt;<span class=\"matched-text\">match</span>&gt; text</p>", highlighter.highlight("test <match> text", "matCH", context, true));
    }

    @Test
    public void testHighlightWithRepeatedMatch() throws Exception
    {
        // Every occurrence is wrapped, including one that sits between escaped brackets.
        assertEquals("<p>test <span class=\"matched-text\">match</span> text &lt;<span class=\"matched-text\">match</span>&gt;</p>", highlighter.highlight("test match text <match>", "match", context, true));
    }

    @Test
    public void testOutOfOrderMatches() throws Exception
    {
        // With the final flag false, each query word is highlighted on its own, in text order
        // whatever the query order; words not in the query, such as match3, stay plain.
        assertEquals("<p>test <span class=\"matched-text\">match1</span> <span class=\"matched-text\">match2</span> text</p>", highlighter.highlight("test match1 match2 text", "match2 match1", context, false));
        assertEquals("<p>test <span class=\"matched-text\">match1</span> match3 <span class=\"matched-text\">match2</span> text</p>", highlighter.highlight("test match1 match3 match2 text", "match2 match1", context, false));
        assertEquals("<p><span class=\"matched-text\">match1</span> <span class=\"matched-text\">match2</span> text</p>", highlighter.highlight("match1 match2 text", "match2 match1", context, false));
    }

    @Test
    public void testOverlappingMatches() throws Exception
    {
        // When one query word's hit lies inside another's, a single span covers the larger one;
        // for example, "match" inside "matches" gives one span over "matches".
        assertEquals("<p>test <span class=\"matched-text\">matches</span> text</p>", highlighter.highlight("test matches text", "match matches",context, false));
        assertEquals("<p>test <span class=\"matched-text\">matches</span> text</p>", highlighter.highlight("test matches text", "matches match", context, false));
        assertEquals("<p>test <span class=\"matched-text\">match</span> <span class=\"matched-text\">matches</span> text</p>", highlighter.highlight("test match matches text", "match matches", context,false));
        assertEquals("<p>test <span class=\"matched-text\">matches</span> text</p>", highlighter.highlight("test matches text", "atch matches", context, false));
        assertEquals("<p>test <span class=\"matched-text\">matches</span> text</p>", highlighter.highlight("test matches text", "matches atch", context, false));
        // Partial overlap is merged too: "match" covers the first five letters of "matches" and
        // "atches" the last six, and the result is one span over all seven.
        assertEquals("<p>test <span class=\"matched-text\">matches</span> text</p>", highlighter.highlight("test matches text", "match atches", context, false));
        assertEquals("<p>test <span class=\"matched-text\">matches</span> text</p>", highlighter.highlight("test matches text", "atches match", context, false));
        // "tch" matches both inside "matches" and as a word of its own; the first hit is absorbed
        // into the "matches" span and the second gets its own span.
        assertEquals("<p>test <span class=\"matched-text\">matches</span> <span class=\"matched-text\">tch</span> text</p>", highlighter.highlight("test matches tch text", "atches match tch", context, false));
        assertEquals("<p>test <span class=\"matched-text\">matches</span> <span class=\"matched-text\">tch</span> text</p>", highlighter.highlight("test matches tch text", "tch atches match", context, false));
        assertEquals("<p>test <span class=\"matched-text\">matches</span> <span class=\"matched-text\">tch</span> text</p>", highlighter.highlight("test matches tch text", "match tch atches", context, false));
        assertEquals("<p>test <span class=\"matched-text\">matches</span> <span class=\"matched-text\">tch</span> text</p>", highlighter.highlight("test matches tch text", "tch atches match", context, false));
    }

    @Test
    public void testHighlightNullText() throws Exception 
    {
        // A null text gives null rather than an exception.
        assertNull(highlighter.highlight(null, "match", context, true));
    }

    @Test(expected = NullPointerException.class)
    public void testHighlightNullQuery() throws Exception
    {
        // A null query throws NullPointerException, so the assertNull is never reached.
        assertNull(highlighter.highlight("text", null, context, true));
    }

    @Test
    public void testHighlightNoMatch() throws Exception
    {
        // With the final flag false, an unmatched text is still rendered as a paragraph; with
        // true, the same input gives null.
        assertEquals("<p>test without no match</p>", highlighter.highlight("test without no match", "pattern", context, false));
        assertNull(highlighter.highlight("test without no match", "pattern", context, true));
    }
}
