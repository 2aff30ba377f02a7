/*
 * Checks the wiki renderer's HTML and plain-text output for markup, macros, links, emoticons, JIRA
 * keys and user mentions, with close attention to how user-supplied text is escaped. The
 * process-wide AppConfig is replaced by a mocked root config before each test and the previous
 * config is put back afterwards, so the mock does not leak into other tests. The assertText
 * helpers set the base URL and image path on each render context and strip tabs and line breaks
 * from the output, so expected strings carry no layout whitespace. Each user-link test sets what
 * the mocked user manager's getLicensedUser returns.
 */
package com.atlassian.crucible.wikirenderer;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.web.NavBuilder;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.RendererConfiguration;
import com.atlassian.renderer.v2.components.HtmlEscaper;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeVersionInfo;
import com.evbevex.fisheye.config.ConfigMockery;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.syntax.DefaultLinkerService;
import com.evbevex.fisheye.user.UserManager;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public final class CrucibleWikiRendererTest {
    private CrucibleWikiRenderer renderer;
    private final RootConfig rootConfig = ConfigMockery.mockRootConfig();
    /**
     * Part of every static resource path, so expected emoticon URLs are built from it rather than
     * written out.
     */
    private final String buildStamp = FisheyeVersionInfo.BUILD_STAMP;
    private RootConfig oldConfig;
    /**
     * Shared with the renderer; userLinkTest stubs it per test, and an unstubbed call on a Mockito
     * mock returns null.
     */
    private UserManager userManager = Mockito.mock(UserManager.class);

    @Before
    public void setUp() throws Exception {
        // Saved before the reset so tearDown can restore whatever config was active.
        oldConfig = AppConfig.getsConfig();
        AppConfig.resetConfig(rootConfig);

        RendererConfiguration configuration = new RendererConfiguration() {
            @Override
            public String getWebAppContextPath() {
                return rootConfig.getContextPath();
            }

            @Override
            public boolean isNofollowExternalLinks() {
                return false;
            }

            @Override
            public boolean isAllowCamelCase() {
                return false;
            }

            @Override
            public String getCharacterEncoding() {
                return "UTF-8";
            }
        };
        DefaultLinkerService defaultLinkerService = ConfigMockery.createJIRALinkerService();
        renderer = new CrucibleWikiRenderer(configuration, rootConfig, defaultLinkerService, userManager);
    }

    @After
    public void tearDown() {
        // why dont we use rootConfig again to avoid the brittleness?
        AppConfig.resetConfig(oldConfig);
    }

    @Test
    public void testRenderWikiText() {

        assertText("<p><b>bold</b></p>", "*bold*");

        // Entities typed in the source are not passed through: "&nbsp;" comes out as "&amp;nbsp;"
        // and therefore shows literally.
        assertText("<p><b>bold</b> &amp;nbsp; <em>emphasis</em></p>", "*bold* &nbsp; _emphasis_");

        assertText("<p><em>emphasis</em></p>", "_emphasis_");

        assertText("<p>&amp;copy; <em>emphasis</em></p>", "&copy; _emphasis_");

        assertText("<h1><a name=\"heading\"></a>heading</h1>", "h1. heading");

        assertText("<ul><li>list</li></ul>", " * list");

        assertText("<div class=\"preformatted panel\" style=\"border-width: 1px;\"><div class=\"preformattedContent panelContent\"><pre>*bold*</pre></div></div>",
                "{noformat}*bold*{noformat}");

        assertText("<p><span class=\"image-wrap\" style=\"\"><img src=\"http://skitch.com/picture.jpg\" style=\"border: 0px solid black\" " +
                "/></span></p>", "!http://skitch.com/picture.jpg!");

        // An unknown language name is echoed escaped in the error message, so its quotes, angle
        // brackets and script tag come out as entities; the code body is still shown in a pre.
        assertText("<div class=\"code panel\" style=\"border-width: 1px;\"><div class=\"codeContent panelContent\"><div " +
                "class=\"error\"><span class=\"error\">Unable to find source-code formatter for language: x&quot;&lt;/pre&gt;&lt;script&gt;" +
                "alert(1)&lt;/script&gt;.</span> Available languages are: actionscript, ada, applescript, bash, c, c#, c++, cpp, css, " +
                "erlang, go, groovy, haskell, html, java, javascript, js, json, lua, none, nyan, objc, perl, php, python, r, " +
                "rainbow, ruby, scala, sh, sql, swift, visualbasic, xml, yaml</div><pre>xxx</pre></div></div>", "{code:lang=x\"</pre><script>alert(1)</script>}xxx{code}");

        // The input's newlines are absent from the expected HTML because assertText removes them;
        // the indenting spaces remain.
        assertText("<div class=\"code panel\" style=\"border-width: 1px;\"><div class=\"codeContent panelContent\"><pre class=\"code-java\"><span class=\"code-keyword\">public</span> <span class=\"code-keyword\">class </span>HelloWorld {" +
                "    <span class=\"code-keyword\">public</span> <span class=\"code-keyword\">static</span> void main(<span class=\"code-object\">String</span>[] args) {" +
                "        <span class=\"code-object\">System</span>.out.println(<span class=\"code-quote\">&quot;Hello, World&quot;</span>);" +
                "    }" +
                "}</pre></div></div>", "{code:lang=java}public class HelloWorld {\n" +
                "    public static void main(String[] args) {\n" +
                "        System.out.println(\"Hello, World\");\n" +
                "    }\n" +
                "}{code}");

        assertText("<p><span class='cslinkspan'><a href='" + NavBuilder.changesetAbs(null, "fish", "1234") + "'>1234<input type='hidden' value=\"1234\" class='csid'><input type='hidden' value=\"fish\" class='repname'></a></span></p>", "{cs:id=1234|rep=fish}");
        // The id "<>& " reaches NavBuilder without its trailing space and is fully escaped as link
        // text, while in the hidden input only < and & are escaped.
        assertText("<p><span class='cslinkspan'><a href='" + NavBuilder.changesetAbs(null, "fish", "<>&") + "'>&lt;&gt;&amp;<input type='hidden' value=\"&lt;>&amp;\" class='csid'><input type='hidden' value=\"fish\" class='repname'></a></span></p>", "{cs:id=<>& |rep=fish}");

        assertText("<p><span class='cslinkspan'><a href='" + NavBuilder.changesetAbs(null, "fish", "1234") + "'>testname<input type='hidden' value=\"1234\" class='csid'><input type='hidden' value=\"fish\" class='repname'></a></span></p>", "{cs:id=1234|rep=fish|title=testname}");

        // A title that contains markup is rendered as escaped text rather than as an element.
        assertText("<p><span class='cslinkspan'><a href='" + NavBuilder.changesetAbs(null, "fish", "1234") + "'>&lt;a href=&quot;javascript:alert(&#39;pwned&#39;);&quot;&gt;test&lt;/a&gt;<input type='hidden' value=\"1234\" class='csid'><input type='hidden' value=\"fish\" class='repname'></a></span></p>", "{cs:id=1234|rep=fish|title=<a href=\"javascript:alert('pwned');\">test</a>}");

        // With the default context each break renders as " <br>"; the two custom contexts below
        // differ only in their last flag, which turns the leading breaks into one "<p>" when false
        // and into four when true.
        assertText("<p> <br> <br> <br> <br>text1 text1 text1  <br> <br> <br>text2</p>", "\n\r\n\r\n\rtext1 text1 text1 \n\n\ntext2\n");
        assertText("<p><p>text1 text1 text1 <p>text2</p>", "\n\r\n\r\n\rtext1 text1 text1 \n\n\ntext2\n", renderer.setupRenderContextProperties(new CrucibleRenderContext(null, " ", "<p>", null, null, false)));
        assertText("<p><p><p><p><p>text1 text1 text1 <p><p><p>text2</p>", "\n\r\n\r\n\rtext1 text1 text1 \n\n\ntext2\n", renderer.setupRenderContextProperties(new CrucibleRenderContext(null, " ", "<p>", null, null, true)));

        assertText("<p><a href=\"http://www.google.com\">http://www.google.com</a></p>", "http://www.google.com");

        // The src is the image path set in assertText plus "/icons/emoticons/smile.gif", that is
        // siteURL + "/static/" + stamp + "/2static/images/wiki/icons/emoticons/smile.gif".
        assertText("<p><img class=\"emoticon\" src=\"" + rootConfig.getSiteURL() + "/static/" + buildStamp +
                "/2static/images/wiki/icons/emoticons/smile.gif\" height=\"16\" width=\"16\" align=\"absmiddle\" alt=\"\" border=\"0\"/></p>", ":)");

        assertText("<p><a href=\"http://www.google.com\">link name</a></p>", "[link name|http://www.google.com]");

        assertText("<p><a href=\"http://www.google.com/\">link name</a></p>", "[link name|http://www.google.com/]");

        assertText("<p><a href=\"http://www.google.com\">http://www.google.com</a></p>", "[http://www.google.com]");

        assertText("<p><a href=\"http://www.google.com/\">http://www.google.com/</a></p>", "[http://www.google.com/]");

        assertText("<p><a href=\"http://www.google.com/\">link http://www.google.com name</a></p>", "[link http://www.google.com name|http://www.google.com/]");

        // Spaces inside the link text are kept as typed, while spaces around the URL are trimmed,
        // as the later cases with padded URLs show.
        assertText("<p><a href=\"http://www.google.com\">link  name</a></p>", "[link  name|http://www.google.com]");
        assertText("<p><a href=\"http://www.google.com\">link name   </a></p>", "[link name   |http://www.google.com]");

        // Markup in link text is escaped as HtmlEscaper.escapeAll would escape it, so the inner
        // anchor cannot become a nested link.
        assertText("<p><a href=\"http://www.google.com\">" + HtmlEscaper.escapeAll("<a href=\"#fakelink?&\"></a>", true) +
                "</a></p>", "[<a href=\"#fakelink?&\"></a>|http://www.google.com]");

        assertText("<p><a href=\"http://www.google.com\">link name</a></p>", "[link name| http://www.google.com ]");

        assertText("<p><a href=\"http://www.google.com\">link name</a></p>", "[link name|  http://www.google.com]");
        assertText("<p><a href=\"http://www.google.com\">link name</a></p>", "[link name|http://www.google.com  ]");

        assertText("<p><a href=\"http://skitch.com/picture.jpg\"><span class=\"image-wrap\" style=\"\"><img src=\"http://skitch" +
                ".com/picture.jpg\" style=\"border: 0px solid black\" /></span></a></p>", "[!http://skitch.com/picture.jpg!|http://skitch.com/picture.jpg]");


        // {preserve-old} renders its content as literal text inside a paragraph, so each of these
        // comes back unformatted.
        assertPreserved("*bold*");
        assertPreserved("_emphasis_");
        assertPreserved("h1. heading");
        assertPreserved(" * list");
        assertPreserved("{noformat}*bold*{noformat}");
        assertPreserved("{cs:id=1234|rep=fish}");
        assertPreserved(":)");

        assertText("<p>{cs:id=&lt;&gt;&amp; |rep=fish}</p>", "{preserve-old}{cs:id=<>& |rep=fish}{preserve-old}");
        assertText("<p>{cs:id=1234|rep=fish|title=&lt;a href=&quot;javascript:alert(&#39;pwned&#39;);&quot;&gt;test&lt;/a&gt;}</p>", "{preserve-old}{cs:id=1234|rep=fish|title=<a href=\"javascript:alert('pwned');\">test</a>}{preserve-old}");

        // URL detection still runs inside preserve-old and takes the closing "!" into the link, so
        // the image markup is not applied.
        assertText("<p>!<a href=\"http://skitch.com/picture.jpg!\">http://skitch.com/picture.jpg!</a></p>", "{preserve-old}!http://skitch.com/picture.jpg!{preserve-old}");

        assertTextPlain("*bold*", "bold");
        assertTextPlain("_emphasis_", "emphasis");
        assertTextPlain("h1. heading", "heading");

        // In plain rendering the list items come out as "*list" and "*list2", and "foo" is
        // followed by three line breaks.
        assertTextPlain("foo\n" +
                "* list\n" +
                "* list2\n", "foo\n\n\n" +
                "*list\n" +
                "*list2");
        assertTextPlain("{noformat}*bold*{noformat}", "*bold*");
        assertTextPlain("{cs:id=1234|rep=fish}", "1234");
        assertTextPlain("{cs:id=1234|rep=fish|title=testname}", "testname");

        assertText("<p><tt>i += 1</tt></p>", "{{i += 1}}");
        // A backslash escape outputs the character as a numeric entity (here + becomes &#43;).
        assertText("<p><tt>i &#43;= 1</tt></p>", "{{i \\+= 1}}");

        // A header cell escapes embedded HTML the same way link text does.
        assertText("<div class='table-wrap'><table class='confluenceTable'><tbody><tr><th class='confluenceTh'>" +
                HtmlEscaper.escapeAll("<a href='test'>test</a>", true) +
                "</th></tr></tbody></table></div>", "||<a href='test'>test</a>||");

        assertText("<p>a <a href=\"http://www.google.com\">http://www.google.com</a> a <a href=\"http://www.google" +
                ".com\">http://www.google.com</a></p>", "a http://www.google.com a http://www.google.com");

        // A bracket link directly after a bare URL is not parsed as a link: the brackets stay
        // literal, the inner URL is linked on its own, and its "&" becomes "&amp;".
        assertText("<p><a href=\"http://a.com\">http://a.com</a>[b|<a href=\"http://a/onclick=prompt" +
                "(document.domain);//&amp;b=g/c/d\">http://a/onclick=prompt(document.domain);//&amp;b=g/c/d</a>]</p>", "http://a.com[b|http://a/onclick=prompt(document.domain);//&b=g/c/d]");


        assertText("<div class='table-wrap'><table class='confluenceTable'><tbody>" +
                "<tr><th class='confluenceTh'><span class=\"jira-hover-trigger\"><a href=\"http://fake/jira/browse/JRA-123\">JRA-123</a></span></th></tr>" +
                "</tbody></table></div>", "||JRA-123||");

        // A JIRA key in brackets links to the issue and shows the key as its text unless an alias
        // comes before the bar.
        assertText("<p><span class=\"jira-hover-trigger\"><a href=\"http://fake/jira/browse/JRA-123\">JRA-123</a></span></p>", "[JRA-123]");
        assertText("<p><span class=\"jira-hover-trigger\"><a href=\"http://fake/jira/browse/JRA-123\">A jira</a></span></p>", "[A jira|JRA-123]");  // real link on a jira text link
    }

    @Test
    public void testRenderValidUserLink() {
        FecruUser user = Mockito.mock(FecruUser.class);
        Mockito.when(user.getUsername()).thenReturn("fred");
        Mockito.when(user.getDisplayName()).thenReturn("Fred Nurk");
        // The link puts the username in href and data-username and uses the display name as its
        // text.
        userLinkTest(user, "<p><a href=\"http://localhost/user/fred\" class=\"user userorcommitter\" data-username=\"fred\">Fred Nurk</a></p>");
    }

    @Test
    public void testRenderInvalidUserLink() {
        // With no licensed user the mention stays as an error span, with its brackets written as
        // the numeric entities &#91; and &#93;.
        userLinkTest(null, "<p><span class=\"error\">&#91;~fred&#93;</span></p>");
    }

    private void userLinkTest(FecruUser userToReturn, String textToExpect) {
        // Only the username "fred" is stubbed, which matches the "[~fred]" mention rendered below.
        Mockito.when(userManager.getLicensedUser("fred")).thenReturn(userToReturn);
        assertText(textToExpect, "[~fred]");
    }

    private void assertPreserved(String wikiText) {
        assertText("<p>" + wikiText + "</p>", "{preserve-old}" + wikiText + "{preserve-old}");
    }

    /**
     * Uses a fresh RenderContext without setupRenderContextProperties or an image path, unlike
     * assertText.
     */
    private void assertTextPlain(String wikiText, String expected) {
        RenderContext rc = new RenderContext();
        rc.setBaseUrl(rootConfig.getSiteURL());

        Assert.assertEquals("wrong text", expected, renderer.renderPlain(wikiText, rc));
    }

    private void assertText(String htmlExpected, String wikiText) {
        // Default path: a plain RenderContext goes through setupRenderContextProperties before
        // use.
        assertText(htmlExpected, wikiText, renderer.setupRenderContextProperties(new RenderContext()));
    }

    private void assertText(String htmlExpected, String wikiText, RenderContext rc) {
        rc.setBaseUrl(rootConfig.getSiteURL());
        rc.setImagePath(rootConfig.getSiteURL() + "/static/" + buildStamp + "/2static/images/wiki");
        // Tabs, newlines and carriage returns are removed from the output before the comparison,
        // and the failure message names the wiki input.
        Assert.assertEquals("wrong html for input [" + wikiText + "]", htmlExpected, renderer.render(wikiText, rc).replaceAll("\\t|\\n|\\r", ""));
    }

}
