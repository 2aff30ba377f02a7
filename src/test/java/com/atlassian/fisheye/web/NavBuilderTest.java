/*
 * Checks that NavBuilder builds each kind of link in up to three forms: a bare relative path with
 * no request, the same path behind the servlet context path, and an absolute URL with scheme, host
 * and port from the request. setUp stubs a mocked request with those URL parts and swaps a fresh
 * RootConfig into the static AppConfig holder. tearDown puts the saved config back, so the global
 * config does not leak between tests. Many cases pass repository names, paths, revisions or user
 * names containing "?", "/", "<", "&", "=", "%" or script tags to pin down how each URL segment
 * and query value is percent-encoded.
 */
package com.atlassian.fisheye.web;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewType;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.util.DummyReviewManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.web.WaybackSpec;
import com.evbevex.fisheye.web.admin.actions.jira.DummyProjectManager;

import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * JUnit 3 style: every public method whose name starts with "test" runs as a test, with setUp
 * before and tearDown after each one, so every test gets its own mock request and config.
 */
public class NavBuilderTest extends TestCase
{
    /**
     * Rebuilt as a new Mockito mock in each setUp; only the four URL-part getters are stubbed.
     */
    private HttpServletRequest request;
    /**
     * Holds whatever config was installed before the test so tearDown can restore it.
     */
    private RootConfig oldRootConfig;

    @Override
    public void setUp() throws Exception
    {
        super.setUp();

        request = mock(HttpServletRequest.class);
        // Must be read before resetConfig below, or the previous global config would be lost and
        // could not be restored.
        oldRootConfig = AppConfig.getsConfig();
        RootConfig c = new RootConfig();
        // The config document is a Mockito mock, so any getter called on it returns the mock
        // defaults (null, zero or false) rather than real settings.
        c.setConfig(mock(ConfigDocument.class));
        AppConfig.resetConfig(c);

        when(request.getScheme()).thenReturn("http");
        when(request.getServerName()).thenReturn("fecru.example");
        when(request.getServerPort()).thenReturn(1234);
        when(request.getContextPath()).thenReturn("/path");
    }

    @Override
    public void tearDown() throws Exception
    {
        AppConfig.resetConfig(oldRootConfig);
    }

    public void testChangesetLink() throws Exception
    {
        // The changeset id goes into the cs query parameter after "changelog/<repo>".
        assertEquals("changelog/REPOSITORY?cs=a31558567f18", NavBuilder.changeset("REPOSITORY", "a31558567f18"));
        assertEquals("/path/changelog/REPOSITORY?cs=a31558567f18", NavBuilder.changeset(request, "REPOSITORY", "a31558567f18"));
        assertEquals("http://fecru.example:1234/path/changelog/REPOSITORY?cs=a31558567f18", NavBuilder.changesetAbs(request, "REPOSITORY", "a31558567f18"));
    }

    public void testChangesetCommentLink() throws Exception
    {
        // A changeset comment adds the fragment "#c" followed by the comment id, so 4301 gives
        // "#c4301".
        assertEquals("changelog/REPOSITORY?cs=a31558567f18#c4301", NavBuilder.changesetComment("REPOSITORY", "a31558567f18", 4301));
        assertEquals("/path/changelog/REPOSITORY?cs=a31558567f18#c4301", NavBuilder.changesetComment(request, "REPOSITORY", "a31558567f18", 4301));
        assertEquals("http://fecru.example:1234/path/changelog/REPOSITORY?cs=a31558567f18#c4301", NavBuilder.changesetCommentAbs(request, "REPOSITORY", "a31558567f18", 4301));
    }

    public void testChangesetDiscussionLink() throws Exception
    {
        // The discussion link is the comment link with id 0, giving the fragment "#c0".
        assertEquals("changelog/REPOSITORY?cs=a31558567f18#c0", NavBuilder.changesetDiscussion("REPOSITORY", "a31558567f18"));
        assertEquals("/path/changelog/REPOSITORY?cs=a31558567f18#c0", NavBuilder.changesetDiscussion(request, "REPOSITORY", "a31558567f18"));
        assertEquals("http://fecru.example:1234/path/changelog/REPOSITORY?cs=a31558567f18#c0", NavBuilder.changesetDiscussionAbs(request, "REPOSITORY", "a31558567f18"));
    }

