/*
 * Checks that the Crucible project highlighter links only a review id that the review manager
 * reports as existing. The review manager and root config are anonymous stubs. Only the id drawn
 * in setUp exists, and the site URL is fixed. The input starts with that id and is followed by two
 * other ids, so exactly one region is expected, at the front.
 */
package com.evbevex.fisheye.syntax;

import com.atlassian.crucible.fisheye.CrucibleProjectHighlighter;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.web.admin.actions.jira.DummyProjectManager;

import junit.framework.TestCase;

public class CrucibleHighlighterTest extends TestCase {
    private String reviewId;
    private ProjectManager projectManager;

    {
        // An instance initializer runs before setUp, so the manager is ready when setUp asks it
        // for an id.
        projectManager = new DummyProjectManager();  
    }

    protected void setUp() {
        // The id text is whatever the dummy manager's next perma id renders to.
        reviewId = projectManager.getNextPermaId(new Project(), new Review()).toString();
    }

    public void testLinking() throws Exception {
        CrucibleProjectHighlighter highlighter = new CrucibleProjectHighlighter(projectManager,
            new DefaultReviewManager(null, null, null, null, null, null, null, null, null, null, null, null, new DummyTxTemplate(), null, null, null) {
                // Only the exact id from setUp counts as existing, so CR-2 and CR-3 produce no
                // regions.
                public boolean reviewExists(String permaId) {
                    return permaId.equals(reviewId);
                }
            },
            new RootConfig() {
                public String getSiteURL() {
                    return "http://mysite/";
                }                
            }

        );
        RegionList regionList = new RegionList();
        highlighter.generateRegions(new InputState(reviewId + " CR-2 CR-3"), regionList);
        assertEquals(1, regionList.size());
        Region r = (Region) regionList.iterator().next();
        // The region ends are exclusive, as the linker test offsets show, so 0 to 4 means the id
        // text placed at the front is expected to be four characters long.
        assertEquals(0, r.getStart());
        assertEquals(4, r.getEnd());
        // Only the suffix is checked, so the exact site URL prefix does not matter here.
        assertTrue(r.getPropertyValue("href").endsWith("cru/" + reviewId));
        assertEquals("crulink", r.getPropertyValue("type"));
    }
}
