/*
 * Checks how a Linker adds link regions inside the regions that a syntax definition marks with
 * findlinks=true. Two small definitions mark either the whole input or each brace pair. setUp
 * registers highlighters for three-letter issue keys, two competing rules for "___", and the
 * shipped url.def. Each case generates base regions, runs insertLinks over the input, then walks
 * the result in order, matching expected regions by span and comparing their properties. The JIRA
 * case uses a separate linker built from a mocked entity link.
 */
package com.evbevex.fisheye.syntax;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.EntityLink;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.collect.Lists;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.mockito.Mockito;

public class LinkerTest extends TestCase {

    /**
     * This definition yields a single findlinks region over the whole input, as the 0 to 62 region
     * in the JIRA case shows.
     */
    SyntaxDefinition wholeString = SyntaxDefinitionTest.parseSyntaxDef(
            "syntaxdef cf {" +
            "/.*/m : { region {findlinks=true;}}" +
            "}");
    /**
     * The lazy brace match means only text inside each {...} pair is searched for links, so keys
     * outside the braces stay plain.
     */
    SyntaxDefinition bracketed = SyntaxDefinitionTest.parseSyntaxDef(
            "syntaxdef cf {" +
            "/\\{.*?\\}/m : { region {findlinks=true;}}" +
            "}");

    /**
     * TestCase makes a new instance per test method, so each test starts from a fresh Linker that
     * setUp fills.
     */
    Linker linker = new Linker();

    protected void setUp() throws Exception {
        AppConfig.resetConfig(new RootConfig());
        SyntaxDefinition ch = SyntaxDefinitionTest.parseSyntaxDef(
                "syntaxdef cf {" +
                "/\\b[a-z][a-z][a-z]-\\d+/i : { region {href=blah;}}" +
                "}");
        linker.addHighlighter(ch);
        // Two highlighters match the same "___". testTwoMatchingLinkers expects both regions, in
        // the order they were added here.
        ch = SyntaxDefinitionTest.parseSyntaxDef(
                "syntaxdef cf {" +
                "/___/ : { region {href=firstrule; asd=asd;}}" +
                "}");
        linker.addHighlighter(ch);
        ch = SyntaxDefinitionTest.parseSyntaxDef(
                "syntaxdef cf {" +
                "/___/ : { region {href=secondrule;}}" +
                "}");
        linker.addHighlighter(ch);

        File primaryDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "fecru-zip/src/main/resources/syntax");
        List dirs = new LinkedList();
        dirs.add(primaryDir);
        SyntaxDefinitions sds = new SyntaxDefinitions(dirs);