    public void testChangelogLink() throws Exception
    {
        assertEquals("changelog/REPOSITORY", NavBuilder.changelog("REPOSITORY"));
        // A branch name adds a "~br=<branch>" segment between "changelog" and the repository name.
        assertEquals("changelog/~br=myBranch/REPOSITORY", NavBuilder.changelog("REPOSITORY", "myBranch"));
        assertEquals("/path/changelog/REPOSITORY", NavBuilder.changelog(request, "REPOSITORY"));
        assertEquals("http://fecru.example:1234/path/changelog/REPOSITORY", NavBuilder.changelogAbs(request, "REPOSITORY"));
        assertEquals("http://fecru.example:1234/path/changelog/~br=myBranch/REPOSITORY", NavBuilder.changelogAbs(request, "REPOSITORY", "myBranch"));
    }

    public void testChangelogLinkAtPath() throws Exception
    {
        // The repository name is encoded as a single segment, so "?" becomes %3F and its "/"
        // becomes %2F. A null path yields just the repository segment.
        assertEquals("/path/changelog/repo%3F%2Fo", NavBuilder.changelogAtPath(request, "repo?/o", null));
        // Inside the file path, "/" stays a separator and each piece is encoded: "<" becomes %3C,
        // ">" %3E, "&" %26 and "=" %3D.
        assertEquals("/path/changelog/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt", NavBuilder.changelogAtPath(request, "repo?/o", "p?ath<tag>/fil&=e.txt"));
        assertEquals("/path/changelog/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt", NavBuilder.changelogAtPath(request, "repo?/o", "p?ath<tag>/fil&=e.txt"));
        assertEquals("/path/changelog/repo%3F%2Fo", NavBuilder.changelogAtPath(request, "repo?/o", null));
    }

    public void testChangelogAtChangesetLink() throws Exception
    {
        // The changeset id goes into the showid parameter, and view=fe is always appended.
        assertEquals("/path/changelog/REPOSITORY?showid=1234&view=fe", NavBuilder.changelogAtChangeset(request, "REPOSITORY", "1234"));
        // Both the repository path segment and the showid query value are encoded; "(" becomes
        // %28, ")" %29 and the quote %27, so the script text stays inert inside the URL.
        assertEquals("/path/changelog/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E?showid=%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E&view=fe", NavBuilder.changelogAtChangeset(request, "<script>alert('xss')</script>", "<script>alert('xss')</script>"));
    }