        // The url.def highlighter adds URL links whose href is the matched URL text.
        linker.addHighlighter(sds.getByFileName("url.def"));
    }

    public void testLinker() {
        Map<String, String> m = Collections.singletonMap("href", "blah");

        // "fixed bug " is 10 characters and ABC-123 is 7, giving an exclusive span of 10 to 17.
        // The whole-string base region is skipped by the matcher because its span matches no
        // expected entry.
        assertRegions(wholeString, "fixed bug ABC-123 foo",
                new Region[]{
                new Region(10, 17, m)
        });
        // ABC-123 and ABC-1 sit outside the braces, so they are not linked. ABC-44 starts after
        // "{foo " at 13 and ends at 19. ABC-33 starts after the second brace at 33 and ends at 39.
        assertRegions(bracketed, "ABC-123 {foo ABC-44 blah} ABC-1 {ABC-33}",
                new Region[]{
                new Region(13, 19, m),
                new Region(33, 39, m)
        });
    }

    /**
     * Both rules produce a region over the same span, 11 to 14. Each region carries only its own
     * rule's properties.
     */
    public void testTwoMatchingLinkers() {
        Map<String, String> firstProps = new HashMap<String, String>();
        firstProps.put("href", "firstrule");
        firstProps.put("asd", "asd");

        assertRegions(wholeString, "some thing ___ blah",
                new Region[]{
                new Region(11, 14, firstProps),
                new Region(11, 14, Collections.singletonMap("href", "secondrule"))
        });
    }

    public void testUrls() {
        assertRegions(wholeString, "url http://foo.com/blah.html is woot",
                new Region[]{
                new Region(4, 28, Collections.singletonMap("href", "http://foo.com/blah.html"))
        });
        assertRegions(wholeString, "url http://foo.com/blah.html#anchor(with,%20Bracket) is woot",
                new Region[]{
                new Region(4, 52, Collections.singletonMap("href", "http://foo.com/blah.html#anchor(with,%20Bracket)"))
        });
        assertRegions(wholeString, "and http://foo.com/foo/bar_with(parenthesis).txt end",
                new Region[]{
                new Region(4, 48, Collections.singletonMap("href", "http://foo.com/foo/bar_with(parenthesis).txt"))
        });
        // The URL starts at 9, after "{see ", and is 26 characters long, so it ends at 35. The key
        // inside the last braces spans 45 to 51.
        assertRegions(bracketed, "and {see http://foo.com/foo/bar.txt } ABC-1 {ABC-33}",
                new Region[]{
                new Region(9, 35, Collections.singletonMap("href", "http://foo.com/foo/bar.txt")),
                new Region(45, 51, Collections.singletonMap("href", "blah"))
        });
    }

    public void testAnchorUrls() {
        assertRegions(wholeString, "url http://foo.com/blah.html#anch is woot",
                new Region[]{
                new Region(4, 33, Collections.singletonMap("href", "http://foo.com/blah.html#anch"))
        });
        assertRegions(wholeString, "url http://foo.com/blah.html#anch-thing is woot",
                new Region[]{
                new Region(4, 39, Collections.singletonMap("href", "http://foo.com/blah.html#anch-thing"))
        });
    }

    public void testTildeUrls() {
        assertRegions(wholeString, "url http://domain.com/~site/blah.html is woot",
                new Region[]{
                new Region(4, 37, Collections.singletonMap("href", "http://domain.com/~site/blah.html"))
        });
        assertRegions(wholeString, "url https://domain.com/~site/extras is woot",
                new Region[]{
                new Region(4, 35, Collections.singletonMap("href", "https://domain.com/~site/extras"))
        });
        assertRegions(wholeString, "url https://www.domain.com/site/~site is woot",
                new Region[]{
                new Region(4, 37, Collections.singletonMap("href", "https://www.domain.com/site/~site"))
        });
        assertRegions(wholeString, "url http://domain.com/inter~mitten is woot",
                new Region[]{
                new Region(4, 34, Collections.singletonMap("href", "http://domain.com/inter~mitten"))
        });
        assertRegions(wholeString, "url http://foo.com/blah.html#ank~or is woot",
                new Region[]{
                new Region(4, 35, Collections.singletonMap("href", "http://foo.com/blah.html#ank~or"))
        });
        assertRegions(wholeString, "url http://foo.com/blah.html?query~ is win",
                new Region[]{
                new Region(4, 35, Collections.singletonMap("href", "http://foo.com/blah.html?query~"))
        });
    }

    /**
     * Closing parentheses at the end of a URL are kept only while they pair with an earlier "(".
     * For example, "this)" gives up its ")", and "th(i(s)))" drops one ")". A ")" followed by more
     * URL text stays, as "th)(is)" shows. Unmatched "(" do not shorten the link, as
     * "th(i(((()s)))" ending at 39 shows.
     */
    public void testBracketUrls() {
        assertRegions(wholeString, "url http://www.domain.com/thi(s) is fantastic!",
                new Region[]{
                new Region(4, 32, Collections.singletonMap("href", "http://www.domain.com/thi(s)"))
        });
        assertRegions(wholeString, "url http://www.domain.com/th(i((s))) is not a dinosaur",
                new Region[]{
                new Region(4, 36, Collections.singletonMap("href", "http://www.domain.com/th(i((s)))"))
        });
        assertRegions(wholeString, "url http://www.domain.com/this) is around? ",
                new Region[]{
                new Region(4, 30, Collections.singletonMap("href", "http://www.domain.com/this"))
        });
        assertRegions(wholeString, "url http://www.domain.com/th(i(s)))",
                new Region[]{
                new Region(4, 34, Collections.singletonMap("href", "http://www.domain.com/th(i(s))"))
        });
        assertRegions(wholeString, "url http://www.domain.com/th(i(()(()s)))",
                new Region[]{
                new Region(4, 40, Collections.singletonMap("href", "http://www.domain.com/th(i(()(()s)))"))
        });
        assertRegions(wholeString, "url http://www.domain.com/th(i(()(()s))))",
                new Region[]{
                new Region(4, 40, Collections.singletonMap("href", "http://www.domain.com/th(i(()(()s)))"))
        });
        assertRegions(wholeString, "url http://www.domain.com/th(i(((()s)))",
                new Region[]{
                new Region(4, 39, Collections.singletonMap("href", "http://www.domain.com/th(i(((()s)))"))
        });
        assertRegions(wholeString, "url http://www.domain.com/th)(is)))",
                new Region[]{
                new Region(4, 33, Collections.singletonMap("href", "http://www.domain.com/th)(is)"))
        });
    }

    public void testJIRALinkers() throws URISyntaxException {

        // Only the key, the application link and its display URL are stubbed. Any other call on
        // these mocks returns Mockito defaults.
        EntityLink fakeJira = Mockito.mock(EntityLink.class);
        ApplicationLink fakeAppLink = Mockito.mock(ApplicationLink.class);

        String jiraURL = "http://fake/jira";
        Mockito.when(fakeAppLink.getDisplayUrl()).thenReturn(new URI(jiraURL));
        Mockito.when(fakeJira.getKey()).thenReturn("ABC");
        Mockito.when(fakeJira.getApplicationLink()).thenReturn(fakeAppLink);

        // This linker is built from the mocked link and replaces the shared one for this case.
        Linker jiralinker = LinkerFactory.generateJiraSyntaxDef(Lists.newArrayList(fakeJira));

        RegionList inputRegions = new RegionList();
        String jiraTest = "ABC-123 then ABC-345,ABC-678 then [ABC-890] but not CR-ABC-666";

        // The base regions are generated here so they can be passed to a linker other than the
        // shared one. The 0 to 62 findlinks region comes first in the list, so it is listed first
        // in the expected regions.
        wholeString.generateRegions(new InputState(jiraTest), inputRegions);
        // A comma or brackets around a key do not stop a match. The CR- prefix stops the match on
        // ABC-666.
        assertRegions(new Region[]{
                new Region(0, 62, Collections.singletonMap("findlinks", "true")),
                new Region(0, 7, expectedJiraProps(jiraURL, "ABC-123")),
                new Region(13, 20, expectedJiraProps(jiraURL, "ABC-345")),
                new Region(21, 28, expectedJiraProps(jiraURL, "ABC-678")),
                new Region(35, 42, expectedJiraProps(jiraURL, "ABC-890")),
        }, jiraTest, inputRegions,
                jiralinker);
    }

    private Map<String, String> expectedJiraProps(String jiraURL, String jiraKey) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("type", "jiralink");
        m.put("jiralink", jiraKey);
        m.put("href", jiraURL + "/browse/" + jiraKey);
        return m;
    }

    /**
     * Runs the definition over the input, then checks the links that the shared setUp linker adds.
     */
    private void assertRegions(SyntaxDefinition sd, CharSequence input, Region[] expected) {
        RegionList inputRegions = new RegionList();
        sd.generateRegions(new InputState(input), inputRegions);
        assertRegions(expected, input, inputRegions, linker);
    }

    /**
     * Expected regions must appear in the same order as in the region list. A region whose span
     * differs from the next expected one is skipped, so extra regions in between are tolerated.
     * Once every expected region has been consumed, any further region fails the test, and
     * leftovers fail at the end.
     */
    private void assertRegions(Region[] expected, CharSequence input, RegionList regions, Linker linker) {
        // The link regions are expected to be added into the same list that is then walked below.
        linker.insertLinks(input, regions);
        List left = new ArrayList(Arrays.asList(expected));
        for (Iterator i = regions.iterator(); i.hasNext();) {
            Region region = (Region) i.next();
            if (left.isEmpty()) fail("more than expected, next is " + region);
            Region top = (Region) left.get(0);
            if (top.sameSpan(region)) {
                // Properties are compared as whole maps, so an extra or missing property fails
                // even when the span matches.
                assertEquals(top.getProperties(), region.getProperties());
                left.remove(0);
            }
        }
        assertTrue("left with: " + left, left.isEmpty());
    }
}