    public void testGraphLink() throws Exception
    {
        assertEquals("graph/REPOSITORY", NavBuilder.graph("REPOSITORY"));
        // Without a request the graph link is relative; the repository name is still fully
        // encoded.
        assertEquals("graph/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.graph("<script>alert('xss')</script>"));
        assertEquals("/path/graph/REPOSITORY", NavBuilder.graph(request, "REPOSITORY"));
        assertEquals("/path/graph/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.graph(request, "<script>alert('xss')</script>"));
    }

    public void testGraphAtChangesetLink() throws Exception
    {
        // For the graph view the changeset id travels in the csid parameter.
        assertEquals("graph/REPOSITORY?csid=8082cb70308f", NavBuilder.graphAtChangeset("REPOSITORY", "8082cb70308f"));
        assertEquals("/path/graph/REPOSITORY?csid=8082cb70308f", NavBuilder.graphAtChangeset(request, "REPOSITORY", "8082cb70308f"));

        assertEquals("graph/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E?csid=%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.graphAtChangeset("<script>alert('xss')</script>", "<script>alert('xss')</script>"));
        assertEquals("/path/graph/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E?csid=%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.graphAtChangeset(request, "<script>alert('xss')</script>", "<script>alert('xss')</script>"));
    }

    public void testNastyBranchLink() throws Exception
    {
        // Branch names are escaped differently from repository names. In the expected string "?"
        // becomes %3F, but "=" and "/" become "@" plus their two lowercase hex digits, and that
        // "@" is then percent-encoded as %40, giving %403d and %402f.
        assertEquals("/path/changelog/~br=some%3Fnasty%403dbranch%402furghh/repo%3F%2Fo", NavBuilder.branch(request, "repo?/o", "some?nasty=branch/urghh"));
        assertEquals("http://fecru.example:1234/path/changelog/~br=some%3Fnasty%403dbranch%402furghh/repo%3F%2Fo", NavBuilder.branchAbs(request, "repo?/o", "some?nasty=branch/urghh"));
    }

    public void testReviewLink() throws Exception
    {
        // An anonymous DummyReviewManager subclass returns a new Review whose getPermaId echoes
        // the requested id, so no stored reviews are needed.
        ReviewManager reviewManager = new DummyReviewManager() {
            @Override
            public Review getReviewByPermaId(final String permaId) throws PermaIdFormatException
            {
                return new Review() {
                    @Override
                    public String getPermaId()
                    {
                        return permaId;
                    }
                };
            }
        };

        Review review = reviewManager.getReviewByPermaId("CR-1");
        // An ordinary review is linked under "cru/<permaId>".
        assertEquals("cru/CR-1", NavBuilder.review(review));
        assertEquals("/path/cru/CR-1", NavBuilder.review(request, review));
        assertEquals("http://fecru.example:1234/path/cru/CR-1", NavBuilder.reviewAbs(request, review));

        Review snippet = reviewManager.getReviewByPermaId("CR-2");
        // Setting the type to SNIPPET switches the prefix from "cru/" to "snippet/" in all three
        // forms.
        snippet.setType(ReviewType.SNIPPET);
        assertEquals("snippet/CR-2", NavBuilder.review(snippet));
        assertEquals("/path/snippet/CR-2", NavBuilder.review(request, snippet));
        assertEquals("http://fecru.example:1234/path/snippet/CR-2", NavBuilder.reviewAbs(request, snippet));
    }

    public void testReviewCommentLink()
    {
        // Only getId and getReview are overridden; the expected link is the review link plus the
        // fragment "#c" and the comment id, giving "cru/CR-123#c12345".
        Comment reviewComment = new Comment()
        {
            @Override
            public Integer getId()
            {
                return 12345;
            }

            @Override
            public Review getReview()
            {
                return new Review()
                {
                    @Override
                    public String getPermaId()
                    {
                        return "CR-123";
                    }
                };
            }
        };

        assertEquals("cru/CR-123#c12345", NavBuilder.reviewComment(reviewComment));
        assertEquals("/path/cru/CR-123#c12345", NavBuilder.reviewComment(request, reviewComment));
    }

    public void testReviewFileLink()
    {
        // A review file gets the fragment "#CFR-" plus its id, giving "#CFR-12345".
        FileRevisionExtraInfo reviewFile = new FileRevisionExtraInfo()
        {
            @Override
            public Integer getId()
            {
                return 12345;
            }

            @Override
            public Review getReview()
            {
                return new Review()
                {
                    @Override
                    public String getPermaId()
                    {
                        return "CR-123";
                    }
                };
            }
        };

        assertEquals("cru/CR-123#CFR-12345", NavBuilder.reviewFile(reviewFile));
    }

    public void testReviewGeneralCommentsLink()
    {
        Review r = new Review() {
            @Override
            public String getPermaId()
            {
                return "CR-123";
            }
        };

        // General comments use the fixed fragment "#general-comments" after the review link.
        assertEquals("cru/CR-123#general-comments", NavBuilder.reviewGeneralComments(r));
    }

    public void testCreateReviewLink() throws Exception
    {
        // The csid value is "//" + repository + "/" + changeset, encoded as a whole, so
        // "//FE-hg/12345" becomes %2F%2FFE-hg%2F12345.
        assertEquals("/path/cru/create?csid=%2F%2FFE-hg%2F12345", NavBuilder.createReview(request, "FE-hg", "12345"));
        assertEquals("/path/cru/create?csid=%2F%2F%3Cscript%3Ealert%28%27FE-hg%27%29%3C%2Fscript%3E%2F%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.createReview(request, "<script>alert('FE-hg')</script>", "<script>alert('xss')</script>"));

        assertEquals("http://fecru.example:1234/path/cru/create?csid=%2F%2Frepo1%2Fcsid123", NavBuilder.createReviewAbs(request, "repo1", "csid123"));
    }

    public void testUserLink() throws Exception
    {
        // Users are linked under "user/<name>", with the name encoded like any other segment.
        assertEquals("user/testuser", NavBuilder.user("testuser"));
        assertEquals("user/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.user("<script>alert('xss')</script>"));
        assertEquals("/path/user/testuser", NavBuilder.user(request, "testuser"));
        assertEquals("http://fecru.example:1234/path/user/testuser", NavBuilder.userAbs(request, "testuser"));

        // The FecruUser overloads produce the same links as the plain user-name string.
        FecruUser user = new FecruUser("testuser");
        assertEquals("user/testuser", NavBuilder.user(user));
        assertEquals("/path/user/testuser", NavBuilder.user(request, user));
    }

    public void testCommitterLink() throws Exception
    {
        // Committer links put the repository segment before the user segment, and each is encoded
        // on its own.
        assertEquals("committer/FE-hg/testuser", NavBuilder.committer("FE-hg", "testuser"));
        assertEquals("/path/committer/FE-hg/testuser", NavBuilder.committer(request, "FE-hg", "testuser"));
        assertEquals("/path/committer/FE-hg/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.committer(request, "FE-hg", "<script>alert('xss')</script>"));
        assertEquals("/path/committer/repo%3F%2Fo/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.committer(request, "repo?/o", "<script>alert('xss')</script>"));
        assertEquals("http://fecru.example:1234/path/committer/repo%3F%2Fo/%3Cscript%3Ealert%28%27xss%27%29%3C%2Fscript%3E", NavBuilder.committerAbs(request, "repo?/o", "<script>alert('xss')</script>"));
    }

    public void testProjectLink() throws Exception
    {
        // An anonymous DummyProjectManager returns a new Project carrying whatever key was asked
        // for.
        ProjectManager projectManager = new DummyProjectManager()
        {
            @Override
            public Project getProjectByKey(final String key)
            {
                Project p = new Project();
                p.setProjKey(key);
                return p;
            }
        };

        // The key-string overloads and the Project overloads give the same "project/<key>" links.
        assertEquals("project/CR", NavBuilder.project("CR"));
        assertEquals("/path/project/CR", NavBuilder.project(request, "CR"));
        assertEquals("http://fecru.example:1234/path/project/CR", NavBuilder.projectAbs(request, "CR"));

        Project p = projectManager.getProjectByKey("CR-FE");
        assertEquals("project/CR-FE", NavBuilder.project(p));
        assertEquals("/path/project/CR-FE", NavBuilder.project(request, p));
    }

    public void testBrowseWithBranch()
    {
        WaybackSpec wbSpec = new WaybackSpec();
        wbSpec.setBranch("dev-area");

        // The WaybackSpec branch becomes the "~br=dev-area" segment. The path
        // "/branches/dev-area/" appears after the repository without its leading or trailing
        // slash.
        assertEquals("browse/~br=dev-area/checkstyle-svn/branches/dev-area",
                NavBuilder.browse(wbSpec, "checkstyle-svn", new Path("/branches/dev-area/")));
    }

    public void testBrowsePath() throws Exception
    {
        // A null WaybackSpec adds no "~br=" segment, and a null path yields just "browse/<repo>".
        assertEquals("browse/repo%3F%2Fo", NavBuilder.browse(null, "repo?/o", null));
        assertEquals("browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt", NavBuilder.browse(null, "repo?/o", new Path("p?ath<tag>/fil&=e.txt")));

        assertEquals("/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt", NavBuilder.browse(request, null, "repo?/o", new Path("p?ath<tag>/fil&=e.txt")));
        assertEquals("/path/browse/repo%3F%2Fo", NavBuilder.browse(request, null, "repo?/o", null));
    }

    public void testBrowseRevision() throws Exception
    {
        // The revision is appended as the fragment "#r" plus the revision, so "1.3" gives "#r1.3".
        assertEquals("/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt#r1.3", NavBuilder.browseRevision(request, null, "repo?/o", new Path("p?ath<tag>/fil&=e.txt"), "1.3"));
    }

    public void testBrowseSource() throws Exception
    {
        // Only getPath and getRevision are stubbed; every other FileRevision getter returns
        // Mockito defaults.
        FileRevision revision = mock(FileRevision.class);
        when(revision.getPath()).thenReturn(new Path("p?ath<tag>/fil&=e.txt"));
        when(revision.getRevision()).thenReturn("r?evi&%sio=n");

        // The revision goes into the r query parameter, encoded with "%" turned into %25, so
        // "r?evi&%sio=n" becomes r%3Fevi%26%25sio%3Dn.
        assertEquals("browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r=r%3Fevi%26%25sio%3Dn",
                NavBuilder.browseSource(null, "repo?/o", revision));
        assertEquals("/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r=r%3Fevi%26%25sio%3Dn",
                NavBuilder.browseSource(request, null, "repo?/o", revision));

        // Passing the path and revision string directly must give the same URL as passing the
        // FileRevision.
        assertEquals("browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r=r%3Fevi%26%25sio%3Dn",
                NavBuilder.browseSource(null, "repo?/o", revision.getPath(), revision.getRevision()));
        assertEquals("/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r=r%3Fevi%26%25sio%3Dn",
                NavBuilder.browseSource(request, null, "repo?/o", revision.getPath(), revision.getRevision()));
        assertEquals("http://fecru.example:1234/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r=r%3Fevi%26%25sio%3Dn",
                NavBuilder.browseSourceAbs(request, null, "repo?/o", revision.getPath(), revision.getRevision()));
    }


    public void testFileHistory() throws Exception
    {
        FileRevision revision = mock(FileRevision.class);
        when(revision.getPath()).thenReturn(new Path("p?ath<tag>/fil&=e.txt"));
        when(revision.getRevision()).thenReturn("r?evi&%sio=n");

        WaybackSpec wbSpec = new WaybackSpec();
        wbSpec.setBranch("test-branch");

        // The file-history link is the branch-aware browse path plus the fragment "#r" and the
        // encoded revision. Because this revision itself starts with "r", the fragment reads
        // "#rr%3F...".
        assertEquals("browse/~br=test-branch/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt#rr%3Fevi%26%25sio%3Dn",
                NavBuilder.fileHistory(wbSpec, "repo?/o", revision));
        assertEquals("/path/browse/~br=test-branch/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt#rr%3Fevi%26%25sio%3Dn",
                NavBuilder.fileHistory(request, wbSpec, "repo?/o", revision));
        assertEquals("http://fecru.example:1234/path/browse/~br=test-branch/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt#rr%3Fevi%26%25sio%3Dn",
                NavBuilder.fileHistoryAbs(request, wbSpec, "repo?/o", revision));
    }

    public void testBrowseRawFile() throws Exception
    {
        Path path = new Path("p?ath<tag>/fil&=e.txt");
        String revisionName = "r?evi&%sio=n";

        // A raw file link puts the encoded revision inside a "~raw,r=<rev>" segment ahead of the
        // repository, not in the query string.
        assertEquals("browse/~raw,r=r%3Fevi%26%25sio%3Dn/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt",
                NavBuilder.browseRawFile("repo?/o", "r?evi&%sio=n", path));
        assertEquals("/path/browse/~raw,r=r%3Fevi%26%25sio%3Dn/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt",
                NavBuilder.browseRawFile(request, "repo?/o", "r?evi&%sio=n", path));

        FileRevision revision = mock(FileRevision.class);
        when(revision.getPath()).thenReturn(path);
        when(revision.getRevision()).thenReturn("r?evi&%sio=n");
        // The FileRevision overload must produce the same raw link as passing the repository,
        // revision and path separately.
        assertEquals("browse/~raw,r=r%3Fevi%26%25sio%3Dn/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt",
                NavBuilder.browseRawFile("repo?/o", revision));
        assertEquals("/path/browse/~raw,r=r%3Fevi%26%25sio%3Dn/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt",
                NavBuilder.browseRawFile(request, "repo?/o", revision));
    }

    public void testBrowseDiff() throws Exception
    {
        // A diff takes r1 from getDiffRevision().getRev() and r2 from getRevision(), so the
        // revision info key is mocked as well.
        FileRevision revision = mock(FileRevision.class);
        when(revision.getPath()).thenReturn(new Path("p?ath<tag>/fil&=e.txt"));
        RevInfoKey diffReviInfoKey = mock(RevInfoKey.class);
        when(diffReviInfoKey.getRev()).thenReturn("diffR?evi&%sio=n");
        when(revision.getDiffRevision()).thenReturn(diffReviInfoKey);
        when(revision.getRevision()).thenReturn("123456");

        assertEquals("browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r1=diffR%3Fevi%26%25sio%3Dn&r2=123456",
                NavBuilder.browseDiff(null, "repo?/o", revision));
        assertEquals("/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r1=diffR%3Fevi%26%25sio%3Dn&r2=123456",
                NavBuilder.browseDiff(request, null, "repo?/o", revision));
        // When only the path and the newer revision are given, the link carries r2 alone and no
        // r1.
        assertEquals("/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r2=123456",
                NavBuilder.browseDiffToPrevious(request, null, "repo?/o", revision.getPath(), revision.getRevision()));
        assertEquals("http://fecru.example:1234/path/browse/repo%3F%2Fo/p%3Fath%3Ctag%3E/fil%26%3De.txt?r1=diffR%3Fevi%26%25sio%3Dn&r2=123456",
                NavBuilder.browseDiffAbs(request, null, "repo?/o", revision));
    }

    public void testRepository() throws Exception
    {
        // A repository link is the browse link for the repository with no path.
        assertThat(NavBuilder.repository(request, "FE-hg"), equalTo("/path/browse/FE-hg"));
    }

    public void testQuickSearch() throws Exception
    {
        // The repository adds an optional "/<repo>" segment after "qsearch", and a null query
        // leaves out "?q=" entirely.
        assertThat(NavBuilder.quickSearch(request, null, "foobar"), equalTo("/path/qsearch?q=foobar"));
        assertThat(NavBuilder.quickSearch(request, "FE-hg", "foobar"), equalTo("/path/qsearch/FE-hg?q=foobar"));
        assertThat(NavBuilder.quickSearch(request, null, null), equalTo("/path/qsearch"));
    }
}
